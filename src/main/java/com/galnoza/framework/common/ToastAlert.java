package com.galnoza.framework.common;

import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastAlert {

    private ToastAlert() {
    }

    public static void show(String msg) {
        Toast.makeText(ContextProvider.get(), msg, Toast.LENGTH_SHORT).show();
    }
}
