/*
 * Checks MainActivity under Robolectric, launched from the package's launcher intent before each
 * test. The main looper is advanced past a 2 s delay to trigger sign-in, and onPageFinished is
 * called by hand. Page-to-app calls go through the "android" JavaScript interface on a separate
 * thread, and the activity's replies are read back from the last JavaScript it evaluated. Effects
 * on the SDK appear as ShadowLog messages tagged "GameSDK" and "Demo".
 */
package com.zalvarex.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.c3733.sdk.GameSDK;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PLAY_URL = "http://127.0.0.1:8080/play";

    private MainActivity activity;
    private WebView webView;
    private ShadowWebView web;

    @Before
    public void launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvarex.myapplication");
        // Fails early if the manifest's launcher entry does not resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives create, start, postCreate, resume and visible, so views exist before
        // findViewById.
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        webView = activity.findViewById(R.id.root_web_view);
        web = shadowOf(webView);
    }

    /** Runs past the 2 s sign-in delay, then finishes the page load as the WebView would. */
    private void signInAndLoad() {
        // Runs main-looper tasks due within 2 s, which starts sign-in; without it no URL is
        // loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Robolectric never fires onPageFinished itself, so the test delivers it for whatever URL
        // was last loaded.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
    }

    /** Calls the bridge object "android" as the page does, on a bridge thread of its own, then runs what it posts. */
    private void page(String method, String... json) throws Exception {
        Object bridge = web.getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[json.length];
        Arrays.fill(types, String.class);
        // getMethod matches only a public method whose parameters are all String, one per json
        // argument, so page("logout") finds the no-argument method.
        Method m = bridge.getClass().getMethod(method, types);
        // Lets invoke reach a public method even when the bridge's own class is not accessible
        // from this package.
        m.setAccessible(true);
        // A one-slot array carries the exception out, because the lambda can capture only
        // effectively final locals.
        Exception[] thrown = new Exception[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                // The cast makes the strings the argument list itself, one per parameter, rather
                // than a single array argument.
                m.invoke(bridge, (Object[]) json);
            } catch (Exception e) {
                // A throw inside the bridge method arrives wrapped in InvocationTargetException
                // and is rethrown still wrapped.
                thrown[0] = e;
            }
        }, "JavaBridge");
        bridgeThread.start();
        // join waits for the call to end and makes thrown[0] visible to this thread.
        bridgeThread.join();
        if (thrown[0] != null) {
            throw thrown[0];
        }
        // Runs what the bridge posted to the main thread, such as JavaScript calls or dialogs,
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one argument of the last JavaScript call, which must be to {@code method}. */
    private String lastJsArgument(String method) throws Exception {
        String js = web.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:" + method + "("));
        // Wraps the text between the first '(' and last ')' in brackets and parses it as a JSON
        // array, which decodes a quoted string literal into plain text.
        return new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]").getString(0);
    }

    /**
     * Message texts for one tag in logged order; an empty list when nothing was logged.
     */
    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    @Test
    public void startSignsInAndSendsSignedLoginUrl() throws Exception {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gameBg).getVisibility());
        // Before the delay runs, the splash is up and nothing has been loaded.
        assertEquals(null, web.getLastLoadedUrl());

        signInAndLoad();
        assertEquals(View.GONE, activity.findViewById(R.id.gameBg).getVisibility());
        assertEquals(PLAY_URL, web.getLastLoadedUrl());

        String loginUrl = lastJsArgument("checkanLogin");
        assertTrue(loginUrl, loginUrl.startsWith("http://127.0.0.1:8080/login?"));
        List<String> params = new ArrayList<>(Arrays.asList(loginUrl.substring(loginUrl.indexOf('?') + 1).split("&")));
        // sdk_sign must be the last parameter; it is removed so that only the signed pairs remain.
        String sign = params.remove(params.size() - 1);
        List<String> keys = new ArrayList<>();
        for (String p : params) {
            keys.add(p.substring(0, p.indexOf('=')));
        }
        // The signed keys appear in alphabetical order.
        assertEquals(Arrays.asList("device_id", "phone_model", "system_version", "time", "user_id"), keys);
        assertTrue(params.contains("user_id=" + GameSDK.PLAYER_ID));
        // Expected signature: MD5 of every "key=value" pair joined with no separator, followed by
        // the sign_key resource.
        byte[] digest = MessageDigest.getInstance("MD5").digest(
                (String.join("", params) + activity.getString(R.string.sign_key)).getBytes(StandardCharsets.UTF_8));
        // %032x of the unsigned BigInteger keeps leading zeros, matching Md5.getMD5's 32-character
        // output.
        assertEquals("sdk_sign=" + String.format("%032x", new BigInteger(1, digest)), sign);
    }

    @Test
    public void pageLoginResultEntersGameOrShowsReason() throws Exception {
        signInAndLoad();
        // c 0 counts as success: openId "op42" fills both the game URL and the data field.
        page("checkanLoginCallback", "{\"c\":0,\"d\":{\"openId\":\"op42\"}}");
        JSONObject login = new JSONObject(lastJsArgument("g2bLogin"));
        assertEquals("http://127.0.0.1:8080/game?openId=op42", login.getString("url"));
        assertEquals("op42", login.getString("data"));
        assertEquals("wd", login.getString("platform"));

        // A nonzero c shows the message m in a dialog instead.
        page("checkanLoginCallback", "{\"c\":1,\"m\":\"账号已被封禁\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("账号已被封禁", shadowOf(dialog).getMessage().toString());
    }

    private void uploadRole() throws Exception {
        page("upload", "{\"data\":{\"action\":\"enterGame\",\"pfid\":\"7\",\"srvid\":\"s1\",\"srvidname\":\"一区\","
                + "\"rolename\":\"hero\",\"cproleid\":\"r9\",\"rolelevel\":\"12\"}}");
    }

    @Test
    public void uploadReportsRoleToSdk() throws Exception {
        signInAndLoad();
        uploadRole();
        List<String> sdk = logs("GameSDK");
        String role = sdk.get(sdk.size() - 1);
        // The trailing space stops the match before time=, whose value varies between runs.
        assertTrue(role, role.contains("roleid=r9 rolename=hero srvid=s1 srvidname=一区 rolelevel=12 "));
    }

    @Test
    public void payHandsOrderToSdkOnlyWhenPageSaysSo() throws Exception {
        signInAndLoad();
        uploadRole();
        String order = "{\"c\":%d,\"d\":{\"amount\":600,\"orderId\":\"o77\","
                + "\"data\":{\"ext\":1,\"srvidname\":\"一区\",\"subject\":\"60 gems\"}}}";
        // With c 1 nothing is logged under "Demo", so the order never reaches the SDK.
        page("pay", String.format(order, 1));
        assertEquals(0, logs("Demo").size());

        page("pay", String.format(order, 0));
        // GameSDK.pay always reports payError; the page's amount of 600 reaches the SDK as 6.
        assertEquals(Arrays.asList("支付失败：unpaid: order o77 of 6 not charged"), logs("Demo"));
    }

    @Test
    public void logoutFromPageShowsNonCancelableDialog() throws Exception {
        signInAndLoad();
        page("logout");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("您的账号在其他设备上登录,点击确定退出游戏", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void backKeyAsksAndCancelKeepsGame() {
        signInAndLoad();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());

        // The negative button closes the dialog and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void accountSwitchReloadsAndSignsInAgain() {
        // A logout before any sign-in leaves the WebView empty.
        GameSDK.defaultSDK().logout();
        assertEquals("no player yet, nothing loads", null, web.getLastLoadedUrl());

        signInAndLoad();
        // Loading about:blank first makes any reload of PLAY_URL detectable.
        webView.loadUrl("about:blank");
        GameSDK.defaultSDK().logout();
        assertEquals(PLAY_URL, web.getLastLoadedUrl());

        webView.loadUrl("about:blank");
        // Clearing the logs ensures the login entry checked below comes from the second sign-in.
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PLAY_URL, web.getLastLoadedUrl());
        assertTrue(logs("GameSDK").contains("login " + GameSDK.PLAYER_ID));
    }
}
