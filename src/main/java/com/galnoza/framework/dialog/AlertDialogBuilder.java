package com.galnoza.framework.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框：消息 + 确定（可选取消）按钮
 */
public class AlertDialogBuilder {

    private final AlertDialog.Builder builder;

    public AlertDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        builder.setPositiveButton("确定", null);
    }

    public AlertDialogBuilder setMessage(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(DialogInterface.OnClickListener listener) {
        builder.setPositiveButton("确定", listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(DialogInterface.OnClickListener listener) {
        builder.setNegativeButton("取消", listener);
        return this;
    }

    public AlertDialog show() {
        return builder.show();
    }
}
