/*
 * Shows an account screen with the app version, cache size and logged-in identity, and offers
 * cache clearing, logout, password change, account switching and a new-version check.
 * onViewCreated wires the fixed listeners and requests the latest version. Both the success and
 * the failure callbacks store a version string in the shared Constant.HaveNewVersion and then call
 * initView. initView rebuilds every label from that value, the cache size and LoginUtils login
 * info. Pull-to-refresh repeats the same request, and onHiddenChanged and onActivityResult re-run
 * initView so the labels show current values.
 */
package com.galnoza.cloud.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.galnoza.cloud.ChanceShopActivity
import com.galnoza.cloud.ChangePwdActivity
import com.galnoza.cloud.LoginActivity
import com.galnoza.cloud.R
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.popup.LogOutPop
import com.galnoza.cloud.utils.AppUtils
import com.galnoza.cloud.utils.Constant
import com.galnoza.cloud.utils.DownloadManager
import com.galnoza.cloud.utils.LoginUtils
import com.galnoza.cloud.utils.ToastUtils
import com.galnoza.framework.common.AppUtil
import com.galnoza.framework.common.DataCleanManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MineFragment : BaseFragment() {
    /**
     * Holds the most recent logout popup so that logout() can dismiss it after a successful
     * logout. Each tap on ll_logout replaces it with a new instance.
     */
    var pop: LogOutPop? = null

    companion object {
        @JvmStatic
        fun newInstance(): MineFragment = MineFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFromLogin = false
        // Reports this screen's simple class name; both callbacks are empty, so the result is
        // ignored.
        DataManager().accessRecord(javaClass.simpleName, {}, {})
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LinearLayout>(R.id.clear_cache)
            .setOnClickListener {
                val sizeView=view.findViewById<TextView>(R.id.tv_size)
                // The label is compared against "0M", the text this listener writes itself, so a
                // second tap does nothing until initView rewrites the label.
                if (TextUtils.equals(sizeView.text,"0M")){
                    return@setOnClickListener
                }
                // The toast appears before the clearing runs.
                ToastUtils.showLongToast("缓存已清理")
                DataCleanManager.clearAllCache(requireContext())
                // Writes "0M" directly instead of recomputing the size, which keeps the guard
                // above effective.
                view.findViewById<TextView>(R.id.tv_size).text="0M"
                view.findViewById<TextView>(R.id.tv_size).setTextColor(resources.getColor(R.color.color_505E75))
            }

        view.findViewById<LinearLayout>(R.id.ll_logout)
            .setOnClickListener {
                pop = LogOutPop(requireContext())
                pop?.findViewById<TextView>(R.id.logout)?.setOnClickListener { logout() }
                pop?.findViewById<TextView>(R.id.logout_cancel)?.setOnClickListener {
                    pop?.dismiss()
                }
                // The popup opens at the bottom, anchored to this fragment's root view.
                pop?.popupGravity = Gravity.BOTTOM
                pop?.showPopupWindow(view)
            }

        view.findViewById<LinearLayout>(R.id.ll_change_pwd)
            .setOnClickListener {
                startActivity(Intent(activity, ChangePwdActivity::class.java))
            }

        // On success, latestVersion is stored, falling back to the installed version name when it
        // is empty. On failure, the installed version is stored. Either way initView renders the
        // result. `view` inside these lambdas is the onViewCreated parameter, not the property.
        DataManager().getNewVersion({
            // The response can arrive after the view is destroyed, and initView calls requireView,
            // which throws when there is no view.
            if (this.view == null) return@getNewVersion
            Constant.HaveNewVersion=it.latestVersion
            if (TextUtils.isEmpty(it.latestVersion)) {
                Constant.HaveNewVersion=AppUtil.getVersionName(requireContext())
            }

            initView()
            view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        },{
            if (this.view == null) return@getNewVersion
            Constant.HaveNewVersion = AppUtil.getVersionName(requireContext())
            // initView runs right after and rewrites this label from HaveNewVersion, which now
            // holds the same installed version.
            view.findViewById<TextView>(R.id.tv_version_code).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_version_code).text =
                "V" + AppUtil.getVersionName(requireContext())

            initView()
        })

        // Only pull-down refresh is allowed; load-more is turned off.
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setEnableLoadMore(false)
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener {//刷新
                DataManager().getNewVersion({
                    if (this.view == null) return@getNewVersion
                    // As on the first load, an empty latestVersion falls back to the installed
                    // version.
                    Constant.HaveNewVersion=it.latestVersion
                    if (TextUtils.isEmpty(it.latestVersion)) {
                        Constant.HaveNewVersion=AppUtil.getVersionName(requireContext())
                    }
                    initView()
                    view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                },{
                    if (this.view == null) return@getNewVersion
                    // Unlike the initial load, the failure path here also ends the refresh
                    // animation, so the spinner does not stay visible.
                    view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()

                    Constant.HaveNewVersion = AppUtil.getVersionName(requireContext())
                    view.findViewById<TextView>(R.id.tv_version_code).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_version_code).text =
                        "V" + AppUtil.getVersionName(requireContext())

                    initView()
                })
            }
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The labels are rebuilt only when the fragment becomes shown; hiding it changes nothing.
        if (!hidden) {
            initView()
        }

    }

    /**
     * Needs an attached view, because requireView throws otherwise. It reapplies all labels and
     * colors and reinstalls the switch_account and check_new_version listeners on each call,
     * replacing the earlier listeners.
     */
    fun initView() {
        if (TextUtils.isEmpty(Constant.HaveNewVersion)) {
            requireView().findViewById<TextView>(R.id.tv_version_code).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_version_code).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_version_code).text =
                "V" + Constant.HaveNewVersion
        }

        // A positive compareVersion result colors the version with color_ED0002; zero or negative
        // uses color_505E75. It compares against AppUtils.getVersionName(), while the labels use
        // AppUtil.getVersionName(requireContext()).
        if (AppUtils.compareVersion(Constant.HaveNewVersion, AppUtils.getVersionName())>0) {
            requireView().findViewById<TextView>(R.id.tv_version_code).setTextColor(resources.getColor(R.color.color_ED0002))

        } else {
            requireView().findViewById<TextView>(R.id.tv_version_code).setTextColor(resources.getColor(R.color.color_505E75))

        }

        requireView().findViewById<TextView>(R.id.tv_version).text =
            "版本号：" +  AppUtil.getVersionName(requireContext())

        requireView().findViewById<TextView>(R.id.tv_size).text =
            DataCleanManager.getTotalCacheSize(requireContext())

        // Only the exact text "0K" gets color_505E75; any other size text gets color_ED0002.
        if (TextUtils.equals(requireView().findViewById<TextView>(R.id.tv_size).text,"0K")) {
            requireView().findViewById<TextView>(R.id.tv_size).setTextColor(resources.getColor(R.color.color_505E75))
        }else{
            requireView().findViewById<TextView>(R.id.tv_size).setTextColor(resources.getColor(R.color.color_ED0002))
        }

        requireView().findViewById<TextView>(R.id.tv_phone).text =
            LoginUtils.getLoginInfo().employeeTel

        requireView().findViewById<FrameLayout>(R.id.switch_account)
            .setOnClickListener {
                // Request code 100 with extra key="my". onActivityResult re-renders on RESULT_OK
                // without checking this code.
                startActivityForResult(
                    Intent(activity, ChanceShopActivity::class.java).putExtra(
                        "key",
                        "my"
                    ), 100
                )
                // Selects the host activity's first tab right after launching the shop screen. It
                // does nothing if the host has no tab_layout or no tab 0.
                activity?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(0)?.select()
            }

        // Type 2 shows the account switch with stall and name, type 1 hides it and shows the name
        // alone; any other type leaves its visibility as it was.
        if (LoginUtils.getLoginInfo().loginType==2) {
            requireView().findViewById<FrameLayout>(R.id.switch_account).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_name).text =
                LoginUtils.getLoginInfo().merchantStall +" - "+LoginUtils.getLoginInfo().employeeName
        }else if (LoginUtils.getLoginInfo().loginType==1) {
            requireView().findViewById<FrameLayout>(R.id.switch_account).visibility=View.GONE
            requireView().findViewById<TextView>(R.id.tv_name).text =
                LoginUtils.getLoginInfo().employeeName
        } else {
            requireView().findViewById<TextView>(R.id.tv_name).text =
                LoginUtils.getLoginInfo().merchantStall +" - "+ LoginUtils.getLoginInfo().employeeName
        }

       requireView().findViewById<LinearLayout>(R.id.check_new_version)
            .setOnClickListener {
                // A new DownloadManager is built on each tap.
                DownloadManager(requireActivity()).checkNewVersion()
            }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request that returns RESULT_OK triggers a full re-render.
        if (resultCode == Activity.RESULT_OK) {
            initView()
        }
    }

    /**
     * On success, the stored login info is cleared before the activity check, so it is cleared
     * even if the fragment has detached. The app then opens LoginActivity, dismisses the popup and
     * finishes the host activity. Failures go to handleError.
     */
    fun logout() {
        DataManager().logout({
            LoginUtils.clearLoginInfo()
            // If the fragment is no longer attached, nothing is launched or finished, and the
            // popup stays as it is.
            if (activity == null) return@logout
            startActivity(Intent(activity, LoginActivity::class.java))
            pop?.dismiss()
            activity?.finish()
        }, {
            handleError(it)
        })
    }

}
