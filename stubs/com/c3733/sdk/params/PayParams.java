// Stand-in for the game platform SDK's sign-in and billing service, which can't be had here.
package com.c3733.sdk.params;

public class PayParams {
    public final String cproleid;
    public final int amount;
    public final String srvid;
    public final String subject;
    public final String roleid;
    public final String orderId;

    public PayParams(String cproleid, int amount, String srvid, String subject, String roleid, String orderId) {
        this.cproleid = cproleid;
        this.amount = amount;
        this.srvid = srvid;
        this.subject = subject;
        this.roleid = roleid;
        this.orderId = orderId;
    }
}
