// Stand-in for the Tencent IM SDK's TIMUserStatusListener: told when the login is lost.
package com.tencent;

public interface TIMUserStatusListener {

    /** Another device logged in with this account. */
    void onForceOffline();

    void onUserSigExpired();
}
