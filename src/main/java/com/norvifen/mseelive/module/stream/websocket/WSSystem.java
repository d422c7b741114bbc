package com.norvifen.mseelive.module.stream.websocket;

/**
 * A system notice (BaseWSBody.SOCKET_SYSTEM); holds only the text of the message.
 */
public class WSSystem {
    public String message;
}
