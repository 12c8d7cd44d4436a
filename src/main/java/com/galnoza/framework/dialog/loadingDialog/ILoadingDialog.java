/*
 * Contract for a loading indicator shown with a context and hidden later.
 */
package com.galnoza.framework.dialog.loadingDialog;

import android.content.Context;

public interface ILoadingDialog {

    void showDialog(Context context);

    void hideDialog();
}
