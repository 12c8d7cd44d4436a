/*
 * Static helpers that build and show alert dialogs. Each showAlertDialog variant makes a fresh
 * AlertDialogBuilder from ContextProvider.get(), sets the message, adds a positive and then a
 * negative listener when given, and shows it. Callers can pass their own Context to
 * createAlertDialogBuilder instead.
 */
package com.galnoza.framework.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.galnoza.framework.common.ContextProvider;

/**
 * 对话框创建
 *
 */
public class AlertDialogManager {

    /**
     * Private so the class is used only through its static methods.
     */
    private AlertDialogManager() {
    }

    public static AlertDialogBuilder createAlertDialogBuilder() {
        // Uses the shared context from ContextProvider, so callers need not pass one.
        return createAlertDialogBuilder(ContextProvider.get());
    }

    public static AlertDialogBuilder createAlertDialogBuilder(Context context) {
        return new AlertDialogBuilder(context);
    }

    public static void showAlertDialog(String msg) {
        createAlertDialogBuilder().setMessage(msg).show();
    }

    public static void showAlertDialog(String msg, DialogInterface.OnClickListener positiveListener) {

        createAlertDialogBuilder().setMessage(msg).setPositiveButton(positiveListener) .show();
    }

    public static void showAlertDialog(String msg, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener){
        createAlertDialogBuilder().setMessage(msg).setPositiveButton(positiveListener).setNegativeButton(negativeListener).show();
    }
}
