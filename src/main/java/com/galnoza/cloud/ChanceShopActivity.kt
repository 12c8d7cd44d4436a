/*
 * Lets the user pick one shop from a server-loaded list grouped by organisation, then switches the
 * logged-in account to that shop. onCreate hides the empty view, list and confirm button, shows
 * loading and requests the shop list; on success getData fills myAdapter with an optional title
 * section and a three-column grid for each group, and on failure only the empty view is shown.
 * Tapping a shop stores it in lastSelectedShop and its code in nowSelectedCode. Confirm sends that
 * code to switchMerchant, copies the returned merchant and employee fields into the stored login
 * info and opens MainActivity. initRecyclerView must run before the list loads, because getData
 * adds its sections to myAdapter.
 */
package com.galnoza.cloud

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.DefaultLayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.galnoza.cloud.adapter.ShopListAdapter
import com.galnoza.cloud.adapter.ShopTitleAdapter
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.net.ShopInfo
import com.galnoza.cloud.net.ShopListBean
import com.galnoza.cloud.utils.AppUtils
import com.galnoza.cloud.utils.LoginUtils
import com.galnoza.cloud.utils.ToastUtils
import com.galnoza.cloud.widget.CommonPageHeader
import com.galnoza.framework.common.ScreenUtil

/**
 * des：选择商铺
 */
class ChanceShopActivity : BaseActivity() {

    /**
     * Parent adapter that stacks one sub-adapter per title and per shop grid; it stays null until
     * initRecyclerView runs.
     */
    private var myAdapter: DelegateAdapter? = null

    /**
     * Groups from the last successful load, replaced on each getData call.
     */
    private var data = ArrayList<ShopListBean>()

    /**
     * The shop currently marked selected, kept so its flag can be cleared when another shop is
     * tapped.
     */
    private var lastSelectedShop:ShopInfo?=null;
    /**
     * Code of the chosen shop; confirm does nothing while it is null or empty.
     */
    var nowSelectedCode : String? = null;
    var intentValue: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_chance_shop)

        initRecyclerView()
        findViewById<CommonPageHeader>(R.id.my_title).setRightOnClick(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // With no groups loaded, for example after a failed request, the header's right
                // button goes to the login screen before closing.
                if(data.size==0){
                    startActivity(Intent(this@ChanceShopActivity, LoginActivity::class.java))
                }
                finish()
            }
        })

        intentValue = (intent.getStringExtra("key") as String?).toString()



        showLoading()
        findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
        findViewById<TextView>(R.id.confirm).visibility = View.GONE
        // The data is requested only after the views are hidden, so the list and confirm button
        // stay hidden until getData decides whether to show them.
        DataManager().getShopList({
            hideLoading()
            getData(it)
        },{
            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
            hideLoading()
        })


        findViewById<TextView>(R.id.confirm).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Without a tapped shop the click does nothing.
                if(!TextUtils.isEmpty(nowSelectedCode)){
                    DataManager()
                        .switchMerchant(nowSelectedCode!!,{
                            // Only the merchant and employee fields are replaced; the rest of the
                            // stored login info is kept and saved again.
                            val loginBean = LoginUtils.getLoginInfo()
                            loginBean.merchantCode = it.merchantCode
                            loginBean.merchantName = it.merchantName
                            loginBean.merchantStall = it.merchantStall
                            loginBean.employeeCode = it.employeeCode
                            loginBean.employeeName = it.employeeName
                            loginBean.employeeTel = it.employeeTel
                            loginBean.loginType = it.loginType
                            LoginUtils.updateLoginInfo(loginBean)
                            AppUtils.isShowLoading = true
                            if (!TextUtils.isEmpty(intentValue) && !TextUtils.equals("null", intentValue)) {
                                startActivity(Intent(this@ChanceShopActivity, MainActivity::class.java))
                                finish()
                            } else {
                                startActivity(Intent(this@ChanceShopActivity, MainActivity::class.java))
                                finish()
                            }
                        },{
                            ToastUtils.showShortToast(it.message)
                        })
                }
            }
        })

        findViewById<TextView>(R.id.bt_exit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                LoginUtils.clearLoginInfo()
                startActivity(Intent(this@ChanceShopActivity, LoginActivity::class.java))
                finish()
            }
        })
    }

    private fun initRecyclerView() {
        val layoutManager = VirtualLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager

        val recycledViewPool = RecyclerView.RecycledViewPool()
        findViewById<RecyclerView>(R.id.recycler_view).setRecycledViewPool(recycledViewPool)
        // Up to 20 recycled views of view type 1 are kept in this pool.
        recycledViewPool.setMaxRecycledViews(1, 20)
        myAdapter = DelegateAdapter(layoutManager, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = myAdapter
    }

    private fun getData(dataList: ArrayList<ShopListBean>) {
        data.clear()
        data.addAll(dataList)
        // A non-empty result shows the list and confirm button; an empty one shows only the
        // no-data view.
        if (dataList.size != 0) {
            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.confirm).visibility = View.VISIBLE

        } else {
            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            findViewById<TextView>(R.id.confirm).visibility = View.GONE

        }
        for (datum in dataList) {
            // Groups without an orgname get no title row, so their grid follows the previous
            // section directly.
            if(!TextUtils.isEmpty(datum.orgname)){
                val titleAdapter: ShopTitleAdapter =
                    ShopTitleAdapter(this, DefaultLayoutHelper(), datum.orgname!!)
                myAdapter?.addAdapter(titleAdapter)
            }

            // Three columns with a 12dp gap each way, and one cell per shop in the group; for
            // example, 7 shops fill rows of 3, 3 and 1.
            val gridHelper: GridLayoutHelper =
                GridLayoutHelper(3, datum.merchantDTOList.size, ScreenUtil.dp2px(12f), ScreenUtil.dp2px(12f))
            // The last row is not stretched, so a lone shop keeps the width of a single column.
            gridHelper.setAutoExpand(false)
            val shopAdapter = ShopListAdapter(this, gridHelper, datum)


            // Single selection: mark the tapped shop and clear the previous one
            shopAdapter.setOnItemOnclick { item: ShopInfo ->
                // The previous shop is cleared first, then the tapped one is marked, so only one
                // shop stays selected across all groups, also when the same shop is tapped again.
                lastSelectedShop?.isSelected = false
                item.isSelected = true
                lastSelectedShop = item

                nowSelectedCode = item.code
                // Notifies the whole parent adapter because the cleared shop and the newly marked
                // one may sit in different grid sections.
                myAdapter?.notifyDataSetChanged()


                if(!TextUtils.isEmpty(nowSelectedCode)){
                    findViewById<TextView>(R.id.confirm).isEnabled = true
                }
            }

            myAdapter?.addAdapter(shopAdapter)
        }
        // One refresh after every section has been added draws the full list.
        myAdapter?.notifyDataSetChanged()
    }
}
