/*
 * Envelope shared by every frame: version, op code, sequence and a body of type T. Gson writes the
 * field names, which match the MSG_ key constants that WebSocketManager reads by hand with
 * org.json. Outgoing frames use WS_VER with OP_DO_AUTH or OP_DO_HEARTBEAT; the other op codes
 * arrive from the server.
 */
package com.norvifen.mseelive.module.stream.websocket.message;

public class WSMessage<T> {

    public static final int WS_VER = 1;
    /** 请求认证 */
    public static final int OP_DO_AUTH = 7;
    /** 返回认证数据 */
    public static final int OP_AUTH_RESULT = 8;
    /** 心跳(包) */
    public static final int OP_DO_HEARTBEAT = 2;
    /** 心跳回复(包) */
    public static final int OP_HEARTBEAT_REPLY = 3;
    /** 下发消息 */
    public static final int OP_DISTRIBUTE_MESSAGE = 5;
    /** 下发送消息回执 */
    public static final int OP_SEND_MESSAGE = 4;
    /** 带命令号的下行消息 */
    public static final int OP_DISTRIBUTE_MESSAGE_ELV = 11;

    public static final String MSG_VER = "ver";
    public static final String MSG_OP = "op";
    public static final String MSG_SEQ = "seq";
    public static final String MSG_BODY = "body";
    
    public int ver;
    public int op;
    public int seq;
    public T body;
}
