/*
 * Checks the server for a newer app version and, when one is found, shows an update popup whose
 * update button downloads the APK and then either installs it or opens the settings screen for
 * installing unknown apps. checkNewVersion builds the popup and keeps it in newVersionPop. The
 * download started from downloadApp dismisses that same popup as soon as it begins. The activity
 * passed to the constructor hosts the popup, the storage permission request and the settings
 * intent.
 */
package com.galnoza.cloud.utils

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galnoza.cloud.MyApp
import com.galnoza.cloud.R
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.popup.NewVersionPop
import com.galnoza.framework.common.ApplicationUtil
import com.galnoza.framework.common.ContextProvider
import com.galnoza.framework.net.SimpleDownloadTask
import com.galnoza.framework.permission.PermissionManager
import com.galnoza.framework.permission.RequestPermissionCallback
import java.io.File

class DownloadManager {

    /**
     * Host activity, needed as a FragmentActivity for the popup, the permission request and
     * startActivityForResult.
     */
    val context: FragmentActivity

    constructor(context: FragmentActivity) {
        this.context = context
    }

    /**
     * Set by checkNewVersion each time an update is found and null until then, which is why the
     * download callbacks reach it through safe calls.
     */
    var newVersionPop: NewVersionPop? = null

    fun checkNewVersion() {
        // The first lambda handles the fetched version info; the second callback passed here is
        // empty, so nothing is shown on that path.
        DataManager().getNewVersion({ appVersion ->
            if (AppUtils.compareVersion(appVersion.latestVersion, AppUtils.getVersionName()) > 0) {

                // Reached only when compareVersion returns a positive value for the latest version
                // against the installed version name; the newer version is recorded globally
                // before the popup appears.
                Constant.HaveNewVersion = appVersion.latestVersion

                newVersionPop = NewVersionPop(context)
                newVersionPop!!.findViewById<TextView>(R.id.tv_version_msg).text = appVersion.versionDesc

                val refuse = newVersionPop!!.findViewById<TextView>(R.id.refuse)
                val refuseLine = newVersionPop!!.findViewById<View>(R.id.refuse_line)

                // A forced upgrade cannot be closed by tapping outside or pressing back, and the
                // refuse button and its divider are hidden, so the user can only update.
                if (appVersion.mustUpgrade) {
                    newVersionPop?.setOutSideDismiss(false)
                    newVersionPop?.setBackPressEnable(false)
                    refuse.visibility = View.GONE
                    refuseLine.visibility = View.GONE
                } else {
                    newVersionPop?.setOutSideDismiss(true)
                    newVersionPop?.setBackPressEnable(true)
                }
                // The listener is attached even when the button is hidden; it only dismisses the
                // popup without recording anything.
                refuse.setOnClickListener {
                    newVersionPop?.dismiss()
                }
                newVersionPop!!.findViewById<TextView>(R.id.update).setOnClickListener { _ ->
                    downloadApp(appVersion.downloadUrl)
                }
                newVersionPop?.showPopupWindow()
            }

        }, {})
    }

    private fun downloadApp(downloadUrl: String?) {
        // Rejects null and any URL with no "http" substring anywhere in it, showing a short toast
        // instead of downloading.
        if (downloadUrl == null || !downloadUrl.contains("http")) {
            ToastUtils.showShortToast("服务器下载地址有误")
            return
        }
        // Storage permission is requested first, and the download starts only from onGranted.
        PermissionManager.requestSDCardPermission()
            .perform(context, object : RequestPermissionCallback {
                override fun onGranted() {
                    // Saves as cloud_app.apk in the app's external cache directory; onCompleted
                    // rebuilds the same directory and file name.
                    SimpleDownloadTask.newInstance(downloadUrl).setDownloadTo(
                        ContextProvider.get().externalCacheDir?.path, "cloud_app.apk"
                    ).start(object : SimpleDownloadTask.DownloadListener {
                        override fun onStart() {
                            // The update popup is closed once the download begins, so a
                            // forced-upgrade popup does not block the screen during the download.
                            newVersionPop?.dismiss()
                        }

                        override fun onProgress(total: Int, downloaded: Int) {
                            ToastUtils.showLongToast("下载中...")
                        }

                        override fun onCompleted(path: String) {
                            // The install path is built again from the cache directory and file
                            // name rather than taken from the path argument.
                            Constant.localPath =
                                File(
                                    ContextProvider.get().externalCacheDir?.path,
                                    "cloud_app.apk"
                                ).path

                            // With install permission the APK is installed through the
                            // FileProvider authority given here; without it the system settings
                            // page for this package is opened instead.
                            if (PermissionManager.hasInstallPackagePermission()) {
                                ApplicationUtil.installApk(
                                    Constant.localPath,
                                    "com.galnoza.cloud.provider"
                                )
                            } else {
                                // Ask the user to allow installing packages from this app
                                val uri = Uri.parse(
                                    "package:" + MyApp.getMyApplicationContext()
                                        .packageName
                                )
                                val intent = Intent(
                                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    uri
                                )
                                // Request code 100 identifies this settings screen when its result
                                // comes back to the host activity.
                                context.startActivityForResult(intent, 100)
                            }
                        }

                        override fun onError(e: Throwable?) {
                            // Shows the error's message as a short toast; the message can be null
                            // when the throwable or its message is null.
                            ToastUtils.showShortToast(e?.message)
                        }
                    })
                }

                override fun onDenied() {

                }
            })
    }

}
