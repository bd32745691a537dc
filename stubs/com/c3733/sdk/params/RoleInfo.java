// Stand-in for the game platform SDK's sign-in and billing service, which can't be had here.
package com.c3733.sdk.params;

public class RoleInfo {
    public final String roleid;
    public final String rolename;
    public final String srvid;
    public final String srvidname;
    public final long rolelevel;
    public final long time;

    public RoleInfo(String roleid, String rolename, String srvid, String srvidname, long rolelevel, long time) {
        this.roleid = roleid;
        this.rolename = rolename;
        this.srvid = srvid;
        this.srvidname = srvidname;
        this.rolelevel = rolelevel;
        this.time = time;
    }
}
