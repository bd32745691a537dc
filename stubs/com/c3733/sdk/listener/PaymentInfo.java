// Stand-in for the game platform SDK's sign-in and billing service, which can't be had here.
package com.c3733.sdk.listener;

public class PaymentInfo {
    public String msg;
}
