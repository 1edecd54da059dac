// Stand-in for the CSMaster host SDK's CSMasterPlatformSubUserInfo: the role data a game submits.
package com.cs.master.entity.user;

public class CSMasterPlatformSubUserInfo {

    private final String roleId;
    private final String roleName;
    private final String gameLevel;
    private final String zoneId;
    private final String zoneName;
    private final long roleCTime;

    public CSMasterPlatformSubUserInfo(String roleId, String roleName, String gameLevel,
                                       String zoneId, String zoneName, long roleCTime) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.gameLevel = gameLevel;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.roleCTime = roleCTime;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getGameLevel() {
        return gameLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public long getRoleCTime() {
        return roleCTime;
    }
}
