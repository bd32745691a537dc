package com.zalvarex.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app with Robolectric as the host: the launcher intent starts MainActivity, the main looper runs past
 * the sign-in delay, the WebView finishes its page load, and what the app shows and logs is printed.
 * Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        // Sends android.util.Log output to the console, so the app's logs print alongside the
        // results below.
        ShadowLog.stream = System.out;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvarex.myapplication");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Moves the main looper clock on by 2 s so that the delayed sign-in, and the page load it
        // starts, actually run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        WebView webView = activity.findViewById(R.id.root_web_view);
        ShadowWebView web = shadowOf(webView);
        // A null URL means sign-in never loaded the page. Robolectric's WebView does not finish
        // loads itself, so the page-finished callback is called by hand here.
        if (web.getLastLoadedUrl() != null) {
            web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        }
        boolean splash = activity.findViewById(R.id.gameBg).getVisibility() == View.VISIBLE;
        System.out.println("splash: " + (splash ? "shown" : "gone"));
        System.out.println("webview url: " + web.getLastLoadedUrl());
        // Only the most recent script is shown; any earlier evaluated scripts are not.
        System.out.println("javascript sent: " + web.getLastEvaluatedJavascript());
    }
}
