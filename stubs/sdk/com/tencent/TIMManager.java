// Stand-in for the Tencent IM SDK's TIMManager (init, login/logout, conversations, listeners), working inside this
// process: every answer and every new message is posted to the main looper.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {

    private static final TIMManager INSTANCE = new TIMManager();

    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<TIMMessageListener>();
    /** Messages not yet handed to the listeners: those that arrive meanwhile come in the same list, as the SDK's batches. */
    private final List<TIMMessage> pending = new ArrayList<TIMMessage>();
    private volatile Context context;
    private volatile String loginUser;
    private volatile TIMUserStatusListener userStatusListener;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    /** Fails with 6013 before init and 6017 without an identifier; otherwise the identifier is logged in. */
    public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack cb) {
        // sdkAppId and userSig are not checked here. The SDK has the server verify the signature,
        // and a bad one fails the login.
        if (context == null) {
            postError(cb, 6013, "sdk not initialized");
            return;
        }
        if (user == null || TextUtils.isEmpty(user.getIdentifier())) {
            postError(cb, 6017, "invalid parameters");
            return;
        }
        String previous = loginUser;
        if (previous != null && !previous.equals(user.getIdentifier())) {
            TIMGroupManager.getInstance().dropMember(previous);
        }
        loginUser = user.getIdentifier();
        postSuccess(cb);
    }

    /** Leaves the chat rooms joined by this login. */
    public void logout(TIMCallBack cb) {
        String previous = loginUser;
        loginUser = null;
        if (previous != null) {
            TIMGroupManager.getInstance().dropMember(previous);
        }
        postSuccess(cb);
    }

    /** The logged-in identifier, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stand-in hook for what the IM server does when another member posts to a group: if this login is a member,
     * the message reaches every registered listener (on the main looper, in one list with the others not yet
     * delivered). Returns false when it is not delivered.
     */
    public boolean receiveGroupMessage(String groupId, String sender, TIMElem... elems) {
        String self = loginUser;
        if (self == null || !TIMGroupManager.getInstance().isMember(groupId, self)) {
            return false;
        }
        final TIMMessage msg = new TIMMessage();
        for (TIMElem e : elems) {
            msg.addElement(e);
        }
        msg.stamp(sender, getConversation(TIMConversationType.Group, groupId));
        synchronized (pending) {
            pending.add(msg);
        }
        post(new Runnable() {
            @Override
            public void run() {
                List<TIMMessage> list;
                synchronized (pending) {
                    list = new ArrayList<TIMMessage>(pending);
                    pending.clear();
                }
                if (list.isEmpty()) {
                    return;
                }
                for (TIMMessageListener l : listeners) {
                    if (l.onNewMessages(list)) {
                        break;
                    }
                }
            }
        });
        return true;
    }

    /** Stand-in hook for the IM server logging this account in elsewhere: the login ends, the listener is told. */
    public void forceOffline() {
        String previous = loginUser;
        loginUser = null;
        if (previous != null) {
            TIMGroupManager.getInstance().dropMember(previous);
        }
        post(new Runnable() {
            @Override
            public void run() {
                TIMUserStatusListener l = userStatusListener;
                if (l != null) {
                    l.onForceOffline();
                }
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void postSuccess(final TIMCallBack cb) {
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess();
                }
            }
        });
    }

    static void postError(final TIMCallBack cb, final int code, final String desc) {
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onError(code, desc);
                }
            }
        });
    }

    static void postError(final TIMValueCallBack<?> cb, final int code, final String desc) {
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onError(code, desc);
                }
            }
        });
    }
}
