// Stand-in for the CSMaster host SDK's CSMasterSDKConfigInfo: the channel's config values and the host's landscape flag.
package com.cs.master.entity;

import java.util.Map;

public class CSMasterSDKConfigInfo {

    private final Map<String, Object> sdkConfigMap;
    private final boolean landscape;

    public CSMasterSDKConfigInfo(Map<String, Object> sdkConfigMap, boolean landscape) {
        this.sdkConfigMap = sdkConfigMap;
        this.landscape = landscape;
    }

    public Map<String, Object> getSdkConfigMap() {
        return sdkConfigMap;
    }

    public boolean isLandscape() {
        return landscape;
    }
}
