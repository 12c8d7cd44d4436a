/*
 * Binds one editable price row per GoodsPrice and checks and reports price edits made in those
 * rows. Each row has a main price box and five level boxes, ed1 to ed5; type chooses whether the
 * main box shows the sale price (0) or one level price (1 to 5). Pressing Done in a box runs
 * priceChange or edNChange for that row. These check the value, rewrite it with format and copy it
 * into linked boxes, then pass the sale price and all five level prices to the callback set
 * through setAddOnItemOnclick. The shared fields type, defaultPrice and levelPrice1 to levelPrice5
 * are read at the moment an edit is checked, so they must hold the values for the box being
 * edited.
 */
package com.galnoza.cloud.adapter

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.galnoza.cloud.R
import com.galnoza.cloud.net.GoodsPrice
import com.galnoza.cloud.utils.ToastUtils
import com.galnoza.cloud.widget.MoneyTextWatcher
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

/**
 * data.size is passed to BaseAdapter only once, at construction; getItemCount reads the current
 * list, so a list passed later through setDataList decides the row count.
 */
class ChangePriceAdapter(
    val context: Context,
    layoutHelper: LayoutHelper,
    var data: ArrayList<GoodsPrice>,
    val changeType: Boolean
) : BaseAdapter(context, layoutHelper, R.layout.item_change_price, data.size, 7) {
    /**
     * Holds the callback stored by setOnLongclick. It is internal, so any code in the same module,
     * including listeners built with this adapter, can read it.
     */
    internal var onLongclick: ((pos: Int) -> Unit)? = null
    /**
     * Holds the callback stored by setAddOnItemOnclick. The commit methods call it with the sale
     * price, the five level prices read from ed1 to ed5, and the row position, and only when it is
     * non-null.
     */
    private var addItemOnclick: ((realSellPrice: Double, levelPrice1: Double, levelPrice2: Double, levelPrice3: Double, levelPrice4: Double, levelPrice5: Double, pos: Int) -> Unit)? =
        null
    private var pos = 0
    /**
     * Selects what the main box shows: 0 is the goods' priceNew, and n from 1 to 5 is
     * preferentialList[n - 1]. With type 0 a sale price edit rewrites all five level boxes; with
     * type n it is copied into box edn. A value above 5 matches no branch in priceChange.
     */
    private var type = 0

    //设置会员等级是默认价
    internal var defaultPrice = 0.0

    /**
     * These are subtracted from the sale price when type is 0 to fill ed1 to ed5. The focus
     * listeners set them, so a new sale price moves each level by the same amount.
     */
    internal var levelPrice1 = 0.0
    internal var levelPrice2 = 0.0
    internal var levelPrice3 = 0.0
    internal var levelPrice4 = 0.0
    internal var levelPrice5 = 0.0

    /**
     * Keeps at most two fraction digits and drops trailing zeros, so 12.50 becomes "12.5", 3.0
     * becomes "3" and 12.349 becomes "12.35". Every value written back into a box goes through it.
     */
    var format = DecimalFormat("0.##")

    /**
     * Every row reports the same view type, 7, which is also the value passed to the BaseAdapter
     * constructor.
     */
    override fun getItemViewType(position: Int): Int {
        return 7
    }

    /**
     * Replaces the whole list and rebinds every row; the row count then follows the new list
     * through getItemCount.
     */
    fun setDataList(list: ArrayList<GoodsPrice>) {
        this.data = list
        notifyDataSetChanged()
    }

    /**
     * Changing type rebinds all rows, so each main box is filled again from the new source, either
     * priceNew or the matching level entry.
     */
    fun setType(type: Int) {
        this.type = type
        notifyDataSetChanged()
    }

    /**
     * Rebuilds the whole row on each bind: it fills the boxes from the bean, sets the expanded
     * state, and attaches new focus, click and editor-action listeners that capture this position
     * and these views. Listeners set with setOnClickListener, onFocusChangeListener or
     * setOnEditorActionListener replace the ones left by an earlier bind of a reused holder.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val goodsBean = data[position]
        val name = holder.itemView.findViewById<TextView>(R.id.tv_goods_name)
        name.typeface = context.resources.getFont(R.font.din_mediumalternate)
        val price = holder.itemView.findViewById<EditText>(R.id.price)
        val ed1 = holder.itemView.findViewById<EditText>(R.id.ed1)
        val ed2 = holder.itemView.findViewById<EditText>(R.id.ed2)
        val ed3 = holder.itemView.findViewById<EditText>(R.id.ed3)
        val ed4 = holder.itemView.findViewById<EditText>(R.id.ed4)
        val ed5 = holder.itemView.findViewById<EditText>(R.id.ed5)
        val tv1 = holder.itemView.findViewById<TextView>(R.id.tv1)
        val tv2 = holder.itemView.findViewById<TextView>(R.id.tv2)
        val tv3 = holder.itemView.findViewById<TextView>(R.id.tv3)
        val tv4 = holder.itemView.findViewById<TextView>(R.id.tv4)
        val tv5 = holder.itemView.findViewById<TextView>(R.id.tv5)
        val llImArrow = holder.itemView.findViewById<LinearLayout>(R.id.ll_im_arrow)
        // Each price box, the main one and ed1 to ed5, gets its own MoneyTextWatcher.
        price.addTextChangedListener(MoneyTextWatcher(price))
        ed1.addTextChangedListener(MoneyTextWatcher(ed1))
        ed2.addTextChangedListener(MoneyTextWatcher(ed2))
        ed3.addTextChangedListener(MoneyTextWatcher(ed3))
        ed4.addTextChangedListener(MoneyTextWatcher(ed4))
        ed5.addTextChangedListener(MoneyTextWatcher(ed5))
        //防止越界
        if (goodsBean.preferentialList != null && goodsBean.preferentialList.isNotEmpty()) {
            val preferential = goodsBean.preferentialList[0]
            ed1.text =
                Editable.Factory.getInstance().newEditable(preferential.preferentialPriceNew)
        } else {
            ed1.text = Editable.Factory.getInstance().newEditable("0")
        }
        if (goodsBean.preferentialList != null && goodsBean.preferentialList.size > 1) {
            val preferential = goodsBean.preferentialList[1]
            ed2.text =
                Editable.Factory.getInstance().newEditable(preferential.preferentialPriceNew)
        } else {
            ed2.text = Editable.Factory.getInstance().newEditable("0")
        }
        if (goodsBean.preferentialList != null && goodsBean.preferentialList.size > 2) {
            val preferential = goodsBean.preferentialList[2]
            ed3.text =
                Editable.Factory.getInstance().newEditable(preferential.preferentialPriceNew)
        } else {
            ed3.text = Editable.Factory.getInstance().newEditable("0")
        }
        if (goodsBean.preferentialList != null && goodsBean.preferentialList.size > 3) {
            val preferential = goodsBean.preferentialList[3]
            ed4.text =
                Editable.Factory.getInstance().newEditable(preferential.preferentialPriceNew)
        } else {
            ed4.text = Editable.Factory.getInstance().newEditable("0")
        }
        if (goodsBean.preferentialList != null && goodsBean.preferentialList.size > 4) {
            val preferential = goodsBean.preferentialList[4]
            ed5.text =
                Editable.Factory.getInstance().newEditable(preferential.preferentialPriceNew)
        } else {
            ed5.text = Editable.Factory.getInstance().newEditable("0")
        }
        val arrow = holder.itemView.findViewById<ImageView>(R.id.im_arrow)
        val layoutTop = holder.itemView.findViewById<View>(R.id.layout_top)
        val bottomView = holder.itemView.findViewById<View>(R.id.layout_bottom)
        name.text = goodsBean.goodsStandardName
        // The main box's source depends on type. Level n needs at least n entries, so with type 3
        // and a two-entry list the box shows "0".
        if (type == 0) {
            price.setText(goodsBean.priceNew)
        } else {
            //防止越界
            if (goodsBean.preferentialList != null && goodsBean.preferentialList.size >= type) {
                val preferential = goodsBean.preferentialList[type - 1]
                price.setText(preferential.preferentialPriceNew)
            } else {
                // A missing entry shows "0", as in the level boxes, not a reused row's price.
                price.setText("0")
            }
        }
        // isExpanded is read from the bean and never stored in the view, so a recycled row shows
        // the state of the goods it is now bound to.
        if (goodsBean.isExpanded) {
            bottomView.visibility = View.VISIBLE
            arrow.setImageResource(R.mipmap.ic_arrow_zhankai)
        } else {
            bottomView.visibility = View.GONE
            arrow.setImageResource(R.mipmap.ic_arrow_shouqi)
        }
        // The long-click listener gets the adapter, the bound position and the holder, so it can
        // reach the onLongclick callback.
        holder.itemView.setOnLongClickListener(ItemLongClickListener(this, position, holder))
        // changeType decides which view toggles expansion: the whole top layout when true, or only
        // the arrow container when false. The other view gets no listener in this bind.
        if (changeType) {
            layoutTop.setOnClickListener(ExpandArrowClickListener(this, goodsBean, bottomView, arrow))
        } else {
            llImArrow.setOnClickListener(ExpandArrowClickListener2(this, goodsBean, bottomView, arrow))
        }
        //监听价格的变化
        // position is the one captured at this bind, and it indexes whatever list data holds when a
        // listener fires.
        price.onFocusChangeListener = PriceFocusChangeListener(this, price, goodsBean, position, ed1, ed2, ed3, ed4, ed5)
        ed1.onFocusChangeListener = Ed1FocusListener(this, ed1, price, goodsBean, tv1, position, ed2, ed3, ed4, ed5)
        ed2.onFocusChangeListener = Ed2FocusListener(this, ed2, price, goodsBean, tv2, position, ed1, ed3, ed4, ed5)
        ed3.onFocusChangeListener = Ed3FocusListener(this, ed3, price, goodsBean, tv3, position, ed1, ed2, ed4, ed5)
        ed4.onFocusChangeListener = Ed4FocusListener(this, ed4, price, goodsBean, tv4, position, ed1, ed2, ed3, ed5)
        ed5.onFocusChangeListener = Ed5FocusListener(this, ed5, price, goodsBean, tv5, position, ed1, ed2, ed3, ed4)
        // Only IME_ACTION_DONE commits the edit, and returning true consumes it. Any other action
        // returns false and is left to the default handling. The five level boxes below repeat
        // this pattern, each calling its own edNChange.
        price.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    priceChange(position, price, ed1, ed2, ed3, ed4, ed5)
                    return true
                }
                return false
            }
        })
        ed1.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ed1Change(position, price, ed1, ed2, ed3, ed4, ed5)
                    return true
                }
                return false
            }
        })
        ed2.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ed2Change(position, price, ed1, ed2, ed3, ed4, ed5)
                    return true
                }
                return false
            }
        })
        ed3.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ed3Change(position, price, ed1, ed2, ed3, ed4, ed5)
                    return true
                }
                return false
            }
        })
        ed4.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ed4Change(position, price, ed1, ed2, ed3, ed4, ed5)
                    return true
                }
                return false
            }
        })
        ed5.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ed5Change(position, price, ed1, ed2, ed3, ed4, ed5)
                    return true
                }
                return false
            }
        })
    }

    /**
     * The count comes from the current list, so rows added or removed through setDataList change
     * the count.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Only one add callback is stored; a second call replaces the first.
     */
    fun setAddOnItemOnclick(onClick: ((realSellPrice: Double, levelPrice1: Double, levelPrice2: Double, levelPrice3: Double, levelPrice4: Double, levelPrice5: Double, pos: Int) -> Unit)) {
        this.addItemOnclick = onClick
    }

    /**
     * Only one long-click callback is stored; a second call replaces the first.
     */
    fun setOnLongclick(onClick: ((pos: Int) -> Unit)) {
        this.onLongclick = onClick
    }

    /**
     * Commits the main price box of the row at position. In order, it rejects empty text, warns
     * when the price is below cost, rewrites the text with format, rejects values of 0 or less,
     * and then applies type: either it derives all five level prices or it copies the price into
     * the one matching level box. It reports through addItemOnclick only when the typed value
     * differs from defaultPrice.
     */
    internal fun priceChange(position: Int,price: EditText,
        ed1: EditText,
        ed2: EditText,
        ed3: EditText,
        ed4: EditText,
        ed5: EditText) {
        // The row's bean is used only for stockCostPrice, the threshold for the cost warnings
        // below.
        val bean = data[position]
        val costPrice = bean.stockCostPrice
        // The raw text is kept before it is reformatted, so the later checks can compare the typed
        // value with defaultPrice and with the normalized box text.
        var lastPrice = price.text.toString()
        // With empty text the method stops after a toast. The box stays empty and no other box
        // changes.
        if (TextUtils.isEmpty(price.text.toString())) {
            ToastUtils.showShortToast("商品所有价格不能小于等于0")
            return
        }
        var thisPrice = price.text.toString().toDouble()
        // The cost check only warns, through a delayed toast; it does not stop the commit. It runs
        // before the zero check, so a 0 entry with a positive cost gets both toasts.
        if (thisPrice < costPrice) {
            showDelayToast(costPrice)
        }
        // The box is normalized before any range check, so an input that later fails a check is
        // first shown rewritten, then reset.
        price.setText(format.format(thisPrice).toString())
        price.setSelection(format.format(thisPrice).toString().length)
        // Zero or negative resets the box to defaultPrice, the value it had when it gained focus,
        // and nothing is reported.
        if (thisPrice <= 0) {
            ToastUtils.showShortToast("商品所有价格不能小于等于0")
            price.setText(format.format(defaultPrice).toString())
            price.setSelection(format.format(defaultPrice).toString().length)
            return
        }
        // type decides whether the new value changes the five level boxes (0) or is copied into
        // one of them (1 to 5).
        when (type) {
            0 -> {
                // With type 0 each level price is the sale price minus levelPriceN, so 10 minus 2
                // puts 8 in ed1. Every derived value must be above 0 and at most 99999.99.
                // Otherwise the price box is reset to defaultPrice and the five level boxes keep
                // their old text.
                if (thisPrice - levelPrice1 <= 0) {
                    ToastUtils.showShortToast("商品所有价格不能小于等于0")
                    price.setText(format.format(defaultPrice).toString())
                    price.setSelection(format.format(defaultPrice).toString().length)
                    return
                }
                if (thisPrice - levelPrice2 <= 0) {
                    ToastUtils.showShortToast("商品所有价格不能小于等于0")
                    price.setText(format.format(defaultPrice).toString())
                    price.setSelection(format.format(defaultPrice).toString().length)
                    return
                }
                if (thisPrice - levelPrice3 <= 0) {
                    ToastUtils.showShortToast("商品所有价格不能小于等于0")
                    price.setText(format.format(defaultPrice).toString())
                    price.setSelection(format.format(defaultPrice).toString().length)
                    return
                }
                if (thisPrice - levelPrice4 <= 0) {
                    ToastUtils.showShortToast("商品所有价格不能小于等于0")
                    price.setText(format.format(defaultPrice).toString())
                    price.setSelection(format.format(defaultPrice).toString().length)
                    return
                }
                if (thisPrice - levelPrice5 <= 0) {
                    ToastUtils.showShortToast("商品所有价格不能小于等于0")
                    price.setText(format.format(defaultPrice).toString())
                    price.setSelection(format.format(defaultPrice).toString().length)
                    return
                }

                // These upper bounds run only after all five positive checks pass, so a price that
                // fails both kinds of check shows only the "not above 0" toast. Example: price
                // 100005 with levelPrice1 5 gives 100000, which fails this check.
                if (thisPrice - levelPrice1 > 99999.99) {
                    ToastUtils.showShortToast("商品所有价格不能大于99999.99")
                    price.setText(format.format(defaultPrice).toString())
                    price.setSelection(format.format(defaultPrice).toString().length)
                    return
                }
                if (thisPrice - levelPrice2 > 99999.99) {
                    ToastUtils.showShortToast("商品所有价格不能大于99999.99")
                    price.setText(format.format(defaultPrice).toString())
                    price.setSelection(format.format(defaultPrice).toString().length)
                    return
                }
                if (thisPrice - levelPrice3 > 99999.99) {
                    ToastUtils.showShortToast("商品所有价格不能大于99999.99")
                    price.setText(format.format(defaultPrice).toString())
                    price.setSelection(format.format(defaultPrice).toString().length)
                    return
                }
                if (thisPrice - levelPrice4 > 99999.99) {
                    ToastUtils.showShortToast("商品所有价格不能大于99999.99")
                    price.setText(format.format(defaultPrice).toString())
                    price.setSelection(format.format(defaultPrice).toString().length)
                    return
                }
                if (thisPrice - levelPrice5 > 99999.99) {
                    ToastUtils.showShortToast("商品所有价格不能大于99999.99")
                    price.setText(format.format(defaultPrice).toString())
                    price.setSelection(format.format(defaultPrice).toString().length)
                    return
                }
                // The derived levels are checked against cost only after every range check passes,
                // and each level below cost schedules its own delayed toast. With cost 9, price
                // 10, and level offsets 2 and 3, ed1 and ed2 (8 and 7) each add one toast.
                if (thisPrice - levelPrice1 < costPrice) {
                    showDelayToast(costPrice)
                }
                if (thisPrice - levelPrice2 < costPrice) {
                    showDelayToast(costPrice)
                }
                if (thisPrice - levelPrice3 < costPrice) {
                    showDelayToast(costPrice)
                }
                if (thisPrice - levelPrice4 < costPrice) {
                    showDelayToast(costPrice)
                }
                if (thisPrice - levelPrice5 < costPrice) {
                    showDelayToast(costPrice)
                }
                // The level boxes are written only after every check has passed, so a rejected
                // price leaves all five boxes unchanged.
                ed1.setText(format.format(thisPrice - levelPrice1).toString())
                ed2.setText(format.format(thisPrice - levelPrice2).toString())
                ed3.setText(format.format(thisPrice - levelPrice3).toString())
                ed4.setText(format.format(thisPrice - levelPrice4).toString())
                ed5.setText(format.format(thisPrice - levelPrice5).toString())
            }
            // With type 1 to 5 the main box is that level's price, so the accepted value is copied
            // into the matching level box and the other four boxes stay as they were.
            1 -> ed1.setText(format.format(thisPrice).toString())
            2 -> ed2.setText(format.format(thisPrice).toString())
            3 -> ed3.setText(format.format(thisPrice).toString())
            4 -> ed4.setText(format.format(thisPrice).toString())
            5 -> ed5.setText(format.format(thisPrice).toString())
        }
        // Typing the same number as defaultPrice, for example "10.00" when defaultPrice is 10,
        // leaves the boxes rewritten but calls no callback.
        if (lastPrice.toDouble() == defaultPrice) {
            //不填值时不刷新数据 避免频繁刷新
        } else {
            // The callback fires when the box holds the value typed, in normalized form or not:
            // typing "12.50" is rewritten to "12.5" and reported.
            if (lastPrice.toDouble() == price.text.toString().toDouble()) {
                if (addItemOnclick != null) {
                    addItemOnclick!!.invoke(
                        if (type == 0) price.text.toString().toDouble() else data[position].price,
                        ed1.text.toString().toDouble(),
                        ed2.text.toString().toDouble(),
                        ed3.text.toString().toDouble(),
                        ed4.text.toString().toDouble(),
                        ed5.text.toString().toDouble(),
                        position
                    )
                }
            }
        }
    }

    /**
     * Commits box ed1, which holds level price 1. Empty input stops with a toast. Zero, a negative
     * value, or with type 0 a value above the sale price resets the box to defaultPrice.
     */
    internal fun ed1Change(position: Int,price: EditText,
        ed1: EditText,
        ed2: EditText,
        ed3: EditText,
        ed4: EditText,
        ed5: EditText){
        // As in priceChange, the bean supplies only stockCostPrice for the cost warning.
        val bean = data[position]
        val costPrice = bean.stockCostPrice
        var lastPrice = ed1.text.toString()
        if (TextUtils.isEmpty(ed1.text.toString())) {
            ToastUtils.showShortToast("商品所有价格不能小于等于0")
            return
        }
        var thisPrice = ed1.text.toString().toDouble()
        // The check against the sale price runs on the raw value before format rounds it: with
        // "10" in the main box, typing 10.004 is rejected even though it would display as "10".
        // With type 1 to 5 there is no upper check against the main box.
        if (type == 0 && thisPrice > "${price.text}".toDouble()) {
            ToastUtils.showShortToast("会员等级价不能大于销售单价")
            ed1.setText(format.format(defaultPrice).toString())
            ed1.setSelection(format.format(defaultPrice).toString().length)
            return
        }
        // The zero check comes after the sale price check, so with type 0 a value that breaks both
        // rules gets only the sale price toast.
        if (thisPrice <= 0) {
            ToastUtils.showShortToast("商品所有价格不能小于等于0")
            ed1.setText(format.format(defaultPrice).toString())
            ed1.setSelection(format.format(defaultPrice).toString().length)
            return
        }
        // A level price below cost only schedules a delayed warning toast; the value is still
        // accepted.
        if (thisPrice < costPrice) {
            showDelayToast(costPrice)
        }
        // The box is rewritten with format before the callback reads all five boxes, so the
        // reported ed1 value is rounded to two decimals.
        ed1.setText(format.format(thisPrice).toString())
        ed1.setSelection(format.format(thisPrice).toString().length)
        // When level 1 is what the main box shows, the accepted value is copied into it. This
        // write is not checked by priceChange.
        if (type == 1) {
            price.setText(format.format(thisPrice).toString())
        }

        // A value equal to defaultPrice is rewritten in the box but not reported.
        if (lastPrice.toDouble() == defaultPrice) {
            //不填值时不刷新数据 避免频繁刷新
            return
        }
        // As in priceChange, any accepted value is reported here, whether or not the typed text
        // was already normalized.
        if (addItemOnclick != null) {
            addItemOnclick!!.invoke(
                if (type == 0) price.text.toString().toDouble() else data[position].price,
                ed1.text.toString().toDouble(),
                ed2.text.toString().toDouble(),
                ed3.text.toString().toDouble(),
                ed4.text.toString().toDouble(),
                ed5.text.toString().toDouble(),
                position
            )
        }
    }

    /**
     * Same steps as ed1Change, applied to ed2: it rejects empty input, rejects a value above the
     * main box when type is 0, resets 0 or less to defaultPrice, warns below cost, and copies the
     * value into the main box when type is 2.
     */
    internal fun ed2Change(position: Int,price: EditText,
        ed1: EditText,
        ed2: EditText,
        ed3: EditText,
        ed4: EditText,
        ed5: EditText){
        val bean = data[position]
        val costPrice = bean.stockCostPrice
        var lastPrice = ed2.text.toString()
        if (TextUtils.isEmpty(ed2.text.toString())) {
            ToastUtils.showShortToast("商品所有价格不能小于等于0")
            return
        }
        var thisPrice = ed2.text.toString().toDouble()
        // Compared as raw numbers before rounding; only type 0 ties level 2 to the sale price in
        // the main box.
        if (type == 0 && thisPrice > "${price.text}".toDouble()) {
            ToastUtils.showShortToast("会员等级价不能大于销售单价")
            ed2.setText(format.format(defaultPrice).toString())
            ed2.setSelection(format.format(defaultPrice).toString().length)
            return
        }
        if (thisPrice <= 0) {
            ToastUtils.showShortToast("商品所有价格不能小于等于0")
            ed2.setText(format.format(defaultPrice).toString())
            ed2.setSelection(format.format(defaultPrice).toString().length)
            return
        }
        if (thisPrice < costPrice) {
            showDelayToast(costPrice)
        }
        ed2.setText(format.format(thisPrice).toString())
        ed2.setSelection(format.format(thisPrice).toString().length)
        // Level 2 appears in the main box only when type is 2, so this copy keeps the two boxes
        // equal.
        if (type == 2) {
            price.setText(format.format(thisPrice).toString())
        }
        if (lastPrice.toDouble() == defaultPrice) {
            //不填值时不刷新数据 避免频繁刷新
            return
        }
        if (addItemOnclick != null) {
            addItemOnclick!!.invoke(
                if (type == 0) price.text.toString().toDouble() else data[position].price,
                ed1.text.toString().toDouble(),
                ed2.text.toString().toDouble(),
                ed3.text.toString().toDouble(),
                ed4.text.toString().toDouble(),
                ed5.text.toString().toDouble(),
                position
            )
        }
    }

    /**
     * Same steps as ed1Change, applied to ed3. The main box gets the value only when type is 3,
     * and a value equal to defaultPrice is not reported.
     */
    internal fun ed3Change(position: Int,price: EditText,
        ed1: EditText,
        ed2: EditText,
        ed3: EditText,
        ed4: EditText,
        ed5: EditText){
        val bean = data[position]
        val costPrice = bean.stockCostPrice
        var lastPrice = ed3.text.toString()
        if (TextUtils.isEmpty(ed3.text.toString())) {
            ToastUtils.showShortToast("商品所有价格不能小于等于0")
            return
        }
        var thisPrice = ed3.text.toString().toDouble()
        // With type 0 a level 3 price above the sale price resets ed3 to defaultPrice and stops
        // before the zero and cost checks.
        if (type == 0 && thisPrice > "${price.text}".toDouble()) {
            ToastUtils.showShortToast("会员等级价不能大于销售单价")
            ed3.setText(format.format(defaultPrice).toString())
            ed3.setSelection(format.format(defaultPrice).toString().length)
            return
        }
        if (thisPrice <= 0) {
            ToastUtils.showShortToast("商品所有价格不能小于等于0")
            ed3.setText(format.format(defaultPrice).toString())
            ed3.setSelection(format.format(defaultPrice).toString().length)
            return
        }
        if (thisPrice < costPrice) {
            showDelayToast(costPrice)
        }
        ed3.setText(format.format(thisPrice).toString())
        ed3.setSelection(format.format(thisPrice).toString().length)
        if (type == 3) {
            price.setText(format.format(thisPrice).toString())
        }
        if (lastPrice.toDouble() == defaultPrice) {
            //不填值时不刷新数据 避免频繁刷新
            return
        }
        if (addItemOnclick != null) {
            addItemOnclick!!.invoke(
                if (type == 0) price.text.toString().toDouble() else data[position].price,
                ed1.text.toString().toDouble(),
                ed2.text.toString().toDouble(),
                ed3.text.toString().toDouble(),
                ed4.text.toString().toDouble(),
                ed5.text.toString().toDouble(),
                position
            )
        }
    }

    /**
     * Same steps as ed1Change, applied to ed4. The main box gets the value only when type is 4.
     */
    internal fun ed4Change(position: Int,price: EditText,
        ed1: EditText,
        ed2: EditText,
        ed3: EditText,
        ed4: EditText,
        ed5: EditText){
        val bean = data[position]
        val costPrice = bean.stockCostPrice
        var lastPrice = ed4.text.toString()
        if (TextUtils.isEmpty(ed4.text.toString())) {
            ToastUtils.showShortToast("商品所有价格不能小于等于0")
            return
        }
        var thisPrice = ed4.text.toString().toDouble()
        // With type 0 a level 4 price above the sale price resets ed4 to defaultPrice and stops
        // before the zero and cost checks.
        if (type == 0 && thisPrice > "${price.text}".toDouble()) {
            ToastUtils.showShortToast("会员等级价不能大于销售单价")
            ed4.setText(format.format(defaultPrice).toString())
            ed4.setSelection(format.format(defaultPrice).toString().length)
            return
        }
        if (thisPrice <= 0) {
            ToastUtils.showShortToast("商品所有价格不能小于等于0")
            ed4.setText(format.format(defaultPrice).toString())
            ed4.setSelection(format.format(defaultPrice).toString().length)
            return
        }
        if (thisPrice < costPrice) {
            showDelayToast(costPrice)
        }
        ed4.setText(format.format(thisPrice).toString())
        ed4.setSelection(format.format(thisPrice).toString().length)
        if (type == 4) {
            price.setText(format.format(thisPrice).toString())
        }
        if (lastPrice.toDouble() == defaultPrice) {
            //不填值时不刷新数据 避免频繁刷新
            return
        }
        if (addItemOnclick != null) {
            addItemOnclick!!.invoke(
                if (type == 0) price.text.toString().toDouble() else data[position].price,
                ed1.text.toString().toDouble(),
                ed2.text.toString().toDouble(),
                ed3.text.toString().toDouble(),
                ed4.text.toString().toDouble(),
                ed5.text.toString().toDouble(),
                position
            )
        }
    }

    /**
     * Same steps as ed1Change, applied to ed5. The main box gets the value only when type is 5.
     */
    internal fun ed5Change(position: Int,price: EditText,
        ed1: EditText,
        ed2: EditText,
        ed3: EditText,
        ed4: EditText,
        ed5: EditText){
        val bean = data[position]
        val costPrice = bean.stockCostPrice
        var lastPrice = ed5.text.toString()
        if (TextUtils.isEmpty(ed5.text.toString())) {
            ToastUtils.showShortToast("商品所有价格不能小于等于0")
            return
        }
        var thisPrice = ed5.text.toString().toDouble()
        // With type 0 a level 5 price above the sale price resets ed5 to defaultPrice and stops
        // before the zero and cost checks.
        if (type == 0 && thisPrice > "${price.text}".toDouble()) {
            ToastUtils.showShortToast("会员等级价不能大于销售单价")
            ed5.setText(format.format(defaultPrice).toString())
            ed5.setSelection(format.format(defaultPrice).toString().length)
            return
        }
        if (thisPrice <= 0) {
            ToastUtils.showShortToast("商品所有价格不能小于等于0")
            ed5.setText(format.format(defaultPrice).toString())
            ed5.setSelection(format.format(defaultPrice).toString().length)
            return
        }
        if (thisPrice < costPrice) {
            showDelayToast(costPrice)
        }
        ed5.setText(format.format(thisPrice).toString())
        ed5.setSelection(format.format(thisPrice).toString().length)
        if (type == 5) {
            price.setText(format.format(thisPrice).toString())
        }
        if (lastPrice.toDouble() == defaultPrice) {
            //不填值时不刷新数据 避免频繁刷新
            return
        }
        if (addItemOnclick != null) {
            addItemOnclick!!.invoke(
                if (type == 0) price.text.toString().toDouble() else data[position].price,
                ed1.text.toString().toDouble(),
                ed2.text.toString().toDouble(),
                ed3.text.toString().toDouble(),
                ed4.text.toString().toDouble(),
                ed5.text.toString().toDouble(),
                position
            )
        }
    }

    /**
     * Schedules the below-cost warning rather than showing it at once. Each call creates its own
     * subscription, so one commit can queue several of these toasts.
     */
    private fun showDelayToast(costPrice: Double) {
        // One item is delayed 400 ms on the io scheduler and delivered on the main thread to
        // CostPriceToastConsumer along with the cost. Errors go to ToastErrorConsumer and
        // completion to ToastCompleteAction. Any toast the calling method shows directly is issued
        // before this one arrives.
        Observable.just("")
            .delay(400, TimeUnit.MILLISECONDS, Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CostPriceToastConsumer(costPrice), ToastErrorConsumer, ToastCompleteAction)
    }
}
