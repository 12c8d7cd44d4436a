package com.galnoza.framework.common;

import android.content.res.Resources;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtil {

    private ScreenUtil() {
    }

    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
