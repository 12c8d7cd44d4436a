/*
 * Splash screen that decides where the app goes next. It closes at once if it is not the task
 * root, and otherwise sets up a transparent status bar with content drawn beneath it. It then
 * picks a route from the launch extras "type" and "url" and the stored login state. Most routes
 * wait 2 s through an RxJava timer held in jumpTimer, which onDestroy disposes so a closed splash
 * starts nothing. The one exception forwards a push straight to an already running MainActivity.
 */
package com.galnoza.cloud

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.galnoza.cloud.utils.LoginUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class LauncherActivity : AppCompatActivity() {

    // The 2 s wait before the next screen, dropped when the splash is destroyed first.
    private var jumpTimer: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        // When this activity is started on top of an existing task, this copy just finishes and
        // leaves the screens already in that task in front.
        if (!isTaskRoot()) { //判断该Activity是不是任务空间的源Activity
            finish();
            return;
        }

        // On API 21 and above, the translucent flags are cleared and the window draws its own
        // transparent status bar background. On API 19 to 20, the translucent-status flag is set
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //21表示5.0
            //取消设置透明状态栏, 使 ContentView 内容不再覆盖状态栏
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
            val decorView = window.decorView
            //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
            val option =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //设置状态栏颜色
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //19表示4.4
            //透明状态栏
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
        //内容延伸到状态栏，并使用浅色状态栏样式
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        window.decorView.fitsSystemWindows = false  //true会给contentview layout的时候 padding top值statusHeightValue
        // A non-empty "type" with MainActivity alive is forwarded immediately with "type" and
        // "url". A non-empty "type" without it goes through jump(true), so the extras are copied
        // after the delay. No extras, or an empty "type", go through jump(false). Every logged-out
        // path goes to jumpToLogin.
        if (intent.extras != null) {
            val fromType = intent.extras!!.getString("type")
            val extraData = intent.extras!!.getString("url")
            if (!TextUtils.isEmpty(fromType)) {
                if (MyApp.getInstance().isExistMainActivity) {
                    val intent = Intent(this,MainActivity::class.java)
                    intent.putExtra("type", fromType)
                    intent.putExtra("url", extraData)
                    startActivity(intent)
                    finish()
                } else {
                    if (LoginUtils.isLogin()){
                        jump(true)
                    } else {
                        jumpToLogin()
                    }
                }
            } else {
               if(LoginUtils.isLogin()) {
                    jump(false)
                } else {
                   jumpToLogin()
                }
            }
        } else {
            if(LoginUtils.isLogin()) {
                jump(false)
            } else {
                jumpToLogin()
            }
        }
    }

    /**
     * The only caller passing true is the non-empty "type" branch, so the extras read under !!
     * here are present on that path. With false, MainActivity starts without push data.
     */
    private fun jump(isPush: Boolean) {
        jumpTimer = Observable.just("")
            .delay(2000, TimeUnit.MILLISECONDS, Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val intent = Intent(this, MainActivity::class.java)
                if (isPush) {
                    val fromType = this@LauncherActivity.intent.extras!!.getString("type")
                    val extraData = this@LauncherActivity.intent.extras!!.getString("url")
                    intent
                        .putExtra("type", fromType)
                        .putExtra("url", extraData)
                }
                // A loginType of 2 with an empty merchantCode is sent to LoginActivity instead of
                // MainActivity. LoginActivity, in turn, opens ChanceShopActivity for that same
                // condition.
                if (LoginUtils.getLoginInfo().loginType == 2) {
                    if (TextUtils.isEmpty(LoginUtils.getLoginInfo().merchantCode)) {
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    } else {
                        startActivity(intent)
                        finish()
                    }
                } else {
                    startActivity(intent)
                    finish()
                }
            }, {
            }, {

            })

    }

    /**
     * Uses the same 2 s delay on the io scheduler as jump, with delivery on the main thread, but
     * always ends at LoginActivity.
     */
    private fun jumpToLogin() {
        jumpTimer = Observable.just("")
            .delay(2000, TimeUnit.MILLISECONDS, Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }, {
            }, {

            })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a pending delay, so no screen is started after the splash is gone.
        // jumpTimer stays null after the early task-root return or the direct forward, which the
        // safe call covers.
        jumpTimer?.dispose()
    }
}
