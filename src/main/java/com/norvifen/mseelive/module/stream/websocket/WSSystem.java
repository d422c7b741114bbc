package com.norvifen.mseelive.module.stream.websocket;

/**
 * Holds only the text of a message; nothing in these files fills it.
 */
public class WSSystem {
    public String message;
}
