/*
 * Keeps a single Toast in a static field, built once on the application context, and reuses it for
 * every message. A new message therefore replaces the text of the toast on screen instead of
 * queueing another one. getInstance lazily creates the single ToastUtils, and its constructor
 * creates that Toast.
 */
package com.lorvetro.module.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * 自定义Toast
 */
public class ToastUtils {

    private static Toast mToast;

    private static ToastUtils mToastUtils;

    @SuppressLint("ShowToast")
    private ToastUtils(Context context) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
        }
    }


    /**
     * call me
     */
    public static ToastUtils getInstance(Context context) {
        if (mToastUtils == null) {
            mToastUtils = new ToastUtils(context.getApplicationContext());
        }
        return mToastUtils;
    }


    public void showShortToast(String message) {
        if (mToast == null) {
            return;
        }
        // setText and setDuration change the shared Toast in place before show().
        mToast.setText(message);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void showLongToast(String message) {
        if (mToast == null) {
            return;
        }
        mToast.setText(message);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.show();
    }
}
