// Stand-in for the CSMaster host SDK's CSMasterGameAction: the role events a game submits.
package com.cs.master.contacts;

public enum CSMasterGameAction {
    LOGIN, ENTER_SERVER, CREATE_ROLE, LEVEL_UP, ROLE_LOGOUT
}
