/*
 * Gives fragments a common base that records each resume as an access event, shows and hides the
 * loading dialog, and turns errors into toasts. An error tagged for login also sends the user back
 * to the login screen.
 */
package com.galnoza.cloud.fragment

import androidx.fragment.app.Fragment
import com.galnoza.cloud.MyApp
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.utils.AppUtils
import com.galnoza.cloud.utils.ToastUtils
import com.galnoza.framework.dialog.loadingDialog.LoadingDialogManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

open class BaseFragment : Fragment() {

    var isFromLogin = true
    override fun onResume() {
        super.onResume()
        // When AppUtils.isShowLoading is set, a resume with isFromLogin false is not recorded and
        // only resets the flag to true, so one resume is skipped each time the flag is cleared.
        if (AppUtils.isShowLoading)
            if (isFromLogin) DataManager().accessRecord(javaClass.simpleName, {}, {}) else isFromLogin =
                true
    }

    fun showLoading() {
        // requireContext throws when the fragment has no context, so the dialog is shown only
        // while the fragment is attached.
        if (context != null) LoadingDialogManager.getLoadingDialog().showDialog(requireContext())
    }

    fun hideLoading() {
        LoadingDialogManager.getLoadingDialog().hideDialog()
    }

    /** A failure without a message is shown as the error itself. */
    fun handleError(error: Throwable) = handleError(error.message ?: error.toString())

    fun handleError(msg: String) {
        hideLoading()
        // Messages tagged with "--login" send the user back to the login screen after a short delay
        if(msg.contains("--login")) {
            // For "Token expired--login" the toast shows "Token expired", and 1000 ms later
            // removeAllActivityExLogin runs on the main thread.
            ToastUtils.showShortToast(msg.split("--login")[0])
            Observable.just("")
                .delay(1000, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    MyApp.getInstance().removeAllActivityExLogin()
                }, {}, {})
        }else {
            ToastUtils.showShortToast(msg)
        }
    }
}
