/*
 * Keeps the logged-in user's data in memory and mirrors it as JSON in a private preferences file,
 * loading it once when the companion is first used. Getters read only the in-memory copy, while
 * updateLoginInfo and clearLoginInfo change both copies together.
 */
package com.galnoza.cloud.utils

import android.text.TextUtils
import com.google.gson.Gson
import com.galnoza.cloud.net.LoginBean
import com.galnoza.framework.preferences.AppPreferences

class LoginUtils {

    companion object {
        private const val fileName = "login_data"
        private const val dataKey = "login_data_key"
        
        /**
         * Runs on first access to the companion, so loginBean is assigned before any getter reads
         * it.
         */
        init {
            loadLoginInfo()
        }

        private lateinit var loginBean: LoginBean

        private fun loadLoginInfo() {

            val loginInfo = AppPreferences.getPrivate(fileName).getString(dataKey, "")

            // No saved data yields a placeholder bean with empty fields, so a fresh install reads
            // as logged out.
            if ("" == loginInfo) {
                loginBean = LoginBean(0, "", "", "", "", "", "", 0, "", "", "")
            } else {
                loginBean = Gson().fromJson(loginInfo, LoginBean::class.java)
            }
        }

        fun isLogin(): Boolean {
            return !TextUtils.isEmpty(getToken())
        }

        fun getToken(): String {
            return loginBean.token ?: ""
        }

        fun getAppUserCode(): String {
            // Falls back to cloudToken when appUserCode is null or empty, and to an empty string
            // if that is null too.
            return (if (TextUtils.isEmpty(loginBean.appUserCode)) loginBean.cloudToken else loginBean.appUserCode) ?: ""
        }

        fun updateLoginInfo(data: LoginBean) {
            loginBean = data
            AppPreferences.getPrivate(fileName)
                .put(dataKey, Gson().toJson(data))
        }

        fun getLoginInfo(): LoginBean {
            return loginBean
        }

        fun clearLoginInfo() {
            loginBean = LoginBean(0, "", "", "", "", "", "", 0, "", "", "")
            // Clears the whole preferences file, not only the login key.
            AppPreferences.getPrivate(fileName).clear()
        }
    }

}
