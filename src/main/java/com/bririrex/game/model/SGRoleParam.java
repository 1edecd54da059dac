/*
 * Holds one role's server id, role id and level, fixed at construction, which the proxy hands to
 * the channel's user manager when a role is created or reported.
 */
package com.bririrex.game.model;

/**
 * The role a role-data call is about.
 */
public class SGRoleParam {
    private final String serverId;
    private final String roleId;
    private final String level;

    public SGRoleParam(final String serverId, final String roleId, final String level) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.level = level;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public String getLevel() {
        return this.level;
    }
}
