// Stand-in for the game platform SDK's sign-in and billing service, which can't be had here.
package com.c3733.sdk.listener;

public interface OnExitListener {
    void onBackGame();

    void onExit();
}
