/*
 * Shows a paged, searchable list of goods prices and collects the user's price edits until they
 * are submitted. Pages come from DataManager.updatePriceList into getData, which merges any
 * pending edits into the fresh items before handing the shared list to the adapter. Edits made in
 * a row arrive through the adapter callback and are stored in changeData. The update button sends
 * changeData as JSON to ChangePriceActivity. Search runs through SearchActivity. Any OK result
 * resets to page 1 and triggers a pull refresh.
 */
package com.galnoza.cloud

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.DefaultLayoutHelper
import com.google.gson.Gson
import com.galnoza.cloud.adapter.ChangePriceAdapter
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.net.GoodsPrice
import com.galnoza.cloud.utils.AppUtils
import com.galnoza.cloud.utils.Constant
import com.galnoza.cloud.utils.ToastUtils
import com.galnoza.framework.common.AppUtil
import kotlinx.android.synthetic.main.activity_change_price_new.*
import java.text.DecimalFormat

class ChangePriceNewActivity : BaseActivity() {

    /**
     * Outer vlayout adapter that hosts itemAdapter; getData notifies it as well after each load.
     */
    private var myAdapter: DelegateAdapter? = null
    private var itemAdapter: ChangePriceAdapter? = null
    /**
     * Rows currently shown; the same list object is handed to ChangePriceAdapter, so clearing or
     * appending here changes what the adapter holds.
     */
    private var data: ArrayList<GoodsPrice> = arrayListOf()
    /**
     * Goods the user has edited, at most one entry per id, kept across page loads and searches
     * until ChangePriceActivity returns OK.
     */
    private var changeData: ArrayList<GoodsPrice> = arrayListOf()
    private var keyword: String = ""
    /**
     * Last page loaded successfully; only requestData's success callback advances it, so a failed
     * load-more retries the same next page.
     */
    private var pageNum = 1
    /**
     * Passed unchanged to every updatePriceList call; nothing here changes it.
     */
    private var available = 1
    /**
     * Drops trailing zeros, e.g. 12.50 becomes "12.5", 3.0 becomes "3" and 2.456 becomes "2.46".
     */
    private var format : DecimalFormat = DecimalFormat("0.##") //最多保留两位小数

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_price_new)

        initView()
        // The search field only acts as a button that opens SearchActivity, so it must never take
        // focus or show a cursor.
        search_edit.isCursorVisible = false
        search_edit.isFocusable = false
        search_edit.isFocusableInTouchMode = false

        requestData(keyword, pageNum, available)

        change_title_bar.leftImageButton.setOnClickListener {
            finish()
        }
        search_edit.setOnClickListener {
            startActivityForResult(
                Intent(
                    this@ChangePriceNewActivity,
                    SearchActivity::class.java
                ).putExtra("keyword", search_edit.text.toString()).putExtra("type", Constant.CHANGE_PRICE),
                0
            )
        }

        layout_et.setOnClickListener {
            startActivityForResult(
                Intent(
                    this@ChangePriceNewActivity,
                    SearchActivity::class.java
                ).putExtra("keyword", search_edit.text.toString()).putExtra("type", Constant.CHANGE_PRICE),
                0
            )
        }

        update_now.isEnabled = true
        update_now.setOnClickListener {
            // An empty changeData means no row callback has fired since the last submit, so there
            // is nothing to send.
            if (changeData.size == 0) {
                ToastUtils.showShortToast("没有更新价格")
                return@setOnClickListener
            } else {
                // Request code 1 marks the submit screen; its OK result clears changeData in
                // onActivityResult.
                val goodsData = Gson().toJson(changeData)
                startActivityForResult(
                    Intent(this@ChangePriceNewActivity, ChangePriceActivity::class.java)
                        .putExtra(
                            "list",
                            goodsData
                        ), 1
                )
            }
        }
    }

    private fun getData(dataList: ArrayList<GoodsPrice>, hasNextPage: Boolean) {
        // On the last page, the footer is switched to its no-more-data state, and the refresh
        // listener turns load-more back on.
        if (!hasNextPage) change_refresh_layout.finishLoadMoreWithNoMoreData()

        // Page 1 replaces the list and any later page appends to it, so a refresh or a new search
        // starts from an empty list.
        if (pageNum == 1) {
            data.clear()
        }

        // Fresh server items would otherwise show old prices for goods already edited, so each
        // match by id copies over the pending price and the five preferential prices, along with
        // their display strings. This indexing needs at least five preferential entries per
        // matched item.
        for (changeData in dataList) {
            for (newChangeData in this.changeData) {
                if (TextUtils.equals(changeData.id, newChangeData.id)) {
                    changeData.price = newChangeData.price
                    changeData.preferentialList[0].preferentialPrice = newChangeData.preferentialList[0].preferentialPrice
                    changeData.preferentialList[1].preferentialPrice = newChangeData.preferentialList[1].preferentialPrice
                    changeData.preferentialList[2].preferentialPrice = newChangeData.preferentialList[2].preferentialPrice
                    changeData.preferentialList[3].preferentialPrice = newChangeData.preferentialList[3].preferentialPrice
                    changeData.preferentialList[4].preferentialPrice = newChangeData.preferentialList[4].preferentialPrice
                    changeData.priceNew = AppUtils.formatDouble(newChangeData.price)
                    changeData.preferentialList[0].preferentialPriceNew = AppUtils.formatDouble(newChangeData.preferentialList[0].preferentialPrice)
                    changeData.preferentialList[1].preferentialPriceNew = AppUtils.formatDouble(newChangeData.preferentialList[1].preferentialPrice)
                    changeData.preferentialList[2].preferentialPriceNew = AppUtils.formatDouble(newChangeData.preferentialList[2].preferentialPrice)
                    changeData.preferentialList[3].preferentialPriceNew = AppUtils.formatDouble(newChangeData.preferentialList[3].preferentialPrice)
                    changeData.preferentialList[4].preferentialPriceNew = AppUtils.formatDouble(newChangeData.preferentialList[4].preferentialPrice)

                }
            }
        }
        // Items are appended after merging, so the adapter never sees unmerged values.
        data.addAll(dataList)

        change_refresh_layout.finishLoadMore()
        change_refresh_layout.finishRefresh()
        hideLoading()
        itemAdapter?.setDataList(data)
        itemAdapter?.notifyDataSetChanged()
        myAdapter?.notifyDataSetChanged()

        // An empty result after a search or a refresh hides the list and shows the empty layout
        // instead.
        if (data.size == 0) {
            recycler_view.visibility = View.GONE
            layout_empty.visibility = View.VISIBLE
        } else {
            recycler_view.visibility = View.VISIBLE
            layout_empty.visibility = View.GONE
        }

        // Moves focus to the title bar after each reload, so no row holds it.
        change_title_bar.isFocusableInTouchMode = true
        change_title_bar.requestFocus()
    }

    private fun requestData(keyword: String, pageNum: Int, available: Int) {
        showLoading()
        // The page number is stored only when the request succeeds. On failure, both refresh
        // indicators are stopped so the spinner does not hang, and the error goes to handleError.
        DataManager().updatePriceList(keyword, pageNum, available, {
            this.pageNum = pageNum
            getData(it.list, it.hasNextPage)
        }, {
            change_refresh_layout.finishLoadMore()
            change_refresh_layout.finishRefresh()
            handleError(it)
        })
    }

    private fun initView() {
        //布局
        val virtualLayoutManager = VirtualLayoutManager(this)
        recycler_view.layoutManager = virtualLayoutManager

        //同一系列的View 复用
        val viewPool = RecyclerView.RecycledViewPool()
        recycler_view.setRecycledViewPool(viewPool)
        // Keeps up to 20 recycled views of view type 3 in the shared pool.
        viewPool.setMaxRecycledViews(3, 20)

        //界面添加适配器
        myAdapter = DelegateAdapter(virtualLayoutManager, false)
        recycler_view.adapter = myAdapter

        val layoutHelper = DefaultLayoutHelper()
        layoutHelper.setDividerHeight(3)
        layoutHelper.setBgColor(Color.parseColor("#FFF8F8F8"))
        itemAdapter =
            ChangePriceAdapter(
                this, layoutHelper, data, true
            )
        //添加适配器
        myAdapter?.addAdapter(itemAdapter)
        showLoading()

        // Pull-to-refresh and autoRefresh both land here; load-more is re-enabled because reaching
        // the last page disabled it.
        change_refresh_layout.setOnRefreshListener {
            pageNum = 1
            change_refresh_layout.setEnableLoadMore(true)
            requestData(keyword, pageNum, available)
        }

        change_refresh_layout.setOnLoadMoreListener {
            // The next page number is only requested here; requestData stores it once the load
            // succeeds.
            requestData(keyword, pageNum + 1, available)
        }

        change_refresh_layout.setEnableFooterFollowWhenNoMoreData(true)

        clear_text.setOnClickListener {
            // This clears the keyword, reloads the unfiltered first page and reopens the search
            // screen, whose RESULT_OK reloads again.
            keyword = ""
            pageNum = 1

            search_edit.text = Editable.Factory.getInstance().newEditable("")
            requestData(keyword, pageNum, available)

            clear_text.visibility = View.GONE
            startActivityForResult(Intent(this@ChangePriceNewActivity, SearchActivity::class.java)
                .putExtra("keyword", "").putExtra("type", Constant.CHANGE_PRICE), 0
            )

        }

        // Unlike clear_text, this only drops the filter and reloads page 1, without reopening the
        // search screen.
        reset_btn.setOnClickListener {
            keyword = ""
            pageNum = 1
            reset_btn.visibility = View.GONE
            clear_text.visibility = View.GONE
            search_edit.text = Editable.Factory.getInstance().newEditable("")

            requestData(keyword, pageNum, available)

        }

        // Receives a row's new price and five preferential prices. If that id is already tracked,
        // only the tracked entry is updated. Otherwise the row's own object is edited and added to
        // changeData, so the list and changeData then share that instance. The time field records
        // the moment of the latest edit.
        itemAdapter?.setAddOnItemOnclick { priceNew, preferentialPrice1, preferentialPrice2, preferentialPrice3
                                           , preferentialPrice4, preferentialPrice5, position ->
            AppUtil.hideKeyboard(this@ChangePriceNewActivity)
            var flag = false
            val id = data[position].id
            for (changeData in this.changeData) {
                if (changeData.id == id) {
                    flag = true
                    changeData.price = priceNew
                    changeData.preferentialList[0].preferentialPrice = preferentialPrice1
                    changeData.preferentialList[1].preferentialPrice = preferentialPrice2
                    changeData.preferentialList[2].preferentialPrice = preferentialPrice3
                    changeData.preferentialList[3].preferentialPrice = preferentialPrice4
                    changeData.preferentialList[4].preferentialPrice = preferentialPrice5
                    changeData.priceNew = format.format(priceNew)
                    changeData.preferentialList[0].preferentialPriceNew = format.format(preferentialPrice1)
                    changeData.preferentialList[1].preferentialPriceNew = format.format(preferentialPrice2)
                    changeData.preferentialList[2].preferentialPriceNew = format.format(preferentialPrice3)
                    changeData.preferentialList[3].preferentialPriceNew = format.format(preferentialPrice4)
                    changeData.preferentialList[4].preferentialPriceNew = format.format(preferentialPrice5)
                    changeData.time = System.currentTimeMillis()
                }
            }
            // First edit of this goods item: it has no entry in changeData yet.
            if (!flag) {
                val goods = data[position]
                goods.let {
                    it.price = priceNew
                    it.preferentialList[0].preferentialPrice = preferentialPrice1
                    it.preferentialList[1].preferentialPrice = preferentialPrice2
                    it.preferentialList[2].preferentialPrice = preferentialPrice3
                    it.preferentialList[3].preferentialPrice = preferentialPrice4
                    it.preferentialList[4].preferentialPrice = preferentialPrice5
                    it.priceNew = format.format(priceNew)
                    it.preferentialList[0].preferentialPriceNew = format.format(preferentialPrice1)
                    it.preferentialList[1].preferentialPriceNew = format.format(preferentialPrice2)
                    it.preferentialList[2].preferentialPriceNew = format.format(preferentialPrice3)
                    it.preferentialList[3].preferentialPriceNew = format.format(preferentialPrice4)
                    it.preferentialList[4].preferentialPriceNew = format.format(preferentialPrice5)
                    it.time = System.currentTimeMillis()
                }
                this.changeData.add(goods)
            }
        }
        // When the callback reports false, focus moves to the update button, which takes it away
        // from the row inputs.
        observeKeyboardChange(this) {
            if (!it) {
                update_now.focusable = View.FOCUSABLE
                update_now.isFocusableInTouchMode = true
                update_now.requestFocus()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results change nothing; only RESULT_OK reaches the reset and refresh below.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {
                    // Request 0 is the search screen; the trimmed keyword it returns becomes the
                    // filter, and the clear and reset buttons show only when that keyword is
                    // non-empty.
                    search_edit.text = Editable.Factory.getInstance().newEditable(data?.getStringExtra("keyword"))
                    keyword = search_edit.text.toString().trim()
                    if (TextUtils.isEmpty(keyword)) {
                        clear_text.visibility = View.GONE
                        reset_btn.visibility = View.GONE
                    } else {
                        clear_text.visibility = View.VISIBLE
                        reset_btn.visibility = View.VISIBLE
                    }
                }
                1 -> {
                    // Request 1 is the submit screen; once it succeeds, the pending edits are
                    // dropped so the reload shows server prices.
                    changeData.clear()
                }
            }
            pageNum = 1
            // This fires the refresh listener, which loads page 1 with the current keyword and
            // re-enables load-more.
            change_refresh_layout.autoRefresh()
        }
    }


}
