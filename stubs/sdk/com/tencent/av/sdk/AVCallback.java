// Stand-in for the Tencent AV SDK's AVCallback: the answer to AVContext.start.
package com.tencent.av.sdk;

public interface AVCallback {

    /** result 0 is success. */
    void onComplete(int result, String errInfo);
}
