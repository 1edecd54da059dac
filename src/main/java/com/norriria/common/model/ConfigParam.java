/*
 * Carries five configuration strings exposed through getters, and toString dumps every declared
 * field using reflection.
 */
package com.norriria.common.model;

import java.lang.reflect.Field;

public class ConfigParam {
    private  String GAME_CODE;
    private  String PLATFORM;
    private  String TKKEY;
    private  String TEA_AGENT_APP_NAME;
    private  String TEA_AGENT_APP_ID;

    /**
     * Each field starts as an empty string rather than null.
     */
    public ConfigParam() {
        this.GAME_CODE = "";
        this.PLATFORM = "";
        this.TKKEY = "";
        this.TEA_AGENT_APP_NAME = "";
        this.TEA_AGENT_APP_ID = "";
    }

    /**
     * Returns the GAME_CODE field, despite the getter's name.
     */
    public String getAppId() {
        return GAME_CODE;
    }

    public String getPlatform() {
        return PLATFORM;
    }

    public String getTkKey() {
        return TKKEY;
    }

    public String getTeaAgentAppName() {
        return TEA_AGENT_APP_NAME;
    }


    public String getTeaAgentAppId() {
        return TEA_AGENT_APP_ID;
    }

    @Override
    public String toString() {
        // Writes each declared field as name:value; followed by CRLF, so a PLATFORM holding abc
        // yields PLATFORM:abc;. A null value becomes empty, and getDeclaredFields gives no
        // guaranteed order. Any exception for a field is swallowed.
        StringBuffer stringBuffer = new StringBuffer();
        for (Field field : ConfigParam.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                stringBuffer.append(field.getName());
                stringBuffer.append(":");
                Object value = field.get(this);
                stringBuffer.append((value == null) ? "" : value.toString());
                stringBuffer.append(";");
                stringBuffer.append("\r\n");
            } catch (Exception ex) {
            }
        }
        return stringBuffer.toString();
    }


}
