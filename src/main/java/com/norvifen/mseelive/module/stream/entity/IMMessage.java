package com.norvifen.mseelive.module.stream.entity;

import com.norvifen.mseelive.module.stream.websocket.message.WSMessage;
import com.tencent.TIMMessage;

/**
 * One line of the room's chat list: a text from the IM group (TIM) or a room event from the
 * WebSocket (member entered, gift, heart, silence, follow, share, system message).
 */
public class IMMessage {

    public enum Type {
        Enter, HeartClickLight, Gift, System, Silent, Subscribe, Share, UserExit, Text, Notification
    }

    public enum From {
        TIM, WebSocket
    }

    private Type type;

    private From from;

    private TIMMessage timMsg;

    private WSMessage<?> wsMessage;

    /** 秒 **/
    private long time;

    private String senderId;

    /**
     * Leaves from null. Use setTimMsg or the other constructors to mark the origin.
     */
    public IMMessage() {
    }

    public IMMessage(TIMMessage timMsg) {
        setTimMsg(timMsg);
    }

    /**
     * A WebSocket line has no sender id until setSenderId is called.
     */
    public IMMessage(WSMessage<?> wsMessage) {
        this.from = From.WebSocket;
        this.wsMessage = wsMessage;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public From getFrom() {
        return from;
    }

    public TIMMessage getTimMsg() {
        return timMsg;
    }

    /** Also marks the line as from TIM and takes its sender. */
    public void setTimMsg(TIMMessage timMsg) {
        this.from = From.TIM;
        this.timMsg = timMsg;
        // A null message still marks the line as from TIM, but keeps any earlier sender id.
        if (timMsg != null) {
            this.senderId = timMsg.getSender();
        }
    }

    /** The WebSocket frame, typed as the caller expects for this line's Type. */
    @SuppressWarnings("unchecked")
    public <T> T getWsMessage() {
        // Unchecked cast. A wrong T fails with ClassCastException where the caller assigns the
        // result, not here.
        return (T) wsMessage;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }
}
