/*
 * Login screen that hosts LoginFragment in login_container and turns the back key into a
 * press-twice-to-exit gesture. When the stored login has loginType 2 and an empty merchantCode, it
 * also opens ChanceShopActivity on top of itself right after creation.
 */
package com.galnoza.cloud

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent

import androidx.fragment.app.FragmentTransaction

import com.galnoza.cloud.fragment.LoginFragment
import com.galnoza.cloud.utils.LoginUtils
import com.galnoza.cloud.utils.ToastUtils

class LoginActivity: BaseActivity() {
    private lateinit var loginFragment: LoginFragment
    var firstTime: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initFrag()
        if (LoginUtils.getLoginInfo().loginType  == 2) {
            if (TextUtils.isEmpty(LoginUtils.getLoginInfo().merchantCode)) {
                startActivity(Intent(this,ChanceShopActivity::class.java))
            }
        }
    }
    private fun initFrag() {
        loginFragment = LoginFragment.newInstance("","")
        val fragmentTransaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.login_container, loginFragment)
            .commit()
    }

    /**
     * A back press more than 2 s after the recorded time only shows a toast and stores the new
     * time. A second press within 2 s calls MyApp.removeAllActivity and then the default handling.
     * Example: presses at 10,000 and 11,500 ms differ by 1,500, so the app exits; a press at
     * 12,500 instead gives a gap of 2,500 and shows the toast again. Since firstTime starts at 0,
     * the first press always shows the toast.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    val secondTime = System.currentTimeMillis()
                    if (secondTime - firstTime > 2 * 1000) {
                        ToastUtils.showShortToast("再按一次退出程序！")
                        firstTime = secondTime
                        return true
                    }
                    MyApp.getInstance().removeAllActivity()
                    return super.onKeyDown(keyCode, event)
                }
                return super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
