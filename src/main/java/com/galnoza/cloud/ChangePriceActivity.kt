/*
 * Shows goods prices passed in as JSON through the "list" intent extra, newest first, and lets the
 * user edit or remove them before sending the whole list to DataManager.updatePrice. The data list
 * is the shared state. The adapter's edit callback writes new prices into its items, the
 * long-click callback removes items from it, and getData or requestData push it, or a
 * keyword-filtered copy, into ChangePriceAdapter. Those two methods also toggle the update button
 * and the empty view. Leaving through the title bar, the back_now view or the back key all go
 * through showPop, and both exit paths set RESULT_OK.
 */
package com.galnoza.cloud

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.DefaultLayoutHelper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.galnoza.cloud.adapter.ChangePriceAdapter
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.net.GoodsPrice
import com.galnoza.cloud.popup.WarningPop
import com.galnoza.cloud.utils.AppUtils
import com.galnoza.cloud.utils.ToastUtils
import com.galnoza.framework.common.AppUtil
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

class ChangePriceActivity : BaseActivity() {
    private var myAdapter: DelegateAdapter? = null
    private var itemAdapter: ChangePriceAdapter? = null
    var warningPop: WarningPop? = null
    var data = ArrayList<GoodsPrice>()
    /**
     * While empty, requestData shows the full list; otherwise it shows only items whose
     * goodsStandardName contains it.
     */
    private var keyword = ""
    private var pageNum = 1
    private var available = 1;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_price)
        val list = intent.getStringExtra("list")
        val listType = object : TypeToken<ArrayList<GoodsPrice>>() {}.type
        data = Gson().fromJson(list, listType)
        // Copying into a new ArrayList keeps data mutable for removeAt in the long-click callback.
        // Example: times 3, 1, 2 become 3, 2, 1, and equal times keep their input order.
        data = ArrayList(data.sortedByDescending { it.time })

        // Must run after data is parsed, because initView hands data to the ChangePriceAdapter
        // constructor.
        initView()
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.setOnClickListener {
            showPop()
        }
        findViewById<TextView>(R.id.back_now).setOnClickListener {
            showPop()
        }
        // With the empty keyword this goes to getData, which sets the initial enabled state of
        // update_now and the empty view.
        requestData(keyword, pageNum, available)
        findViewById<TextView>(R.id.update_now).setOnClickListener {
            // An empty list sends no request and only shows a toast.
            if (data.size == 0) {
                ToastUtils.showShortToast("没有更新价格")
                return@setOnClickListener
            }
            // Serialising to a string and parsing it back turns the list into a Gson JsonArray,
            // the form updatePrice is called with here.
            val arrayString = Gson().toJson(data)
            val array = JsonParser().parse(arrayString).asJsonArray
            // On success the screen closes with RESULT_OK; on failure it stays open with the edits
            // kept in data.
            DataManager().updatePrice(array, {
                ToastUtils.showShortToast("修改成功")
                setResult(RESULT_OK)
                finish()
            }, {
                handleError(it)
            })

        }

        // When the keyboard hides (callback false), focus moves to update_now, taking it away from
        // the edited input.
        observeKeyboardChange(this) {
            if (!it) {
                findViewById<TextView>(R.id.update_now).isFocusable = true
                findViewById<TextView>(R.id.update_now).isFocusableInTouchMode = true
                findViewById<TextView>(R.id.update_now).requestFocus()
            }
        }
    }

    /**
     * With nothing left in data it leaves at once with no dialog. Otherwise a new WarningPop is
     * built on each call.
     */
    private fun showPop() {
        if (data.size == 0) {
            setResult(RESULT_OK)
            finish()
            return
        }
        warningPop = WarningPop(this@ChangePriceActivity)
        // Neither an outside touch nor back closes the popup, so the user must pick one of its two
        // buttons.
        warningPop?.setOutSideDismiss(false)
        warningPop?.setBackPressEnable(false)
        warningPop!!.findViewById<TextView>(R.id.cancel_button).setOnClickListener {
            warningPop?.dismiss()

        }
        // Confirming leaves with RESULT_OK without calling updatePrice, so unsent edits are
        // dropped.
        warningPop!!.findViewById<TextView>(R.id.sure_button).setOnClickListener {
            warningPop?.dismiss()
            setResult(RESULT_OK)
            finish()
        }
        warningPop?.showPopupWindow()
    }

    /**
     * Returns true for back, so its default handling never runs; back goes through showPop, and
     * only on ACTION_DOWN. Other keys get their default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                showPop()
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

    /**
     * Pushes the full data list to the item adapter and notifies both it and the DelegateAdapter.
     * An empty list disables update_now and swaps the RecyclerView for layout_empty.
     */
    private fun getData() {
        itemAdapter?.setDataList(data)
        itemAdapter?.notifyDataSetChanged()
        myAdapter?.notifyDataSetChanged()
        if (data.size == 0) {
            findViewById<TextView>(R.id.update_now).isEnabled = false
            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            findViewById<View>(R.id.layout_empty).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.update_now).isEnabled = true
            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            findViewById<View>(R.id.layout_empty).visibility = View.GONE
        }
    }

    /**
     * The filter branch builds a new list and leaves data unchanged. Matching is a case-sensitive
     * substring test: keyword "tea" matches "Green tea" but not "Tea".
     */
    private fun requestData(keyword: String, pageNum: Int, available: Int) {
        if (TextUtils.isEmpty(keyword)) {
            getData()
        } else {
            val newData = ArrayList<GoodsPrice>()
            data.iterator().forEach {
                if (it.goodsStandardName.contains(keyword)) {
                    newData.add(it)
                }
            }
            itemAdapter?.setDataList(newData)
            if (newData.size == 0) {
                findViewById<TextView>(R.id.update_now).isEnabled = false
                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                findViewById<View>(R.id.layout_empty).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.update_now).isEnabled = true
                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                findViewById<View>(R.id.layout_empty).visibility = View.GONE
            }

        }
    }

    private fun initView() {
        val virtualLayoutManager = VirtualLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = virtualLayoutManager
        val viewPool = RecyclerView.RecycledViewPool()
        findViewById<RecyclerView>(R.id.recycler_view).setRecycledViewPool(viewPool)
        // Keeps up to 20 recycled views of view type 3 in the pool shared with this RecyclerView.
        viewPool.setMaxRecycledViews(3, 20)
        myAdapter = DelegateAdapter(virtualLayoutManager, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = myAdapter

        //创建子部件委托
        val linearLayoutHelper = DefaultLayoutHelper()
        // Items are spaced 3 pixels apart over the light grey background set on the next line.
        linearLayoutHelper.setDividerHeight(3)
        linearLayoutHelper.bgColor = Color.parseColor("#FFF8F8F8")
        val adapter = ChangePriceAdapter(this, linearLayoutHelper, data, false)
        itemAdapter = adapter
        myAdapter?.addAdapter(adapter)
        // Removes the item at the reported position from data, then getData rebinds the list and
        // updates the button and empty view.
        itemAdapter?.setOnLongclick {
            data.removeAt(it)
            itemAdapter?.setDataList(data)
            getData()
        }
        // Receives the main price, five preferential prices and the item's position after the user
        // edits a row.
        itemAdapter?.setAddOnItemOnclick { price, price1, price2, price3, price4, price5, pos ->
            AppUtil.hideKeyboard(this@ChangePriceActivity)
            // Writes the edited prices back into data so the update sends them and a rebind shows
            // them. preferentialList must hold at least five entries, or this throws
            // IndexOutOfBoundsException.
            val goods = data[pos]
            goods.price = price
            goods.preferentialList[0].preferentialPrice = price1
            goods.preferentialList[1].preferentialPrice = price2
            goods.preferentialList[2].preferentialPrice = price3
            goods.preferentialList[3].preferentialPrice = price4
            goods.preferentialList[4].preferentialPrice = price5
            // Both raw and formatted values are stored; the formatted ones come from
            // AppUtils.formatDouble on the same inputs.
            goods.priceNew = AppUtils.formatDouble(price)
            goods.preferentialList[0].preferentialPriceNew = AppUtils.formatDouble(price1)
            goods.preferentialList[1].preferentialPriceNew = AppUtils.formatDouble(price2)
            goods.preferentialList[2].preferentialPriceNew = AppUtils.formatDouble(price3)
            goods.preferentialList[3].preferentialPriceNew = AppUtils.formatDouble(price4)
            goods.preferentialList[4].preferentialPriceNew = AppUtils.formatDouble(price5)
        }
        observeKeyboardChange(this) {
            if (!it) {
                findViewById<TextView>(R.id.update_now).isFocusable = true
                findViewById<TextView>(R.id.update_now).isFocusableInTouchMode = true
                findViewById<TextView>(R.id.update_now).requestFocus()
            }
        }
    }


    /**
     * Whatever the request or result code, the paging state resets and the list is shown again
     * with the current keyword.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        pageNum = 1
        requestData(keyword, pageNum, available)
    }

}
