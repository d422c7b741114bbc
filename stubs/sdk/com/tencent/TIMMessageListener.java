// Stand-in for the Tencent IM SDK's TIMMessageListener: told of new messages, on the main thread.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {

    /** Returns true to keep the messages from the listeners after this one. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
