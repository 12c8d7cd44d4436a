/*
 * Provides a base for the app's activities. It registers each instance with MyApp on create and
 * removes it on destroy or back. It reports the screen name to DataManager.accessRecord, except
 * for MainActivity, and forwards resume and pause to MobclickAgent. Subclasses wrap requests in
 * showLoading and hideLoading and route failures to handleError.
 */
package com.galnoza.cloud

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewTreeObserver

import androidx.appcompat.app.AppCompatActivity

import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.utils.ToastUtils
import com.galnoza.framework.dialog.loadingDialog.LoadingDialogManager
import com.umeng.analytics.MobclickAgent

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // javaClass.simpleName is the runtime subclass name, so each screen records itself; both
        // result callbacks ignore the outcome.
        if (!TextUtils.equals("MainActivity", javaClass.simpleName)) {
            DataManager().accessRecord(javaClass.simpleName, {}, {})
        }
        MyApp.getInstance().addActivity(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    fun showLoading() {
        // The dialog is shown against the application context rather than this activity.
        LoadingDialogManager.getLoadingDialog().showDialog(MyApp.getMyApplicationContext())
    }

    fun hideLoading() {
        LoadingDialogManager.getLoadingDialog().hideDialog()
    }

    /** A failure without a message is shown as the error itself. */
    fun handleError(error: Throwable) = handleError(error.message ?: error.toString())

    fun handleError(msg: String) {
        hideLoading()
        // A message containing "--login" is never toasted; removeAllActivityExLogin is called
        // instead.
        if (msg.contains("--login")) {
            MyApp.getInstance().removeAllActivityExLogin()
        } else {
            ToastUtils.showShortToast(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MyApp.getInstance().removeActivity(this)
    }

    /**
     * Back finishes the activity and unregisters it immediately, then still passes the key to the
     * superclass and returns its result.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            MyApp.getInstance().removeActivity(this)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Compares the decor view's visible frame height on each global layout. The first pass only
     * records a baseline, and changes of 200 px or less neither report nor move that baseline. For
     * example, going from 1800 to 1000 gives a difference of 800, so onChange(true) is called and
     * 1000 becomes the new baseline.
     */
    fun observeKeyboardChange(activity: Activity,
            onChange: (isVisible: Boolean) -> Unit
    ) {
        val contentView = activity.window.decorView
        val rect = Rect()
        var lastHeight: Int = 0

        contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                contentView.getWindowVisibleDisplayFrame(rect)
                val currentHeight = rect.height()
                //判断是否是第一次执行
                if (lastHeight == 0) {
                    lastHeight = currentHeight
                    return
                }
                val diffHeight = lastHeight - currentHeight
                if (diffHeight > 200) { //当前窗口的高度小于缓存中的高度，判定为弹出软键盘
                    onChange(true)
                    lastHeight = currentHeight
                } else if (diffHeight < -200) { //当前窗口的高度大于缓存中的高度，判定为关闭软键盘
                    onChange(false)
                    lastHeight = currentHeight
                }
            }
        })
    }
}
