/*
 * Exercises ChangePriceNewActivity's paged list with search, ChangePriceActivity's confirm screen
 * and the row checks they share, against the test server. rows waits for n adapter items and at
 * least one laid-out view, advancing the looper 50 ms per poll. commit focuses a box, types and
 * sends IME Done, and returns the toast raised at that moment. Pending edits survive reloads and
 * rebinds. They reach the confirm screen as a Gson list in the list extra, and the server stores
 * them only when the confirm screen's update_now succeeds.
 */
package com.galnoza.cloud

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.net.GoodsPrice
import com.galnoza.cloud.utils.Constant
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The price list, the confirm screen, and ChangePriceAdapter's checks. */
class PriceTest : AppTest() {
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Waits for [n] rows (any when null) and their views. */
    private fun rows(a: Activity, n: Int? = null): RecyclerView {
        val list = a.findViewById<RecyclerView>(R.id.recycler_view)
        // childCount > 0 also requires laid-out views, so row can find holders; with n null any
        // number of items is enough.
        waitUntil("$n rows") { frame(); (n == null || list.adapter!!.itemCount == n) && list.childCount > 0 }
        return list
    }

    private fun row(list: RecyclerView, pos: Int) = list.findViewHolderForAdapterPosition(pos)!!.itemView

    /**
     * Always reads from row 0, the row the edit tests work on.
     */
    private fun box(list: RecyclerView, id: Int) = row(list, 0).findViewById<EditText>(id)

    /** Taps a row's box (the box left commits), types [text] and presses Done; returns the toast shown then. */
    private fun commit(box: EditText, text: String): String? {
        box.requestFocus()
        // Reset before typing and read before idling, so the result is only the toast raised by
        // this Done and not one posted later.
        ShadowToast.reset()
        box.setText(text)
        box.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val toast = ShadowToast.getTextOfLatestToast()
        shadowOf(Looper.getMainLooper()).idle()
        return toast
    }

    /** As the screens do when the keyboard hides: focus moves to 提交, and the box left commits. */
    private fun keyboardHidden(a: Activity) = a.findViewById<View>(R.id.update_now).apply { isFocusableInTouchMode = true }.requestFocus()

    private fun levels(list: RecyclerView, pos: Int = 0) =
        listOf(R.id.ed1, R.id.ed2, R.id.ed3, R.id.ed4, R.id.ed5).map { row(list, pos).findViewById<TextView>(it).text.toString() }

    private fun priceList(keyword: String = ""): List<GoodsPrice> {
        var got: List<GoodsPrice>? = null
        // Reads the list from the server, bypassing the screens, so tests can set up input and
        // check stored prices.
        DataManager().updatePriceList(keyword, 1, 1, { got = it.list }) { throw AssertionError(it) }
        waitUntil("the price list") { got != null }
        return got!!
    }

    /** The seed has 10 goods on sale, one page: 15 more on the stand-in give the list a second page. */
    private fun addGoods() {
        // Reaches the server's private store and its seed by reflection; getDeclaredField finds
        // only fields declared on the object's own class.
        fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)
        val goods = (field(field(server, "store"), "seed") as JsonObject).getAsJsonArray("goods")
        val first = goods[0].asJsonObject
        // deepCopy keeps the first goods unchanged while each copy gets ids X1 to X15, so the list
        // holds 25 goods.
        for (i in 1..15) goods.add(first.deepCopy().apply { addProperty("id", "X$i"); addProperty("name", "样品$i") })
    }

    private fun newList(): Activity = launch(ChangePriceNewActivity::class.java).get()

    @Test
    fun priceListPagesKeepsEditsAndOpensConfirm() {
        addGoods()
        login()
        val a = newList()
        // The first page holds 20 of the 25 goods.
        var list = rows(a, 20)
        assertEquals("冷冻鸡翅中 10kg/箱", row(list, 0).findViewById<TextView>(R.id.tv_goods_name).text.toString())
        assertEquals("420", box(list, R.id.price).text.toString())
        // typed, not in normalized form, and left without Done
        box(list, R.id.price).apply { requestFocus(); setText("430.0") }
        // Focus leaving the box commits 430.0 as 430, and every level price moves by the same +10,
        // so ed1 goes from 5 to 15.
        keyboardHidden(a)
        assertEquals("15", box(list, R.id.ed1).text.toString())

        a.findViewById<SmartRefreshLayout>(R.id.change_refresh_layout).autoLoadMore()
        // Loading more adds the remaining 5 goods.
        list = rows(a, 25)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the footer's finish animation

        a.findViewById<View>(R.id.search_edit).performClick()
        val search = nextStarted(a)!!
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        assertEquals(Constant.CHANGE_PRICE, search.getStringExtra("type"))
        // The search result narrows the list to one row and shows reset_btn.
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, Intent().putExtra("keyword", "鸡翅").putExtra("code", "SP1001"))
        list = rows(a, 1)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.reset_btn).visibility)
        assertEquals("the pending edit survives the reload", "430", box(list, R.id.price).text.toString())

        a.findViewById<View>(R.id.update_now).performClick()
        val confirm = nextStarted(a)!!
        assertEquals(ChangePriceActivity::class.java.name, confirm.component!!.className)
        // Only the edited goods is sent, with the new sale price and each level raised by 10.
        val sent: List<GoodsPrice> = Gson().fromJson(confirm.getStringExtra("list"), object : TypeToken<List<GoodsPrice>>() {}.type)
        assertEquals(listOf("G1001"), sent.map { it.id })
        assertEquals(430.0, sent[0].price, 0.0)
        assertEquals(listOf(15.0, 18.0, 20.0, 22.0, 25.0), sent[0].preferentialList.map { it.preferentialPrice })
    }

    @Test
    fun rowEditsFollowTheAdapterChecks() {
        login()
        val list = rows(newList())
        row(list, 0).findViewById<View>(R.id.layout_top).performClick()
        frame()
        val price = box(list, R.id.price)
        // Text shared by the checks below for zero and negative prices.
        val low = "商品所有价格不能小于等于0"
        // a refused sale price shows the one before
        assertEquals(low, commit(price, "-5"))
        // A refused sale price puts back the last accepted one.
        assertEquals("420", price.text.toString())
        assertEquals("商品所有价格不能大于99999.99", commit(price, "100500"))
        assertEquals("420", price.text.toString())
        // a new sale price moves each level price by as much (the seed's are 5, 8, 10, 12, 15)
        assertEquals(null, commit(price, "430"))
        // Sale price 420 to 430 moves each seed level by +10: 5, 8, 10, 12, 15 become 15, 18, 20,
        // 22, 25.
        assertEquals(listOf("15", "18", "20", "22", "25"), levels(list))
        // a refused level price shows the one before; an accepted one is kept, and the labels stay
        val ed1 = box(list, R.id.ed1)
        // A level above the sale price is refused: 431 > 430.
        assertEquals("会员等级价不能大于销售单价", commit(ed1, "431"))
        assertEquals("15", ed1.text.toString())
        assertEquals(low, commit(box(list, R.id.ed2), "0"))
        assertEquals("18", box(list, R.id.ed2).text.toString())
        // Accepted and later shown as 400.5.
        assertEquals(null, commit(box(list, R.id.ed4), "400.50"))
        // an emptied sale price comes back when another box is tapped, and that box commits
        assertEquals(low, commit(price, ""))
        // The emptied sale price was refused, and tapping another box shows 430 again.
        box(list, R.id.ed3).requestFocus()
        assertEquals(430.0, price.text.toString().toDouble(), 0.0)
        assertEquals(null, commit(box(list, R.id.ed3), "19"))
        // ed3 commits 19, and ed4 keeps the earlier 400.5.
        assertEquals(listOf("15", "18", "19", "400.5", "25"), levels(list))
        // The level labels are not changed by any edit; after this the below-cost warning about
        // the 360 cost price is expected 400 ms later.
        assertEquals((1..5).map { "等级$it" }, listOf(R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5).map { row(list, 0).findViewById<TextView>(it).text.toString() })
        // below the cost price (360) is taken, with a warning 400 ms later
        waitUntil("the below-cost warning") { ShadowToast.getTextOfLatestToast() == "该商品的成本价为360.0，改价后将低于成本价销售" }
    }

    private fun confirm(goods: List<GoodsPrice>): Activity {
        // Each goods gets its index as time before encoding; with times 0 and 1 the row-0
        // assertion below shows the later one first.
        goods.forEachIndexed { i, g -> g.time = i.toLong() }
        val intent = Intent(RuntimeEnvironment.getApplication(), ChangePriceActivity::class.java).putExtra("list", Gson().toJson(goods))
        return launch(ChangePriceActivity::class.java, intent).get()
    }

    @Test
    fun confirmDeletesOnLongPressAsksOnBackAndStoresPrices() {
        login()
        val a = confirm(priceList("鸡")) as ChangePriceActivity
        var list = rows(a, 2)
        assertEquals("冷冻鸡全腿 12kg/箱", row(list, 0).findViewById<TextView>(R.id.tv_goods_name).text.toString())
        // Row 1's edit is kept when the keyboard hides.
        commit(row(list, 1).findViewById(R.id.price), "430")
        keyboardHidden(a)
        // Long press opens the delete popup for row 0; deleting it leaves the edited goods as the
        // only row.
        assertTrue(row(list, 0).performLongClick())
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(pop.isShowing)
        pop.contentView.findViewById<View>(R.id.tv_del).performClick()
        list = rows(a, 1)
        assertEquals("冷冻鸡翅中 10kg/箱", row(list, 0).findViewById<TextView>(R.id.tv_goods_name).text.toString())
        assertEquals("the edit survives the rebind", "430", box(list, R.id.price).text.toString())
        assertEquals(listOf("15", "18", "20", "22", "25"), levels(list))

        a.findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.performClick()
        // Leaving with pending rows asks first; cancel closes the popup and keeps the screen.
        assertTrue(a.warningPop!!.isShowing)
        a.warningPop!!.findViewById<View>(R.id.cancel_button).performClick()
        frame()
        assertFalse(a.warningPop!!.isShowing || a.isFinishing)

        a.findViewById<View>(R.id.update_now).performClick()
        waitUntil("the update") { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        val stored = priceList("鸡")
        // The edited goods stores 430 and its first level 15; the other keeps 198 and 2.
        assertEquals(listOf(430.0, 198.0), stored.map { it.price })
        assertEquals(listOf(15.0, 2.0), stored.map { it.preferentialList[0].preferentialPrice })
    }

    @Test
    fun confirmBackLeavesWithoutStoringAndEmptyListLeavesAtOnce() {
        login()
        // Every price is set to 1.0, but back followed by sure finishes with RESULT_OK without
        // sending them, so the server still has 315.
        val a = confirm(priceList("牛腩").onEach { it.price = 1.0 }) as ChangePriceActivity
        rows(a, 1)
        a.findViewById<View>(R.id.back_now).performClick()
        a.warningPop!!.findViewById<View>(R.id.sure_button).performClick()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(315.0, priceList("牛腩")[0].price, 0.0)

        val b = confirm(priceList("牛腩")) as ChangePriceActivity
        row(rows(b, 1), 0).performLongClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tv_del).performClick()
        frame()
        // Deleting the last row disables update_now and shows the empty layout.
        assertFalse(b.findViewById<View>(R.id.update_now).isEnabled)
        assertEquals(View.VISIBLE, b.findViewById<View>(R.id.layout_empty).visibility)
        // With nothing left, back finishes at once and the warning popup is never built.
        b.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
        assertTrue(b.isFinishing)
        assertEquals(null, b.warningPop)
    }
}
