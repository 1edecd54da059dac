// Stand-in for the AppLog analytics SDK's TeaConfigBuilder: builds the config text TeaAgent.init records.
package com.ss.android.common.applog;

import android.content.Context;

/**
 * Chained setters collect app name, channel, aid and auto-activate flag; createTeaConfig joins
 * them into one text line.
 */
public class TeaConfigBuilder {

    private String appName;
    private String channel;
    private int aid;
    private boolean autoActiveUser;

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder();
    }

    public TeaConfigBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public TeaConfigBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public TeaConfigBuilder setAid(int aid) {
        this.aid = aid;
        return this;
    }

    public TeaConfigBuilder setAutoActiveUser(boolean autoActiveUser) {
        this.autoActiveUser = autoActiveUser;
        return this;
    }

    public String createTeaConfig() {
        return "appName=" + appName + " channel=" + channel + " aid=" + aid + " autoActiveUser=" + autoActiveUser;
    }
}
