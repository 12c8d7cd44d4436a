/*
 * Collects a new password twice and submits it. One shared TextWatcher on both fields enables the
 * confirm button once each field holds at least six characters. The confirm click runs local
 * checks before calling DataManager.changePwd, and stops at the first failing check with a toast.
 * So a request goes out only when both entries pass AppUtils.isSpecialChar and match exactly. On
 * success the screen closes, and on failure the error goes to the inherited handleError.
 */
package com.galnoza.cloud

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.google.gson.JsonObject
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.utils.AppUtils
import com.galnoza.cloud.utils.ToastUtils
import com.galnoza.cloud.widget.CommonPageHeader
import com.galnoza.framework.common.AppUtil

class ChangePwdActivity: BaseActivity() {
    private lateinit var textWatcher: TextWatcher
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pwd)
        val title = findViewById<CommonPageHeader>(R.id.my_title)
        title.setRightOnClick(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            }
        )
        // The same watcher instance is attached to both fields, so editing either one re-evaluates
        // the button. It reads both fields fresh from the views each time instead of using the
        // changed text passed in.
        textWatcher = object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                var enableConfirm = false
                // Example: a new password of "abc123" and a confirmation of "abc12" give lengths 6
                // and 5, so the button stays disabled until one more character is typed into the
                // second field.
                if (
                    !TextUtils.isEmpty(findViewById<EditText>(R.id.new_pwd).text) &&
                    findViewById<EditText>(R.id.new_pwd).text.length >= 6
                    && findViewById<EditText>(R.id.sure_pwd).text.length >= 6
                ) {
                    enableConfirm = true
                }
                findViewById<TextView>(R.id.confirm).isEnabled = enableConfirm
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        }
        findViewById<EditText>(R.id.new_pwd).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.sure_pwd).addTextChangedListener(textWatcher)
        // The checks run in order: new password, then confirmation, then equality. The first
        // failure shows a toast and returns, so no request is built.
        findViewById<TextView>(R.id.confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (AppUtils.isSpecialChar(findViewById<EditText>(R.id.new_pwd).text.toString())) {
                    ToastUtils.showShortToast("密码支持大写字母、小写字母或数字，长度必须为6-20位")
                    return
                }
                if (AppUtils.isSpecialChar(findViewById<EditText>(R.id.sure_pwd).text.toString())) {
                    ToastUtils.showShortToast("密码支持大写字母、小写字母或数字，长度必须为6-20位")
                    return
                }
                // TextUtils.equals compares content, so "Abc123" and "abc123" count as different
                // and stop the submit here.
                if (!TextUtils.equals(
                        findViewById<EditText>(R.id.new_pwd).text.toString(),
                        findViewById<EditText>(R.id.sure_pwd).text.toString()
                    )) {
                    ToastUtils.showShortToast("两次密码输入不一致")
                    return
                }
                val jsonObject = JsonObject()
                // Each field's text goes through AppUtil.stringToMD5 before it is added to the
                // JSON body as password1 and password2.
                jsonObject.addProperty("password1", AppUtil.stringToMD5(findViewById<EditText>(R.id.new_pwd).text.toString()))
                jsonObject.addProperty("password2", AppUtil.stringToMD5(findViewById<EditText>(R.id.sure_pwd).text.toString()))
                // The first lambda runs on success, showing a toast and closing this screen. The
                // second hands the error to handleError from BaseActivity.
                DataManager().changePwd(jsonObject, {
                    ToastUtils.showShortToast("修改成功")
                    this@ChangePwdActivity.finish()
                }, {
                    handleError(it)
                })
            }
        })
    }
}
