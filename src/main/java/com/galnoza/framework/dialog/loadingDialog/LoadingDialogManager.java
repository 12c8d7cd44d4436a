/*
 * Returns the shared YSLoadingDialog as the app's ILoadingDialog.
 */
package com.galnoza.framework.dialog.loadingDialog;

/**
 * 加载框管理
 */
public class LoadingDialogManager {
    public static ILoadingDialog getLoadingDialog(){
        //使用 PopWindow 加载框
        return YSLoadingDialog.getInstance();
    }
}
