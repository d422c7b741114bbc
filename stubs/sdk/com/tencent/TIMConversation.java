// Stand-in for the Tencent IM SDK's TIMConversation: sends messages to a group (or a peer) through the
// in-process IM stand-in; as with the SDK, a message sent here is not handed back to this login's listeners.
package com.tencent;

public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer == null ? "" : peer;
    }

    /** The group id or the peer's identifier. */
    public String getPeer() {
        return peer;
    }

    /** Answers on the main thread: the sent message, or 6014 not logged in, 6017 empty message, 10007 not a member. */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self == null) {
            TIMManager.postError(cb, 6014, "not logged in");
        } else if (msg == null || msg.getElementCount() == 0) {
            TIMManager.postError(cb, 6017, "invalid parameters");
        } else if (type == TIMConversationType.Group && !TIMGroupManager.getInstance().isMember(peer, self)) {
            TIMManager.postError(cb, 10007, "not a member of group " + peer);
        } else {
            // Unlike the SDK, nothing reaches a server; the message is only stamped and answered.
            msg.stamp(self, this);
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) {
                        cb.onSuccess(msg);
                    }
                }
            });
        }
    }
}
