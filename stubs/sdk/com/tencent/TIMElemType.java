// Stand-in for the Tencent IM SDK's TIMElemType: the kind of one element of a message.
package com.tencent;

public enum TIMElemType {
    Invalid,
    /**
     * The SDK has more kinds, such as Image and Custom.
     */
    Text
}
