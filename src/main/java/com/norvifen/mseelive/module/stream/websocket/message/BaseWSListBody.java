/*
 * Command body whose args is parsed into a List of T.
 */
package com.norvifen.mseelive.module.stream.websocket.message;

import java.util.List;

public class BaseWSListBody<T> {
    public int command;
    public List<T> args;
}
