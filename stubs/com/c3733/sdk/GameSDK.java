// Stand-in for the game platform SDK's sign-in and billing service, which can't be had here.
// It signs in one local stand-in player, keeps the logout listener, and never takes a payment.
package com.c3733.sdk;

import android.app.Activity;
import android.util.Log;

import com.c3733.sdk.listener.LoginCallback;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;

public class GameSDK {
    private static final String TAG = "GameSDK";
    public static final String PLAYER_ID = "10001";
    private static final GameSDK SDK = new GameSDK();

    private OnLogoutNotifyListener logoutListener;
    private LoginCallback member;

    public static GameSDK defaultSDK() {
        return SDK;
    }

    public void init(Activity activity, OnInitListener listener) {
        listener.initSuccess();
    }

    public void registerOnLogoutNotifyListener(OnLogoutNotifyListener listener) {
        logoutListener = listener;
    }

    public void login(Activity activity, OnLoginListener listener) {
        member = new LoginCallback();
        member.mem_id = PLAYER_ID;
        Log.i(TAG, "login " + member.mem_id);
        listener.loginSuccess(member);
    }

    /** Signs the player out, as the platform does on an account switch, and tells the app. */
    public void logout() {
        Log.i(TAG, "logout " + (member == null ? "" : member.mem_id));
        member = null;
        if (logoutListener != null) {
            logoutListener.onLogout();
        }
    }

    public void exit(Activity activity, OnExitListener listener) {
        listener.onExit();
    }

    /** Billing can't be had here: every order answers unpaid. */
    public void pay(Activity activity, PayParams params, OnPaymentListener listener) {
        listener.payError("unpaid: order " + params.orderId + " of " + params.amount + " not charged");
    }

    public void submitRoleInfo(RoleInfo role) {
        Log.i(TAG, "role roleid=" + role.roleid + " rolename=" + role.rolename + " srvid=" + role.srvid
                + " srvidname=" + role.srvidname + " rolelevel=" + role.rolelevel + " time=" + role.time);
    }
}
