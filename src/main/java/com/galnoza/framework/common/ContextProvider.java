package com.galnoza.framework.common;

import android.content.Context;

/**
 * 全局 Context，由 Application 在 onCreate 中初始化
 */
public class ContextProvider {

    private static Context context;

    private ContextProvider() {
    }

    public static void init(Context context) {
        ContextProvider.context = context.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
