// Stand-in for the Tencent IM SDK's TIMUser: the account that logs in.
package com.tencent;

public class TIMUser {

    private String identifier;

    /**
     * Both values are dropped in this stub; the SDK's TIMUser keeps them for login.
     */
    public void setAccountType(String accountType) {
    }

    public void setAppIdAt3rd(String appIdAt3rd) {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
