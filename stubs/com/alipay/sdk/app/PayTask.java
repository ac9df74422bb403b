/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. A small
 * replacement written for this project from its one caller (alipay/AliPayManager): billing is not
 * available in this build, so every payment answers "not paid".
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Status the app treats as a failed payment (anything but 9000 paid and 8000 pending). */
    private static final String NOT_PAID_STATUS = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Answers in the SDK's result form, {@code resultStatus={..};memo={..};result={..}}, always with
     * the "cancelled" status: no payment is ever made. Called off the main thread by the caller.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + NOT_PAID_STATUS + "};memo={payment not available};result={}";
    }
}
