/*
 * Shows a home dashboard with three tabs of sales figures, stock figures that do not depend on the
 * tab, a grouped shortcut menu and a smart to-do grid, all loaded through DataManager. Loading
 * starts in initData, which asks for the menu list, which getData turns into grid sections, and
 * for the home data, which getHomeData stores in homeBean before rebuilding the to-do grid and
 * calling switchTab. switchTab sets tabIndex and calls changeTabData, which fills the figure views
 * from the homeBean model chosen by that index. tabIndex is saved in SharedPreferences under
 * "tabIndex" before each jump to another screen and when the screen turns off. It is read back and
 * re-selected with a short delayed tab click on resume, when the fragment is shown again and when
 * the user unlocks the device. initView must run before getData, because it creates the
 * DelegateAdapter that the menu sections are added to.
 */
package com.galnoza.cloud.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.DefaultLayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.google.android.material.tabs.TabLayout
import com.galnoza.cloud.AppShareActivity
import com.galnoza.cloud.ChangePriceNewActivity
import com.galnoza.cloud.ConfigImageActivity
import com.galnoza.cloud.LoginActivity
import com.galnoza.cloud.R
import com.galnoza.cloud.WebViewActivity
import com.galnoza.cloud.adapter.HomeAiListAdapter
import com.galnoza.cloud.adapter.HomeListAdapter
import com.galnoza.cloud.adapter.HomeListTitleAdapter
import com.galnoza.cloud.net.AiHomeItem
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.net.HomeBean
import com.galnoza.cloud.net.HomeItemBean
import com.galnoza.cloud.net.HomeList
import com.galnoza.cloud.popup.HomeTopPop
import com.galnoza.cloud.utils.AppUtils
import com.galnoza.cloud.utils.LoginUtils
import com.galnoza.cloud.utils.ScreenObserver
import com.galnoza.cloud.utils.ToastUtils
import com.galnoza.framework.common.SPUtil
import com.galnoza.framework.common.ScreenUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Implements ScreenObserver.ScreenStateListener so that the selected tab survives the screen
 * turning off and the device being unlocked.
 */
class HomeFragment : BaseFragment(), ScreenObserver.ScreenStateListener {


    /**
     * DelegateAdapter for the home_rv menu list, created in initView; it stays null while the user
     * is logged out, so getData then adds nothing.
     */
    private var myAdapter: DelegateAdapter? = null
    /**
     * DelegateAdapter for the home_rv_ai to-do grid, replaced with a new one on each call to
     * setAiAdapter.
     */
    private var aiAdapter: DelegateAdapter? = null

    /**
     * Holds the last menu list given to getData; it is cleared and refilled on each call.
     */
    private var data = arrayListOf<HomeList>()
    /**
     * Selected figure tab: 1 reads todaySaleHomeTopModel, 2 todayPostHomeTopModel and 3
     * monthPostHomeTopModel from homeBean.
     */
    private var tabIndex = 1

    /**
     * Stays null until the first home data response arrives; until then every figure click shows
     * the error toast and changeTabData returns without changing anything.
     */
    private var homeBean: HomeBean? = null

    /**
     * Created in onViewCreated and stopped in onDestroyView, so screen callbacks only arrive while
     * the view exists.
     */
    private var screenObserver: ScreenObserver? = null

    companion object{
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes the class's simple name to accessRecord with empty success and failure callbacks,
        // so its result is ignored.
        DataManager().accessRecord(this.javaClass.simpleName,{},{})
        // Clears the isFromLogin flag that the fragment inherits.
        isFromLogin = false
        // Resets the stored tab to 1 whenever the fragment is created, so a new instance starts on
        // the first tab rather than on a value left by an earlier one.
        SPUtil.setSPData(requireContext(), "tabIndex",1)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The share icon opens a popup aligned to the bottom of its background, with two entries
        // that both open AppShareActivity and differ only in the title extra.
        requireView().findViewById<ImageView>(R.id.im_share).setOnClickListener {

            val pop=HomeTopPop(requireContext())
            pop.setBackgroundColor(Color.TRANSPARENT)
            pop.setAlignBackground(true)
            pop.setAlignBackgroundGravity(Gravity.BOTTOM)
            pop.contentView.findViewById<LinearLayout>(R.id.xcx).setOnClickListener {
                pop.dismiss()
                // Saves the tab before leaving, so that onResume selects it again when the user
                // comes back.
                SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
                startActivity(Intent(activity as Context, AppShareActivity::class.java).putExtra("title","小程序推广码"))
            }
            pop.contentView.findViewById<LinearLayout>(R.id.app).setOnClickListener {
                pop.dismiss()
                SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
                startActivity(Intent(activity as Context, AppShareActivity::class.java).putExtra("title","APP推广码"))
            }
            pop.setOverlayStatusbar(false)
            pop.showPopupWindow(it)
        }

        // Logged-out users are sent to LoginActivity and initView and initData are skipped.
        // myAdapter then stays null and the tab views get no listeners, but the click listeners
        // below are still attached.
        if (!LoginUtils.isLogin()) {
            SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
            startActivity(Intent(activity as Context, LoginActivity::class.java))
        }else{
            initView()
            initData(-1)
        }

        requireView().findViewById<ImageView>(R.id.im_head).setOnClickListener {
            // Selects the third tab (index 2, mine) of the host activity's TabLayout, if present.
            activity?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(2)?.select()
        }

        requireView().findViewById<TextView>(R.id.tv_user_name).setOnClickListener {
            activity?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(2)?.select()
        }
        // 今日销售额-昨日销售额
        requireView().findViewById<LinearLayout>(R.id.ll_tv_sales).setOnClickListener {
            if (AppUtils.isFastClick()) {
                return@setOnClickListener
            }
            var newBean: HomeItemBean? = null
            // The figure set follows the selected tab: 1 todaySaleHomeTopModel, 2
            // todayPostHomeTopModel, 3 monthPostHomeTopModel. Any other index, or no home data
            // yet, leaves newBean null and shows the toast.
            if (tabIndex == 1) {
                newBean = homeBean?.todaySaleHomeTopModel
            } else if (tabIndex == 2) {
                newBean = homeBean?.todayPostHomeTopModel
            } else if (tabIndex == 3) {
                newBean = homeBean?.monthPostHomeTopModel
            }
            if (newBean != null) {
                // A null or empty saleAmountUrl gets the same toast as missing data, and no screen
                // is opened.
                if (TextUtils.isEmpty(newBean.saleAmountUrl)) {
                    ToastUtils.showShortToast("服务器异常，跳转地址为空")
                    return@setOnClickListener
                }
                // Storing the tab before startActivity lets onResume restore it when the web page
                // is closed.
                SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
                val intent = Intent(requireActivity(), WebViewActivity::class.java)
                intent.putExtra("url", newBean.saleAmountUrl)
                startActivity(intent)
            } else {
                ToastUtils.showShortToast("服务器异常，跳转地址为空")
            }
        }

        // 今日毛利-昨日毛利
        requireView().findViewById<LinearLayout>(R.id.ll_tv_maoli).setOnClickListener {
            if (AppUtils.isFastClick()) {
                return@setOnClickListener
            }
            var newBean: HomeItemBean? = null
            if (tabIndex == 1) {
                newBean = homeBean?.todaySaleHomeTopModel
            } else if (tabIndex == 2) {
                newBean = homeBean?.todayPostHomeTopModel
            } else if (tabIndex == 3) {
                newBean = homeBean?.monthPostHomeTopModel
            }
            if (newBean != null) {
                if (TextUtils.isEmpty(newBean.profitUrl)) {
                    ToastUtils.showShortToast("服务器异常，跳转地址为空")
                    return@setOnClickListener
                }
                SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
                val intent = Intent(requireActivity(), WebViewActivity::class.java)
                intent.putExtra("url", newBean.profitUrl)
                startActivity(intent)
            } else {
                ToastUtils.showShortToast("服务器异常，跳转地址为空")
            }
        }
        // 今日毛利率-昨日毛利率
        requireView().findViewById<LinearLayout>(R.id.ll_tv_maoli_rate).setOnClickListener {
            if (AppUtils.isFastClick()) {
                return@setOnClickListener
            }
            var newBean: HomeItemBean? = null
            if (tabIndex == 1) {
                newBean = homeBean?.todaySaleHomeTopModel
            } else if (tabIndex == 2) {
                newBean = homeBean?.todayPostHomeTopModel
            } else if (tabIndex == 3) {
                newBean = homeBean?.monthPostHomeTopModel
            }
            if (newBean != null) {
                if (TextUtils.isEmpty(newBean.profitRateUrl)) {
                    ToastUtils.showShortToast("服务器异常，跳转地址为空")
                    return@setOnClickListener
                }
                SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
                val intent = Intent(requireActivity(), WebViewActivity::class.java)
                intent.putExtra("url", newBean.profitRateUrl)
                startActivity(intent)
            } else {
                ToastUtils.showShortToast("服务器异常，跳转地址为空")
            }
        }
        // 今日订单数-昨日订单数
        requireView().findViewById<LinearLayout>(R.id.ll_tv_orders).setOnClickListener {
            if (AppUtils.isFastClick()) {
                return@setOnClickListener
            }
            var newBean: HomeItemBean? = null
            if (tabIndex == 1) {
                newBean = homeBean?.todaySaleHomeTopModel
            } else if (tabIndex == 2) {
                newBean = homeBean?.todayPostHomeTopModel
            } else if (tabIndex == 3) {
                newBean = homeBean?.monthPostHomeTopModel
            }
            if (newBean != null) {
                if (TextUtils.isEmpty(newBean.orderNumUrl)) {
                    ToastUtils.showShortToast("服务器异常，跳转地址为空")
                    return@setOnClickListener
                }
                SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
                val intent = Intent(requireActivity(), WebViewActivity::class.java)
                intent.putExtra("url", newBean.orderNumUrl)
                startActivity(intent)
            } else {
                ToastUtils.showShortToast("服务器异常，跳转地址为空")
            }
        }
        //客单价-昨日客单价
        requireView().findViewById<LinearLayout>(R.id.ll_tv_kedanjia).setOnClickListener {
            if (AppUtils.isFastClick()) {
                return@setOnClickListener
            }
            var newBean: HomeItemBean? = null
            if (tabIndex == 1) {
                newBean = homeBean?.todaySaleHomeTopModel
            } else if (tabIndex == 2) {
                newBean = homeBean?.todayPostHomeTopModel
            } else if (tabIndex == 3) {
                newBean = homeBean?.monthPostHomeTopModel
            }
            if (newBean != null) {
                if (TextUtils.isEmpty(newBean.customerUnitPriceUrl)) {
                    ToastUtils.showShortToast("服务器异常，跳转地址为空")
                    return@setOnClickListener
                }
                SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
                val intent = Intent(requireActivity(), WebViewActivity::class.java)
                intent.putExtra("url", newBean.customerUnitPriceUrl)
                startActivity(intent)
            } else {
                ToastUtils.showShortToast("服务器异常，跳转地址为空")
            }
        }
        //今日新增会员-本月新增会员
        requireView().findViewById<LinearLayout>(R.id.ll_tv_newadd).setOnClickListener {
            // On tab 1 this click returns before any check and shows no toast. changeTabData also
            // hides tv_newadd and tv_add_num on that tab, so only tabs 2 and 3 go on to open
            // customerNewNumUrl.
            if (AppUtils.isFastClick()) {
                return@setOnClickListener
            }
            var newBean: HomeItemBean? = null
            if (tabIndex == 1) {
                homeBean?.todaySaleHomeTopModel
                return@setOnClickListener
            } else if (tabIndex == 2) {
                newBean = homeBean?.todayPostHomeTopModel
            } else if (tabIndex == 3) {
                newBean = homeBean?.monthPostHomeTopModel
            }
            if (newBean != null) {
                if (TextUtils.isEmpty(newBean.customerNewNumUrl)) {
                    ToastUtils.showShortToast("服务器异常，跳转地址为空")
                    return@setOnClickListener
                }
                SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
                val intent = Intent(requireActivity(), WebViewActivity::class.java)
                intent.putExtra("url", newBean.customerNewNumUrl)
                startActivity(intent)
            } else {
                ToastUtils.showShortToast("服务器异常，跳转地址为空")
            }
        }
        // 即将滞销成数
        requireView().findViewById<LinearLayout>(R.id.ll_tv_num1).setOnClickListener {
            if (AppUtils.isFastClick()) {
                return@setOnClickListener
            }
            if (homeBean!=null){
                if (TextUtils.isEmpty(homeBean!!.unsalableSoonNumUrl)){
                    ToastUtils.showShortToast("服务器异常，跳转地址为空")
                    return@setOnClickListener
                }
                SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
                val intent = Intent(requireActivity(), WebViewActivity::class.java)
                intent.putExtra("url", homeBean!!.unsalableSoonNumUrl)
                startActivity(intent)
            } else {
                ToastUtils.showShortToast("服务器异常，跳转地址为空")
            }
        }

        // 即将滞销公斤
        requireView().findViewById<LinearLayout>(R.id.ll_tv_num2).setOnClickListener {
            if (AppUtils.isFastClick()) {
                return@setOnClickListener
            }
            if (homeBean!=null){
                if (TextUtils.isEmpty(homeBean!!.unsalableSoonWeightUrl)){
                    ToastUtils.showShortToast("服务器异常，跳转地址为空")
                    return@setOnClickListener
                }
                SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
                val intent = Intent(requireActivity(), WebViewActivity::class.java)
                intent.putExtra("url", homeBean!!.unsalableSoonWeightUrl)
                startActivity(intent)
            } else {
                ToastUtils.showShortToast("服务器异常，跳转地址为空")
            }
        }
        // 已滞销成数
        requireView().findViewById<LinearLayout>(R.id.ll_tv_num3).setOnClickListener {
            if (AppUtils.isFastClick()) {
                return@setOnClickListener
            }
            if (homeBean!=null){
                if (TextUtils.isEmpty(homeBean!!.unsalableAlreadyNumUrl)){
                    ToastUtils.showShortToast("服务器异常，跳转地址为空")
                    return@setOnClickListener
                }
                SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
                val intent = Intent(requireActivity(), WebViewActivity::class.java)
                intent.putExtra("url", homeBean!!.unsalableAlreadyNumUrl)
                startActivity(intent)
            } else {
                ToastUtils.showShortToast("服务器异常，跳转地址为空")
            }
        }
        // 已滞销公斤
        requireView().findViewById<LinearLayout>(R.id.ll_tv_num4).setOnClickListener {
            if (AppUtils.isFastClick()) {
                return@setOnClickListener
            }
            if (homeBean!=null){
                if (TextUtils.isEmpty(homeBean!!.unsalableAlreadyWeightUrl)){
                    ToastUtils.showShortToast("服务器异常，跳转地址为空")
                    return@setOnClickListener
                }
                SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
                val intent = Intent(requireActivity(), WebViewActivity::class.java)
                intent.putExtra("url", homeBean!!.unsalableAlreadyWeightUrl)
                startActivity(intent)
            } else {
                ToastUtils.showShortToast("服务器异常，跳转地址为空")
            }
        }

        // Registers this fragment for screen off and user-present callbacks, which save and
        // restore the tab, until its view is destroyed.
        screenObserver = ScreenObserver(requireContext())
        screenObserver?.startObserver(this)
    }

    /**
     * Stopping the observer here matches its start in onViewCreated. Callbacks after this point
     * would reach requireView, which throws once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        screenObserver?.stopObserver()
    }

    //监听锁屏

    override fun onScreenOn() {

    }

    /**
     * Saves the current tab when the screen goes off; onUserPresent reads it back after unlock.
     */
    override fun onScreenOff() {
        SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
    }

    /**
     * The saved index is read before the tab1 click, because that click's listener writes 1 to the
     * stored value.
     */
    override fun onUserPresent() {
        val index = SPUtil.getSPData(requireContext(), "tabIndex",1)
        // Shows tab 1 at once. The delayed block below then clicks the saved tab. For example,
        // with 3 saved: tab1 stores 1 and shows tab 1, then tab3 stores 3 again and switchTab(3)
        // runs twice.
        requireView().findViewById<TextView>(R.id.tab1).performClick()
        // A zero delay on the io scheduler followed by observeOn the main thread still moves the
        // block out of the current call, so it runs after the tab1 click has finished. The error
        // and completion handlers are empty.
        Observable.just("").delay(0, TimeUnit.MILLISECONDS , Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe({
            tabIndex = index
            if (tabIndex == 1) {
                requireView().findViewById<TextView>(R.id.tab1).performClick()
            }else if (tabIndex == 2) {
                requireView().findViewById<TextView>(R.id.tab2).performClick()
            }else{
                // Any saved value other than 1 or 2 selects tab 3.
                requireView().findViewById<TextView>(R.id.tab3).performClick()
            }
            switchTab(tabIndex)
        },{},{})
    }




    override fun onResume() {
        super.onResume()
        // While AppUtils.isShowLoading is set, the whole screen reloads on tab 1. initView runs
        // again and makes a new DelegateAdapter for home_rv, and both requests are sent again.
        // After 1400 ms the flag is cleared and the loading view hidden, so the next resume takes
        // the restore path below.
        if (AppUtils.isShowLoading){
            tabIndex =1
            showLoading()
            initView()
            initData(tabIndex)
            Observable.just("").delay(1400, TimeUnit.MILLISECONDS , Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe({
                AppUtils.isShowLoading =false
                hideLoading()
            },{},{})
        }else{
            // Tab 1 is shown first, then tabIndex is read from storage. The 10 ms delayed block
            // clicks the stored tab on the main thread, which writes the value back and switches
            // to it. Without the login listeners from initView, the click does nothing and only
            // switchTab runs.
            switchTab(1)
            tabIndex = SPUtil.getSPData(requireContext(), "tabIndex",1)
            Observable.just("").delay(10, TimeUnit.MILLISECONDS , Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe({
                if (tabIndex == 1) {
                    requireView().findViewById<TextView>(R.id.tab1).performClick()
                }else if (tabIndex == 2) {
                    requireView().findViewById<TextView>(R.id.tab2).performClick()
                }else{
                    requireView().findViewById<TextView>(R.id.tab3).performClick()
                }
                switchTab(tabIndex)
            },{},{})
        }
    }

    /**
     * Runs the same restore as onResume when a hidden fragment is shown again. A hide gives hidden
     * true and changes nothing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){
            switchTab(1)
            tabIndex = SPUtil.getSPData(requireContext(), "tabIndex",1)
            Observable.just("").delay(10, TimeUnit.MILLISECONDS , Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe({
                if (tabIndex == 1) {
                    requireView().findViewById<TextView>(R.id.tab1).performClick()
                }else if (tabIndex == 2) {
                    requireView().findViewById<TextView>(R.id.tab2).performClick()
                }else{
                    requireView().findViewById<TextView>(R.id.tab3).performClick()
                }
                switchTab(tabIndex)
            },{},{})
        }

    }


    /**
     * A positive index is kept and anything else becomes 1. For example, onViewCreated passes -1,
     * which gives tab 1, and onResume passes 1. tabIndex is set before the home request is sent,
     * so its success callback applies this tab through switchTab.
     */
    private fun initData(index:Int) {
        // The menu list and the home data are requested separately; each callback updates only its
        // own part of the screen.
        DataManager().getListData("homeMenuList",onSuccess = {
            getData(it)
        },onFailure = {
            handleError(it)
        })
        if (index>0){
            tabIndex = index
        }else{
            tabIndex =1
        }
        // Passes 0 as the time argument to DataManager.getHomeData.
        getHomeData(0,false)
    }

    /**
     * The refresh indicator is finished on both success and failure, while the view is there.
     */
    private fun getHomeData(time:Int,refresh:Boolean){
        // homeBean is stored even when the view is gone, so a later switchTab or figure click uses
        // the new data. Only the view updates are skipped.
        DataManager().getHomeData(time,onSuccess = {
            homeBean = it
            if (view == null) return@getHomeData
            setAiAdapter(homeBean!!.unsalableConfigList)
            switchTab(tabIndex)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        },onFailure = {
            handleError(it)
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        })
    }

    /**
     * Returns at once while homeBean is null. Tab indicators are set separately in switchTab, so
     * they can change before any figures are shown.
     */
    private fun changeTabData(index:Int){
        if (homeBean==null){
            return
        }
        var homeItemBean: HomeItemBean? = null
        // The label is reset to 订单数 on every call and changed only for tab 3, so moving from tab 3
        // to another tab restores it.
        requireView().findViewById<TextView>(R.id.tv_change_order).text ="订单数"
        if (index==1){
            homeItemBean = homeBean!!.todaySaleHomeTopModel
            // The new-member count is hidden on tab 1 and shown on tabs 2 and 3. An index outside
            // 1 to 3 leaves the visibility as it was and homeItemBean null.
            requireView().findViewById<TextView>(R.id.tv_newadd).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_add_num).visibility = View.INVISIBLE
        }else if (index == 2){
            homeItemBean = homeBean!!.todayPostHomeTopModel
            requireView().findViewById<TextView>(R.id.tv_newadd).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_add_num).visibility = View.VISIBLE
        }else if (index == 3){
            homeItemBean = homeBean!!.monthPostHomeTopModel
            requireView().findViewById<TextView>(R.id.tv_change_order).text ="完成率"
            requireView().findViewById<TextView>(R.id.tv_newadd).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_add_num).visibility = View.VISIBLE
        }

        // The four stock figures are filled from homeBean whatever the index, even when no tab
        // model is chosen.
        requireView().findViewById<TextView>(R.id.tv_num1).text = AppUtils.formatFloat(homeBean!!.unsalableSoonNum)
        requireView().findViewById<TextView>(R.id.tv_num2).text = AppUtils.formatFloat(homeBean!!.unsalableSoonWeight)
        requireView().findViewById<TextView>(R.id.tv_num3).text = AppUtils.formatFloat(homeBean!!.unsalableAlreadyNum)
        requireView().findViewById<TextView>(R.id.tv_num4).text = AppUtils.formatFloat(homeBean!!.unsalableAlreadyWeight)
        if (homeItemBean!=null){
            requireView().findViewById<TextView>(R.id.tv_sales).text = AppUtils.formatFloat(homeItemBean.saleAmount)
            requireView().findViewById<TextView>(R.id.tv_maoli).text = AppUtils.formatFloat(homeItemBean.profit)
            requireView().findViewById<TextView>(R.id.tv_kedanjia).text = AppUtils.formatFloat(homeItemBean.orderUnitPrice)
            // customerNewNum!! throws when the count is null, and the catch shows "--" instead.
            try {
                requireView().findViewById<TextView>(R.id.tv_newadd).text = AppUtils.formatInt(homeItemBean.customerNewNum!!)
            }catch (e:Exception){
                requireView().findViewById<TextView>(R.id.tv_newadd).text = "--"
            }
            // Tab 3 shows the order field through formatString and the other tabs through
            // formatStringInt; on tab 3 the same field sits under the 完成率 label.
            requireView().findViewById<TextView>(R.id.tv_orders).text = if (index == 3){
                AppUtils.formatString(homeItemBean.orderNum)
            }else{
                AppUtils.formatStringInt(homeItemBean.orderNum)
            }

            requireView().findViewById<TextView>(R.id.tv_maoli_rate).text = AppUtils.formatString(homeItemBean.profitRateText)
        }else{
            requireView().findViewById<TextView>(R.id.tv_sales).text = "--"
            requireView().findViewById<TextView>(R.id.tv_maoli).text = "--"
            requireView().findViewById<TextView>(R.id.tv_kedanjia).text = "--"
            try {
                requireView().findViewById<TextView>(R.id.tv_newadd).text = "--"
            }catch (e:Exception){
                requireView().findViewById<TextView>(R.id.tv_newadd).text = "--"
            }

            requireView().findViewById<TextView>(R.id.tv_orders).text = "--"
            requireView().findViewById<TextView>(R.id.tv_maoli_rate).text = "--"
        }
    }

    /**
     * Rebuilds the to-do grid from scratch each time home data arrives: a new layout manager, view
     * pool and DelegateAdapter replace the old ones, so nothing from an earlier response is kept.
     */
    private fun setAiAdapter(list:ArrayList<AiHomeItem>){

        val layoutManager = VirtualLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.home_rv_ai).layoutManager = layoutManager
        val viewPool = RecyclerView.RecycledViewPool()
        requireView().findViewById<RecyclerView>(R.id.home_rv_ai).setRecycledViewPool(viewPool)
        // Keeps up to 20 recycled views of view type 3 in this pool.
        viewPool.setMaxRecycledViews(3, 20)
        // false is passed as the DelegateAdapter's second argument.
        aiAdapter = DelegateAdapter(layoutManager, false)
        requireView().findViewById<RecyclerView>(R.id.home_rv_ai).adapter = aiAdapter
        aiAdapter?.clear()
        // The title section draws the top rounded background and the grid section draws the bottom
        // one, so together they look like one card.
        val title = DefaultLayoutHelper()

        val header = HomeListTitleAdapter(requireContext(), title,"智能待办")
        title.setLayoutViewBindListener { layoutView, viewType ->
            layoutView.background = resources.getDrawable(R.drawable.bg_top_white_corner)
        }
        aiAdapter?.addAdapter(header)
        // Four columns with list.size items. With auto expand off, a short last row is not
        // stretched: for example, 6 items give a row of 4 and a row of 2 that keep the normal item
        // width.
        val gridHelper = GridLayoutHelper(4, list.size)
        gridHelper.setAutoExpand(false)
        gridHelper.setMarginBottom(ScreenUtil.dp2px(12F))
        val listAdapter = HomeAiListAdapter(requireContext(),gridHelper,list)
        gridHelper.setLayoutViewBindListener { layoutView, viewType ->
            layoutView.background = resources.getDrawable(R.drawable.bg_bottom_white_corner)
        }
        // Items with an empty url do nothing and show no toast. Unlike menu items, these clicks do
        // not save tabIndex before opening the web view.
        listAdapter.setOnItemOnclick {
            if (AppUtils.isFastClick()) {
                return@setOnItemOnclick
            }
            if (!TextUtils.isEmpty(it.url)) {
                val intent = Intent(activity as Context, WebViewActivity::class.java)
                intent.putExtra("url", it.url)
                startActivity(intent)
            }
        }
        aiAdapter?.addAdapter(listAdapter)
    }

    /**
     * Replaces the whole menu. Until initView has created the DelegateAdapter the field is null,
     * so the safe calls add nothing; an answer that comes after the view is gone is dropped.
     */
    fun getData(list: ArrayList<HomeList>) {
        // The list is copied into data before myAdapter is cleared, so the sections always match
        // the newest response.
        if (view == null) return
        data.clear()
        data.addAll(list)
        myAdapter?.clear()
        for (groupList in data) {
            // An empty group gets no section; the later groups are still added.
            if (groupList.groupList.size == 0)continue
            // 创建常规LayoutHelper
            val title = DefaultLayoutHelper()

            // groupTypeName!! throws when a group has items but no type name.
            val header = HomeListTitleAdapter(requireContext(), title,groupList.groupTypeName!!)
            title.setLayoutViewBindListener { layoutView, viewType ->
                layoutView.background = resources.getDrawable(R.drawable.bg_top_white_corner)
            }
            myAdapter?.addAdapter(header)
            // Four columns per section with one cell per item. The bottom margin separates this
            // card from the next section's title.
            val gridHelper = GridLayoutHelper(4, groupList.groupList.size)
            gridHelper.setAutoExpand(false)
            gridHelper.setMarginBottom(ScreenUtil.dp2px(12F))
            // This local myAdapter shadows the field, so the line that adds the section uses
            // this.myAdapter to reach the DelegateAdapter.
            val myAdapter = HomeListAdapter(requireContext(),gridHelper,groupList.groupList)
            gridHelper.setLayoutViewBindListener { layoutView, viewType ->
                layoutView.background = resources.getDrawable(R.drawable.bg_bottom_white_corner)
            }
            myAdapter.setOnItemOnclick {
                if (AppUtils.isFastClick()) {
                    return@setOnItemOnclick
                }
                // The tab is saved for every menu click, even when no branch below matches and
                // nothing opens.
                SPUtil.setSPData(requireContext(), "tabIndex",tabIndex)
                // An urlTypeName of "H5" opens url in the web view. Otherwise url is compared with
                // screen names, and "ChangePriceActivity" opens ChangePriceNewActivity. Any other
                // url is ignored.
                if (TextUtils.equals("H5", it.urlTypeName)) {
                    val intent = Intent(activity as Context, WebViewActivity::class.java)
                    intent.putExtra("url", it.url)
                    startActivity(intent)
                } else if (TextUtils.equals("ConfigImageActivity", it.url)) {
                    startActivity(Intent(activity as Context, ConfigImageActivity::class.java))
                } else if (TextUtils.equals("ChangePriceActivity", it.url)) {
                    startActivity(Intent(activity as Context, ChangePriceNewActivity::class.java))
                } else if (TextUtils.equals("AppShareActivity", it.url)) {
                    startActivity(Intent(activity as Context, AppShareActivity::class.java))
                }
            }
            this.myAdapter?.addAdapter(myAdapter)
        }
        // Notifies the DelegateAdapter once, after all sections for the new list have been added.
        myAdapter?.notifyDataSetChanged()
    }

    /**
     * Needs a logged-in user, because it reads merchantStall and employeeName from
     * LoginUtils.getLoginInfo(). It must run before getData can fill the menu, because it creates
     * myAdapter.
     */
    private fun initView() {


        requireView().findViewById<TextView>(R.id.tv_user_name).text =
            LoginUtils.getLoginInfo().merchantStall + " - " + LoginUtils.getLoginInfo().employeeName
        // 创建VirtualLayoutManager对象
        val layoutManager = VirtualLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.home_rv).layoutManager = layoutManager
        val viewPool = RecyclerView.RecycledViewPool()
        requireView().findViewById<RecyclerView>(R.id.home_rv).setRecycledViewPool(viewPool)
        // Same pool limit as the to-do grid: up to 20 recycled views of view type 3.
        viewPool.setMaxRecycledViews(3, 20)
        myAdapter = DelegateAdapter(layoutManager, false)
        requireView().findViewById<RecyclerView>(R.id.home_rv).adapter = myAdapter

        // Each tab view stores its own index before switching, so the stored value always matches
        // the tab shown after a click.
        requireView().findViewById<TextView>(R.id.tab2).setOnClickListener {
            SPUtil.setSPData(requireContext(), "tabIndex",2)
            switchTab(2)
        }
        requireView().findViewById<TextView>(R.id.tab1).setOnClickListener {
            SPUtil.setSPData(requireContext(), "tabIndex",1)
            switchTab(1)
        }

        requireView().findViewById<TextView>(R.id.tab3).setOnClickListener {
            SPUtil.setSPData(requireContext(), "tabIndex",3)
            switchTab(3)
        }
        // Clicking the current tab stores tabIndex and runs switchTab. If homeBean is still null,
        // only the indicators change until getHomeData applies the figures.
        if (tabIndex == 1) {
            requireView().findViewById<TextView>(R.id.tab1).performClick()
        }else if (tabIndex == 2) {
            requireView().findViewById<TextView>(R.id.tab2).performClick()
        }else{
            requireView().findViewById<TextView>(R.id.tab3).performClick()
        }


        // Load-more is turned off, so the layout only offers pull-to-refresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // The refresh indicator closes at once. The menu list and the home figures are
            // reloaded.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            getHomeData(0,true)
            DataManager().getListData("homeMenuList",onSuccess = {
                getData(it)
            },onFailure = {
                handleError(it)
            })
        }
    }

    /**
     * tabIndex is set even for an index outside 1 to 3. In that case the indicators are left as
     * they were and changeTabData shows "--" for the tab figures.
     */
    private fun switchTab(index:Int){
        tabIndex = index
        changeTabData(index)
        // Exactly one image and label pair is visible for indexes 1 to 3. The other two pairs are
        // GONE, so they take no space.
        if (index ==1){
            requireView().findViewById<ImageView>(R.id.im_tab).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_selected).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.im_tab2).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_selected2).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.im_tab3).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_selected3).visibility = View.GONE
        }else if (index ==2){
            requireView().findViewById<ImageView>(R.id.im_tab).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_selected).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.im_tab2).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_selected2).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.im_tab3).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_selected3).visibility = View.GONE
        }else if (index ==3){
            requireView().findViewById<ImageView>(R.id.im_tab).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_selected).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.im_tab2).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_selected2).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.im_tab3).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_selected3).visibility = View.VISIBLE
        }
    }

}
