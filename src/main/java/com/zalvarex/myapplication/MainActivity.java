/*
 * Hosts a web game in a WebView and bridges it to GameSDK for init, login, role reporting,
 * payment, logout and exit. After the SDK initialises, a delayed login stores the member id in
 * uid, and loadGame builds a query with that id and a device signature. initGameEngine loads the
 * play page and re-signs that query into login_url, which onPageFinished hands to the page's
 * checkanLogin function. The page calls back through the "android" bridge: checkanLoginCallback
 * feeds g2bLoginGame, pay feeds sdk_pay, upload feeds sdk_upload, and logout feeds a blocking
 * dialog. sdk_upload must run before sdk_pay, because payment reads the cproleid field that upload
 * stores.
 */
package com.zalvarex.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.c3733.sdk.GameSDK;
import com.c3733.sdk.listener.LoginCallback;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.listener.PaymentInfo;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class MainActivity extends Activity {
    private Context mContext;
    private Activity activity = this;
    private WebView webView;
    /**
     * Member id from the SDK login; while it is null or empty, loadGame returns without loading
     * anything.
     */
    private String uid;
    /**
     * Sign-in address built by initGameEngine; it is re-sent to the page after every page load
     * finishes.
     */
    private String login_url;
    private ImageView gameBgImageView;

    //支付所需字段
    private int amount;
    private String subject;
    private String srvid;
    private String rolelevel;
    /**
     * Written by sdk_pay as a decimal string of the page's integer "ext" value.
     */
    private String ext;
    /**
     * Set only by sdk_upload and read by sdk_pay, so it stays null until the page has reported a
     * role.
     */
    private String cproleid;
    private String rolename;

    private static String TAG = MainActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        setContentView(R.layout.my_activity_main);
        initView();

        // Runs after initView because a login success calls loadGame, which needs webView and
        // gameBgImageView already bound.
        sdkInit();
    }

    private void initView() {
        gameBgImageView = findViewById(R.id.gameBg);
        webView = findViewById(R.id.root_web_view);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);


        configWebViewClient(webView);

        // 设置是否应该使用Javascript打开窗口。
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否启用DOM存储API。
        settings.setDomStorageEnabled(true);
        // 设置是否显示屏幕上的缩放控件
        settings.setDisplayZoomControls(true);
        // 设置WebView使用的默认文本编码名称，以显示页面。默认为“UTF-8”。
        settings.setDefaultTextEncodingName("UTF-8");
        // 设置WebView是否启用平滑转换时绘制WebView。默认值为false。
        settings.setEnableSmoothTransition(true);
        // 设置是否启用了地理位置API。
        settings.setGeolocationEnabled(true);
        // 设置是否自动加载图片。
        settings.setLoadsImagesAutomatically(true);
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        // 告诉WebView在第一次显示时是否需要初始焦点。默认值为true;
        settings.setNeedInitialFocus(true);
        // 设置WebView是否支持多窗口。默认为false。
        settings.setSupportMultipleWindows(true);
        // 设置WebView是否支持缩放。
        settings.setSupportZoom(true);
        // 设置WebView是否支持页面viewport指定的宽度。
        settings.setUseWideViewPort(true);
        // 设置WebView是否使用其内置的缩放机制。
        settings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }

        // Renders the WebView on a hardware layer.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Exposes these methods to page script as window.android; WebView calls them on a
        // background bridge thread, so anything touching views must hop to the UI thread.
        webView.addJavascriptInterface(
                new Object() {
                    @JavascriptInterface
                    public void pay(String json) {
                        sdk_pay(json);
                    }

                    @JavascriptInterface
                    public void upload(String json) {
                        sdk_upload(json);
                    }

                    @JavascriptInterface
                    public void logout() {
                        Log.w(TAG, "logout--------------->");
                        // The dialog must be built on the UI thread because this bridge method
                        // runs on a background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(MainActivity.this)
                                        .setCancelable(false)
                                        .setTitle("温馨提示")
                                        .setMessage("您的账号在其他设备上登录,点击确定退出游戏")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // finish() followed by System.exit(0) closes the
                                                // activity and then ends the whole process, so no
                                                // later lifecycle work runs.
                                                finish();
                                                System.exit(0);
                                            }

                                        })
                                        .show();
                            }
                        });
                    }

                    @JavascriptInterface
                    public void checkanLoginCallback(String json) {
                        Log.w(TAG, "------checkanLoginCallback--------->" + json);
                        // Parsing and the reply to the page happen in g2bLoginGame; the reply
                        // reaches the UI thread through evaluateJS.
                        g2bLoginGame(json);
                    }
                }, "android");

    }

    private void sdkInit() {
        GameSDK.defaultSDK().init(this, new OnInitListener() {
            @Override
            public void initSuccess() {
                // Login starts only after a successful init; on failure the user sees a toast and
                // no login is tried.
                sdkLogin();
            }

            @Override
            public void initFailure(String msg) {
                Log.e("Demo", "初始化失败:" + msg);
                Toast.makeText(getApplicationContext(), "初始化失败:" + msg, Toast.LENGTH_SHORT).show();
            }
        });
        GameSDK.defaultSDK().registerOnLogoutNotifyListener(
                new OnLogoutNotifyListener() {
                    @Override
                    public void onLogout() {
                        //退出账号回调
                        loadGame();
                        // loadGame first reloads with the uid still held, then a new delayed login
                        // replaces uid and reloads again on success.
                        sdkLogin();
                    }
                }
        );
    }

    private void sdkLogin() {

        // The login is posted 2000 ms later, and runOnUiThread keeps the SDK call on the UI thread
        // whichever thread this Handler runs on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameSDK.defaultSDK().login(activity, new OnLoginListener() {
                            @Override
                            public void loginSuccess(LoginCallback loginCallback) {
                                // uid must be set before loadGame runs, or loadGame's empty check
                                // stops it.
                                uid = loginCallback.mem_id;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadGame();
                                    }
                                });
                            }

                            @Override
                            public void loginCancel() {

                            }

                            @Override
                            public void loginError(String error) {
                                Log.e("Demo", "登录失败：" + error);
                            }
                        });
                    }
                });

            }
        }, 2000);
    }


    private void loadGame() {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // Joins the base url, "?user_id=" and the query from sign(), which begins with '&', into
        // one url whose query initGameEngine re-signs.
        String url = getString(R.string.zy_app_url) + "?user_id=" + uid + sign();
        initGameEngine(webView, url);
    }

    private void sdkLogout() {
        GameSDK.defaultSDK().logout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed by returning true; the game quits only when the user confirms,
        // and cancelling leaves it running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("退出")
                    .setMessage("是否退出游戏?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // SDK exit is requested before the process is killed; both of its
                            // callbacks are empty, so nothing waits for the SDK's answer.
                            sdkExit();
                            finish();
                            System.exit(0);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sdkExit() {
        GameSDK.defaultSDK().exit(this, new OnExitListener() {
            @Override
            public void onBackGame() {

            }

            @Override
            public void onExit() {

            }
        });
    }

    private String sign() {
        // A null ANDROID_ID becomes "", so both the signed string and the device_id parameter stay
        // well-formed.
        String deviceId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String androidId = deviceId == null ? "" : deviceId;
        // Unix time in whole seconds; the same value goes into both the hash and the time
        // parameter.
        String timeStamp = "" + System.currentTimeMillis() / 1000;
        String signKey = getString(R.string.sign_key);
        String signStr = "";
        try {
            // Hashes the key, device id and time concatenated with no separators; if MD5 is
            // unavailable signStr stays "".
            signStr = Md5.getMD5(signKey + androidId + timeStamp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String phone_model = "";
        String model = SystemUtil.getSystemModel();
        model = model == null ? "" : model;
        try {
            // URL-encodes the model and turns '+' into "%20", so "Pixel 7" becomes "Pixel%207".
            phone_model = URLEncoder.encode(new String(model.getBytes(), "UTF-8"), "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("model---" + phone_model);

        // The string starts with '&' because loadGame appends it after "?user_id=<uid>".
        return "&time=" + timeStamp + "&device_id=" + androidId + "&sdk_sign=" + signStr + "&system_version=" + SystemUtil.getSystemVersion() + "&phone_model=" + phone_model;
    }

    private void configWebViewClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                System.out.println("----加载完毕");
                //页面加载完成后把登录地址传给页面
                evaluateJS("checkanLogin", login_url);
            }
        });
    }

    private void initGameEngine(WebView webView, String url) {
        //获取游戏地址
        String play_url = getString(R.string.zy_app_url);
        // String.replace swaps every "/play" in the base url for "/login", giving the sign-in
        // path.
        login_url = play_url.replace("/play", "/login");
        Log.w("play_url", play_url);
        gameBgImageView.setVisibility(View.GONE);
        // The WebView loads the base play url itself; the signed query from url is only used to
        // build login_url.
        webView.loadUrl(play_url);
        String sign_key = getString(R.string.sign_key);
        // Takes everything after the first '?' and splits it on '&'; split with limit 2 keeps any
        // further '=' inside the value.
        String args = url.substring(url.indexOf("?") + 1);
        String[] pairs = args.split("&");
        TreeMap<String, String> treeMap = new TreeMap<>();//自然排序
        for (int i = 0; i < pairs.length; i++) {
            String[] pair = pairs[i].split("=", 2);
            String key = pair[0];
            // The incoming sdk_sign pair is dropped so that it can be recomputed over every pair.
            if (!key.equals("sdk_sign")) {
                String value = pair[1];
                // TreeMap sorts keys by natural order and keeps the last value on a repeated key,
                // so user_id, time, device_id, system_version and phone_model end up ordered
                // device_id, phone_model, system_version, time, user_id.
                treeMap.put(key, value);
                Log.e("GTA", value);
            }

        }
        // 取出所有Key
        Set<String> keys = treeMap.keySet();
        Iterator<String> iterator = keys.iterator();
        List<String> list = new ArrayList<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String put = key + "=" + treeMap.get(key);
            list.add(put);

        }
        // Pairs are joined with no separator, e.g. "device_id=abphone_model=X…" with the sign key
        // appended, and that string is hashed.
        String join = TextUtils.join("", list);
        join += sign_key;


        String permission_sign = "";
        try {
            permission_sign = Md5.getMD5(join);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The new sdk_sign goes last and the list is '&'-joined, so login_url becomes
        // "…/login?device_id=…&…&user_id=…&sdk_sign=<md5>".
        list.add("sdk_sign=" + permission_sign);
        String query = TextUtils.join("&", list);
        login_url += "?" + query;

    }

    private void sdk_pay(String json) {
        Log.d(TAG, "sdk_pay: " + json);
        try {
            JSONObject object = new JSONObject(json);
            int c = object.getInt("c");
            // Only c == 0 leads to a payment; any other code is ignored without feedback, and a
            // missing field throws a JSONException that the catch below only prints.
            if (c == 0) {
                JSONObject d = object.getJSONObject("d");
                // Integer division truncates, so an amount of 1050 becomes 10.
                amount = d.getInt("amount") / 100;
                String orderId = d.getString("orderId");

                srvid = "";
                JSONObject data = d.getJSONObject("data");
                ext = data.getInt("ext") + "";
                Log.d(TAG, "cprpleid: " + cproleid);
                String srvidname = data.getString("srvidname");

                Log.d(TAG, "srvidname: " + srvidname);
                subject = data.getString("subject");


                //SDK支付
                final PayParams params = new PayParams(cproleid, amount, srvid, subject, cproleid, orderId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Payment results are only logged; nothing is reported back to the page.
                        GameSDK.defaultSDK().pay(activity, params, new OnPaymentListener() {
                            @Override
                            public void paySuccess(PaymentInfo info) {
                                Log.w(TAG, "支付成功:" + info.msg);
                            }

                            @Override
                            public void payError(String error) {
                                Log.e("Demo", "支付失败：" + error);
                            }

                            @Override
                            public void payCancel() {
                                Log.e("Demo", "取消支付");
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sdk_upload(String json) {
        Log.w(TAG, "upload-->" + json);
        try {
            JSONObject object = new JSONObject(json);
            JSONObject data = object.getJSONObject("data");
            final String roleid = data.getString("cproleid");
            String pfid = data.getString("pfid");
            String type = data.getString("action");
            final String srvid = data.getString("srvid");
            final String srvidname = data.getString("srvidname");
            // rolename, cproleid and rolelevel are kept in fields, so a later sdk_pay uses the
            // latest reported role.
            rolename = data.getString("rolename");
            cproleid = roleid;
            rolelevel = data.getString("rolelevel");
            Log.w(TAG, "upload-->" + rolename + "-->" + rolelevel);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The report is stamped with the current Unix time in seconds, and rolelevel
                    // must be an integer string for Long.parseLong.
                    GameSDK.defaultSDK().submitRoleInfo(new RoleInfo(roleid, rolename, srvid, srvidname, Long.parseLong(rolelevel), System.currentTimeMillis() / 1000));
                }
            });

            switch (type) {
                case "enterGame"://角色登录
                    break;
                case "create_role"://创建角色
                    break;
                case "level_up"://角色升级
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏登录回调
     *
     * @param json 页面传回的登录结果
     */
    private void g2bLoginGame(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int c = object.getInt("c");
            // On c == 0 the page's openId is wrapped in a JSON reply; otherwise the server message
            // "m" is shown in a dialog.
            if (c == 0) {
                JSONObject d = object.getJSONObject("d");
                String openId = d.getString("openId");

                String play_url = getString(R.string.zy_app_url);
                // Points the base url's "/play" segments at "/game", e.g. ".../play" with openId
                // 42 becomes ".../game?openId=42".
                String url = play_url.replace("/play", "/game") + "?openId=" + openId;

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", url);
                jsonObject.put("data", openId);
                jsonObject.put("platform", "wd");
                // evaluateJS quotes the JSON text, so the page's g2bLogin receives it as one
                // string argument.
                evaluateJS("g2bLogin", jsonObject.toString());
            } else {
                //登录失败，提示原因
                final String m = object.getString("m");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("温馨提示")
                                .setMessage(m)
                                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Calls a global page function with one string argument; it may be called from any thread
     * because the work is posted to the UI thread.
     */
    public void evaluateJS(final String method, final String param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // JSONObject.quote escapes quotes and backslashes in param, so the value cannot
                // end the string literal early.
                String js_str = "javascript:" + method + "(" + JSONObject.quote(param) + ");";
                // evaluateJavascript needs API 19 or later; on older systems nothing is sent to
                // the page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//判断API版本号
                    System.out.println("js_str--->" + js_str);

                    webView.evaluateJavascript(js_str, new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String value) {
                            System.out.println("value---" + value);
                        }
                    });
                }

            }
        });
    }


}
