/*
 * Declares an empty class with no fields or methods.
 */
package com.norvifen.mseelive.module.login.manager;

public class ThirdplatformManager {
}
