/*
 * Empty entity class with no fields or methods.
 */
package com.norvifen.mseelive.module.home.entity;

public class BannerEntity {
}
