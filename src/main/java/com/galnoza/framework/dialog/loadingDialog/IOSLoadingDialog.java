/*
 * Singleton loading dialog built on an AlertDialog: a transparent, undimmed, non-cancelable window
 * with a spinner animated by Glide. showDialog records the show time and increments shows before
 * building the dialog. hideDialog closes it at once, or, within 1000 ms of the last show, from a
 * background thread 200 ms later. That delayed close is skipped if showDialog ran in between.
 */
package com.galnoza.framework.dialog.loadingDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galnoza.framework.R;

/**
 * 加载对话框
 */
public class IOSLoadingDialog implements ILoadingDialog {

    private long startTime = 0;

    /** Counts the shows, so a delayed hide can tell that a show came after it. */
    private volatile int shows = 0;

    private static class IOSLoadingDialogHolder {
        /**
         * The instance is created when getInstance first loads this holder class.
         */
        private final static IOSLoadingDialog instance = new IOSLoadingDialog();
    }

    public static IOSLoadingDialog getInstance(){
        return IOSLoadingDialogHolder.instance;
    }

    private volatile AlertDialog alertDialog;

    @Override
    public void showDialog(Context context) {
        startTime = System.currentTimeMillis();
        shows++;
        showLoadingDialog(context);
    }

    @Override
    public void hideDialog() {
        dismissLoadingDialog();
    }

    public  void showLoadingDialog(Context context) {

        // Only one dialog is held at a time; a show while alertDialog is set builds nothing, and
        // the context passed then is ignored.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(context, R.style.Translucent_NoTitle).create(); // 创建alertDialog对象
            alertDialog.getWindow().setDimAmount(0f); //去暗色
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
            alertDialog.setCancelable(false);
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            // 在对话框未消失前，屏蔽返回键和搜索键
            alertDialog.show();
            // Size and content are set after show(), once the window is live; setLayout takes 300
            // by 200 as pixels.
            alertDialog.getWindow().setLayout(300, 200);
            alertDialog.setContentView(R.layout.loading_alert);
            ImageView loadingImage = alertDialog.findViewById(R.id.loading); // 加载中显示的旋转动画

            Glide.with(context).load(R.drawable.loading).into(loadingImage); // 使用Glide加载gif图片
            // 点击空白处不退出
            alertDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void dismissLoadingDialog() {

        // 如果启动与关闭间隔不超过1秒，则延迟200毫秒后关闭
        final int shownAt = shows;
        // shownAt is taken before the wait. Example: a show at 0 ms and a hide at 600 ms pass this
        // test, so the close runs near 800 ms; a hide at 1500 ms goes to the else branch and
        // closes at once.
        if(System.currentTimeMillis()-startTime <= 1000){

            new Thread(){
                @Override
                public void run() {
                    try {

                        // An interrupted sleep is ignored, and the check below still runs.
                        sleep(200);
                    } catch (Exception e) {}

                    // Checked after the sleep, so a dialog already closed and nulled meanwhile, or
                    // shown again, is left alone.
                    if (alertDialog != null && alertDialog.isShowing() && shownAt == shows) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }

                }
            }.start();


        }else{

            // This path does not compare shows; it nulls the field so the next show builds a new
            // dialog.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }

    }
}
