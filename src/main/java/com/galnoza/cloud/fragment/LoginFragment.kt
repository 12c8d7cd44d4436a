/*
 * Shows a phone-and-password login screen whose mode is held in the shared global
 * Constant.Login_Type, which is read when the view is built, flipped by the admin_login toggle,
 * sent with the login request and used to pick where to go after login. onViewCreated calls
 * initView, which sets up the mode toggle, a shared TextWatcher that gates the login button, and
 * the login click handler that posts to DataManager, then fills both fields from saved
 * preferences. The watcher is attached before those saved values are written back, so restoring
 * them re-runs the button check.
 */
package com.galnoza.cloud.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.galnoza.cloud.ChanceShopActivity
import com.galnoza.cloud.MainActivity
import com.galnoza.cloud.R
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.utils.Constant
import com.galnoza.cloud.utils.PushConstants
import com.galnoza.cloud.utils.ToastUtils
import com.galnoza.cloud.widget.ZpPhoneEditText
import com.galnoza.framework.common.AppUtil
import com.galnoza.framework.common.KeyBoardUtil
import com.galnoza.framework.common.SPUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import android.content.Intent
import java.util.concurrent.TimeUnit

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [LoginFragment.newInstance] factory method to
 * create an instance of this fragment.
 */

class LoginFragment : BaseFragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * One watcher instance is attached to both the phone and password fields, so an edit in either
     * re-checks the same combined condition.
     */
    private var textWatcher: TextWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // Puts the caret after any existing text; the !! throws if the field's text is null.
        requireView().findViewById<ZpPhoneEditText>(R.id.ed_phone).setSelection(requireView().findViewById<ZpPhoneEditText>(R.id.ed_phone).text!!.length)
        // Sets the starting UI from the global mode: value 1 shows ll_login_logo and hides
        // ll_manage, and any other value does the reverse, with the label text changed to match.
        if (Constant.Login_Type == 1) {
            requireView().findViewById<TextView>(R.id.admin_login).text = "管理用户登录"
            requireView().findViewById<LinearLayout>(R.id.ll_login_logo).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_manage).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.admin_login).text = "普通用户登录"
            requireView().findViewById<LinearLayout>(R.id.ll_login_logo).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_manage).visibility = View.VISIBLE
        }

        // Shows the loading indicator, waits 400 ms on the IO scheduler, then switches mode on the
        // main thread, since the callback touches views.
        requireView().findViewById<TextView>(R.id.admin_login).setOnClickListener {
            showLoading()
            Observable.just("")
                .delay(400, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())   //指定 subscribe() 发生在 IO 线程
                .observeOn(AndroidSchedulers.mainThread())     //指定 Subscriber 的回调发生在主线程
                .subscribe({
                    hideLoading()
                    // Toggles between the two modes: from 1 it writes 2, and from any other value
                    // it writes 1. The label and the visibility of the two layouts are swapped
                    // together, so the screen stays in step with the value the login request will
                    // send.
                    if (Constant.Login_Type == 1) {
                        //切换用户
                        requireView().findViewById<TextView>(R.id.admin_login).text = "普通用户登录"
                        Constant.Login_Type = 2
                        requireView().findViewById<LinearLayout>(R.id.ll_login_logo).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_manage).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.admin_login).text = "管理用户登录"
                        Constant.Login_Type = 1
                        requireView().findViewById<LinearLayout>(R.id.ll_login_logo).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ll_manage).visibility = View.GONE
                    }
                }, {
                }, {
                })
        }


        textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Enabled only when both fields are non-empty and phoneText is exactly 11
                // characters. For example, a 10-character phoneText leaves the button disabled
                // whatever the password is.
                requireView().findViewById<TextView>(R.id.bt_login).isEnabled =
                    !TextUtils.isEmpty(requireView().findViewById<ZpPhoneEditText>(R.id.ed_phone).text) && !TextUtils.isEmpty(
                        requireView().findViewById<EditText>(R.id.ed_pwd).text
                    ) && requireView().findViewById<ZpPhoneEditText>(R.id.ed_phone).phoneText.length == 11 && requireView().findViewById<EditText>(
                        R.id.ed_pwd
                    ).text.length >= 1
            }
        }

        // Attached before the saved account and password are restored below, so those setText
        // calls also run this check.
        requireView().findViewById<ZpPhoneEditText>(R.id.ed_phone).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(R.id.ed_pwd).addTextChangedListener(textWatcher)

        requireView().findViewById<TextView>(R.id.bt_login).setOnClickListener {
            val account = requireView().findViewById<ZpPhoneEditText>(R.id.ed_phone).phoneText.toString()
            val password = requireView().findViewById<EditText>(R.id.ed_pwd).text.toString()
            if (TextUtils.isEmpty(account) || account.length != 11) {
                ToastUtils.showShortToast("用户名输入错误")
                return@setOnClickListener
            }
            if (!AppUtil.checkEnable(activity)) {
                ToastUtils.showLongToast("似乎断开与互联网的链接")
                return@setOnClickListener
            }

            // Request body: the phone digits, the password passed through AppUtil.stringToMD5, the
            // current mode from Constant.Login_Type, and PushConstants.MI_REG_ID.
            val jsonParams = JsonObject()
            jsonParams.addProperty("account", account)
            jsonParams.addProperty("password", AppUtil.stringToMD5(password))
            jsonParams.addProperty("loginType", Constant.Login_Type)
            jsonParams.addProperty("pushMsgId", PushConstants.MI_REG_ID)

            showLoading()
            // On success, the account and password are saved so the next initView can pre-fill
            // them. Failures go to handleError.
            DataManager().login(jsonParams, {
                SPUtil.setSPData(requireContext(), "account", account)
                SPUtil.setSPData(requireContext(), "password", password)
                ToastUtils.showShortToast("登录成功")
                // Mode 1 opens MainActivity and finishes the host activity. Any other mode opens
                // ChanceShopActivity and leaves this screen in the back stack.
                if (Constant.Login_Type == 1) {
                    startActivity(Intent(activity, MainActivity::class.java))
                    activity?.finish()
                } else {
                    startActivity(Intent(activity, ChanceShopActivity::class.java))
                }
                hideLoading()
            }, {
                handleError(it)
            })
        }

        requireView().findViewById<ImageView>(R.id.login_logo).setOnClickListener {
        }

        KeyBoardUtil.showInput(requireView().findViewById<ZpPhoneEditText>(R.id.ed_phone))

        // An empty default means nothing has been saved yet, so the field is left untouched and
        // the caret is only moved when an account is restored.
        val savedAccount = SPUtil.getSPData(requireContext(), "account", "")
        if (!TextUtils.isEmpty(savedAccount)) {
            requireView().findViewById<ZpPhoneEditText>(R.id.ed_phone).setText(
                Editable.Factory.getInstance().newEditable(savedAccount)
            )
            requireView().findViewById<ZpPhoneEditText>(R.id.ed_phone).setSelection(
                requireView().findViewById<ZpPhoneEditText>(R.id.ed_phone).text.toString().length
            )
        }
        val savedPassword = SPUtil.getSPData(requireContext(), "password", "")
        if (!TextUtils.isEmpty(savedPassword)) {
            requireView().findViewById<EditText>(R.id.ed_pwd).setText(
                Editable.Factory.getInstance().newEditable(savedPassword)
            )
            // Runs after setText has already triggered the watcher, so it overrides that result
            // and enables the button whenever a password was restored.
            requireView().findViewById<TextView>(R.id.bt_login).isEnabled = true
        }
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment LoginFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            LoginFragment().apply {
                // These two strings become the fragment's arguments, which the system keeps across
                // recreation and onCreate reads back into param1 and param2.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
