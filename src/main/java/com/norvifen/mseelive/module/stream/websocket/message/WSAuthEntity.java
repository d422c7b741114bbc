package com.norvifen.mseelive.module.stream.websocket.message;

/**
 * The auth frame sent once the socket opens: {"ver":1,"op":7,"seq":1,"body":"<roomId>,<token>"}.
 * Unlike the other frames its body is a plain string.
 */
public class WSAuthEntity {

    private int ver;
    private int op;
    private int seq;
    /**
     * Set as the room id, a comma, then the token, in that order, all in one string.
     */
    private String body;

    public void setVer(int ver) {
        this.ver = ver;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
