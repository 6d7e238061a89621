/*
 * Shows short or long toasts from a string or a string resource using the application context, so
 * callers need no Activity; as with any Toast, calls should come from a thread with a Looper,
 * normally the main thread.
 */
package com.britebex.wisespeeder.utils;

import android.widget.Toast;

import com.britebex.wisespeeder.system.WiseApplication;

public class ToastHelper {


    public static void showToastShort(String message) {
        Toast.makeText(WiseApplication.getApplication().getApplicationContext(), message, Toast.LENGTH_SHORT).show();

    }

    public static void showToastShort(int resId) {
        Toast.makeText(WiseApplication.getApplication().getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String message) {
        Toast.makeText(WiseApplication.getApplication().getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void showToastLong(int resId) {
        Toast.makeText(WiseApplication.getApplication().getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }
}
