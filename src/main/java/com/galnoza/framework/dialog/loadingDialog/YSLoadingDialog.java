/*
 * Singleton loading indicator backed by one LoadingPopWindow, which is created on the first show
 * and reused after that. showDialog records the time and counts the show. hideDialog closes at
 * once when more than 1000 ms have passed since the last show. Otherwise it starts a 100 ms RxJava
 * timer whose callbacks close the popup on the main thread, and only if no show came in between.
 */
package com.galnoza.framework.dialog.loadingDialog;

import android.content.Context;
import android.graphics.Color;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Loading框样式，取决于项目和美工
 */
public class YSLoadingDialog implements ILoadingDialog {

    private long startTime = 0;

    /** Counts the shows, so a delayed hide can tell that a show came after it. */
    private int shows = 0;

    /**
     * Null while no popup is held; set by showDialog and cleared by each close, so the next show
     * builds a new one.
     */
    private LoadingPopWindow popLoading ;

    private static class YSLoadingDialogHolder {

        private final static YSLoadingDialog instance = new YSLoadingDialog();
    }

    public static YSLoadingDialog getInstance() {
        return YSLoadingDialogHolder.instance;
    }

    public void showDialog(Context context) {
        startTime = System.currentTimeMillis();
        shows++;

        // The context is used only when a popup is built; a later show while one is held ignores
        // the context passed and shows the existing popup again.
        if(popLoading == null ){
            popLoading = new LoadingPopWindow(context);
            popLoading.setBackgroundColor(Color.TRANSPARENT);
            popLoading.setAlignBackground(true);
            //overlayStatusbar（默认为true）：启用则覆盖状态栏，此时状态栏的颜色为BasePopup里的StatusBarColor
            //关闭则让出状态栏，此时状态栏的颜色取决于window主题色
            popLoading.setOverlayStatusbar(false);
            popLoading.showPopupWindow();
        }else{
            popLoading.showPopupWindow();
        }


    }

    public void hideDialog() {

        // Hides within 1000 ms of the last show wait 100 ms; a hide at 400 ms closes near 500 ms.
        // A show in those 100 ms keeps the popup.
        final int shownAt = shows;
        if(System.currentTimeMillis()-startTime <= 1000){

            // The timer waits on the io scheduler and delivers onNext and then onComplete on the
            // main thread, where the popup is touched.
            Observable.timer(100,TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Long aLong) {
                            if (popLoading != null && shownAt == shows) {
                                popLoading.dismiss();
                                popLoading = null;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                            // This is the same check as in onNext; once onNext has nulled
                            // popLoading, it does nothing.
                            if (popLoading != null && shownAt == shows) {
                                popLoading.dismiss();
                                popLoading = null;
                            }
                        }
                    });

        }else{

            // No wait separates this branch from the call, so shows is not compared here.
            if (popLoading != null) {
                popLoading.dismiss();
                popLoading = null;
            }
        }

    }



}
