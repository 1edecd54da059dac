// Stand-in for the CSMaster host SDK's CSMasterGotUserInfo: the host's answer to a login.
package com.cs.master.entity.user;

public class CSMasterGotUserInfo {

    private final String extra;

    public CSMasterGotUserInfo(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }
}
