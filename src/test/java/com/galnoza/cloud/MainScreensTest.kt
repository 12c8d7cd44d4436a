/*
 * Drives MainActivity under Robolectric through its home, board and mine tabs against the test
 * server that AppTest provides, asserting figures, grids, popups and the screens each tap starts.
 * Each test logs in, and openMain writes the consent flag before launching because the activity
 * reads it while starting. tapRow waits out a 500 ms tap guard before each row click. started
 * takes the next started intent and checks its target class. quiet runs first and clears two
 * global flags, and only mainTabsConsentPushAndBack sets the update flag back to see the update
 * popup.
 */
package com.galnoza.cloud

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galnoza.cloud.fragment.BaseFragment
import com.galnoza.cloud.fragment.MineFragment
import com.google.android.material.tabs.TabLayout
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.utils.AppUtils
import com.galnoza.cloud.utils.Constant
import com.galnoza.cloud.utils.LoginUtils
import com.galnoza.framework.common.SPUtil
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket

/** The main screen with its tabs home, board and mine. */
class MainScreensTest : AppTest() {
    /**
     * A getter, so each use reads the application of the running test instead of one captured when
     * the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun quiet() {
        // These flags live on objects and stay set within the process, so each test starts with
        // both false and one test's setting cannot leak into the next.
        Constant.isShowUpdate = false
        AppUtils.isShowLoading = false
    }

    private fun openMain(intent: Intent? = null, consented: Boolean = true): MainActivity {
        // With false the launch shows the consent popup; with true, agreePop stays null, as the
        // first test checks.
        SPUtil.setSPData(app, Constant.IS_FIRST, consented)
        return launch(MainActivity::class.java, intent).get()
    }

    /** Taps a row of a grid after the fast-click guard (500 ms) has passed. */
    private fun tapRow(rv: RecyclerView, pos: Int) {
        // A real-time sleep, so the guard sees at least 510 ms since the previous tap, which
        // leaves 10 ms over the 500 ms it needs.
        Thread.sleep(510)
        // A holder exists only once the row is laid out, so the !! on the next line depends on
        // this wait.
        waitUntil("row $pos") { rv.findViewHolderForAdapterPosition(pos) != null }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }

    private fun started(a: Activity, cls: Class<*>): Intent {
        // The !! makes the test fail when nothing was started, and the check compares full class
        // names.
        val i = nextStarted(a)!!
        assertEquals(cls.name, i.component!!.className)
        return i
    }

    private fun tabs(a: Activity) = a.findViewById<TabLayout>(R.id.tab_layout)

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Switches the admin's shop on the stand-in and stores it as ChanceShopActivity does. */
    private fun useShop(code: String) {
        var done = false
        // The callback runs asynchronously, so done is polled below; the error callback turns any
        // failure into an AssertionError.
        DataManager().switchMerchant(code, {
            // Only these five fields are copied into the stored login; the rest of the stored bean
            // is written back as it was read.
            val b = LoginUtils.getLoginInfo()
            b.merchantCode = it.merchantCode; b.merchantStall = it.merchantStall
            b.employeeName = it.employeeName; b.employeeTel = it.employeeTel; b.loginType = it.loginType
            LoginUtils.updateLoginInfo(b)
            done = true
        }) { throw AssertionError(it) }
        waitUntil("shop $code") { done }
    }

    @Test
    fun mainTabsConsentPushAndBack() {
        login()
        // A push intent: type 1 with a url makes MainActivity open that url in WebViewActivity on
        // start, before consent is given.
        val push = Intent(app, MainActivity::class.java).putExtra("type", "1").putExtra("url", server.url() + "/h5/msg")
        val main = openMain(push, consented = false)
        assertEquals(server.url() + "/h5/msg", started(main, WebViewActivity::class.java).getStringExtra("url"))
        // the consent popup shows until accepted, then the choice is stored
        assertTrue(main.agreePop!!.isShowing)
        // Cleared first, so the assertion below passes only if accepting consent initialises the
        // SDK.
        UMConfigure.isInit = false
        popup(R.id.btn_positive)!!.performClick()
        waitUntil("consent closed") { !main.agreePop!!.isShowing }
        assertTrue(SPUtil.getSPData(app, Constant.IS_FIRST, false))
        assertTrue("the analytics SDK started", UMConfigure.isInit)
        // three tabs switch the three fragments
        for (t in 0..2) {
            tabs(main).getTabAt(t)!!.select()
            // Exactly one fragment is shown: for t = 1, fragments 0 and 2 are hidden and fragment
            // 1 is not.
            waitUntil("tab $t") { main.fragments.indices.all { main.fragments[it]!!.isHidden == (it != t) } }
        }
        // back twice within 2 s closes every screen
        val other = launch(ChangePwdActivity::class.java).get()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first press is consumed and only shows the toast; the activity keeps running until a
        // second press within 2 s.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(main.isFinishing && other.isFinishing)
        // accepted once: no popup again; the first launch of the process checks for an update instead
        assertNull(openMain(consented = true).agreePop)
        // With the update flag on and consent not given, the update check runs instead of the
        // consent popup, and the flag goes back to false so the check happens once per process.
        Constant.isShowUpdate = true
        val first = openMain(consented = false)
        assertNull(first.agreePop)
        waitUntil("update popup") { popup(R.id.tv_version_msg) != null }
        assertFalse(Constant.isShowUpdate)
    }

    @Test
    fun homeFiguresTabsGridsAndShare() {
        login()
        val main = openMain()
        // Figures arrive asynchronously; the default tab shows 18650.5 as sales and 46 orders.
        waitUntil("figures") { text(main, R.id.tv_sales) == "18650.5" }
        assertEquals("A区-01 - 张晓梅", text(main, R.id.tv_user_name))
        assertEquals("46", text(main, R.id.tv_orders))
        // tab2 and tab3 rebind the same TextViews at once; tab3 also relabels the second figure
        // and shows a percentage.
        main.findViewById<View>(R.id.tab2).performClick()
        assertEquals("9320", text(main, R.id.tv_sales))
        assertEquals("2", text(main, R.id.tv_newadd))
        main.findViewById<View>(R.id.tab3).performClick()
        assertEquals("286400", text(main, R.id.tv_sales))
        assertEquals("完成率", text(main, R.id.tv_change_order))
        assertEquals("81.83%", text(main, R.id.tv_orders))
        // The chosen figure tab is stored under tabIndex, 3 after tab3, read with 1 as its
        // default.
        assertEquals(3, SPUtil.getSPData<Int>(app, "tabIndex", 1))
        // the stored tab comes back when home is shown again
        tabs(main).getTabAt(1)!!.select()
        // Leaving home and coming back rebinds from the stored tab, so 286400 shows again rather
        // than the default tab's 18650.5.
        tabs(main).getTabAt(0)!!.select()
        waitUntil("tab 3 restored") { text(main, R.id.tv_sales) == "286400" }
        // to-do grid: a header and four items, each opens its page
        val ai = main.findViewById<RecyclerView>(R.id.home_rv_ai)
        // Five entries: a header at position 0 and four items at 1 to 4.
        waitUntil("to-do grid") { ai.adapter?.itemCount == 5 }
        tapRow(ai, 1)
        assertEquals("待配图商品", ai.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_ai_text).text)
        assertTrue(started(main, WebViewActivity::class.java).getStringExtra("url")!!.contains("/h5/todo?kind=noPicture"))
        // menu grid: two groups (5 + 2 items); H5 opens its url, native names open their screens
        val menu = main.findViewById<RecyclerView>(R.id.home_rv)
        // Nine entries: a header, five items, a second header and two items, so positions 1 to 4
        // are items of the first group.
        waitUntil("menu grid") { menu.adapter?.itemCount == 9 }
        tapRow(menu, 1)
        assertEquals(server.url() + "/h5/sales", started(main, WebViewActivity::class.java).getStringExtra("url"))
        // Positions 2, 3 and 4 carry native names and start their screens directly, while position
        // 1 is an H5 item opened by url.
        tapRow(menu, 2); started(main, ConfigImageActivity::class.java)
        tapRow(menu, 3); started(main, ChangePriceNewActivity::class.java)
        tapRow(menu, 4); started(main, AppShareActivity::class.java)
        // share popup: the app promotion code
        main.findViewById<View>(R.id.im_share).performClick()
        // The popup's app entry starts AppShareActivity with the title extra that hides its tabs,
        // as ShareAndWebTest checks.
        waitUntil("share popup") { popup(R.id.app) != null }
        popup(R.id.app)!!.performClick()
        assertEquals("APP推广码", started(main, AppShareActivity::class.java).getStringExtra("title"))
    }

    @Test
    fun boardPadsGroupsAndRoutes() {
        login()
        val main = openMain()
        tabs(main).getTabAt(1)!!.select()
        val rv = main.findViewById<RecyclerView>(R.id.kanban_rv)
        // 4 items padded to 6, 2 padded to 3, the empty group left out: 2 headers + 9 cells
        waitUntil("board") { rv.adapter?.itemCount == 11 }
        // Layout: header 0, items 1 to 4, padding 5 and 6, header 7, items 8 and 9, padding 10;
        // tapping padding 6 starts nothing.
        tapRow(rv, 6)
        assertNull(nextStarted(main))
        tapRow(rv, 2)
        val web = started(main, WebViewActivity::class.java)
        assertEquals("毛利看板", web.getStringExtra("title"))
        assertEquals(server.url() + "/h5/board/profit", web.getStringExtra("url"))
        // Position 9 is the second item of the second group and opens the price list.
        tapRow(rv, 9); started(main, ChangePriceNewActivity::class.java)
        // a cell's view reused for a padding cell shows nothing of the item before
        val cell = rv.findViewHolderForAdapterPosition(2)!!
        // Binding the holder of item 2 to padding position 6 must clear its text, or the reused
        // view would still show item 2.
        rv.adapter!!.bindViewHolder(cell, 6)
        assertEquals("", cell.itemView.findViewById<TextView>(R.id.item_tv).text.toString())
    }

    @Test
    fun mainWithoutItsAnswersAndAfterLeaving() {
        login()
        // the backend out of reach: a figure tap says its address is missing
        System.setProperty("galnoza.baseUrl", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        // ServerSocket(0) takes a free port and use closes it, so nothing listens there; the base
        // url is restored as soon as the launch returns.
        val main = try { openMain() } finally { System.setProperty("galnoza.baseUrl", server.url()) }
        waitUntil("the failure") { ShadowToast.getTextOfLatestToast()?.contains("Failed to connect") == true }
        // Waits out the same 500 ms tap guard that tapRow does.
        Thread.sleep(510)
        main.findViewById<View>(R.id.ll_tv_sales).performClick()
        // With no answer the sales figure has no target address, so the tap shows this toast
        // instead of opening a page.
        assertEquals("服务器异常，跳转地址为空", ShadowToast.getTextOfLatestToast())
        // left: a late loading call and a screen lock touch no screen
        val fragments = launch(MainActivity::class.java).pause().stop().destroy().get().fragments
        (fragments[0] as BaseFragment).showLoading()
        // The fragment's showLoading was called after its activity was destroyed, and now a
        // screen-off broadcast is sent; the test passes if neither throws once the main looper
        // runs.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun mineShowsAccountCacheAndLogsOut() {
        login()
        // 2 × 1024 × 1024 bytes, so the shown cache size reads 2.0M.
        File(app.cacheDir, "big.bin").writeBytes(ByteArray(2 * 1024 * 1024))
        val main = openMain()
        tabs(main).getTabAt(2)!!.select()
        // The version from the server appears in tv_version_code in color_ED0002, while tv_version
        // shows the installed version.
        waitUntil("mine") { text(main, R.id.tv_version_code) == "V1.1.0" }
        assertEquals(ContextCompat.getColor(app, R.color.color_ED0002), main.findViewById<TextView>(R.id.tv_version_code).currentTextColor)
        assertEquals("版本号：1.0.0", text(main, R.id.tv_version))
        assertEquals("张晓梅", text(main, R.id.tv_name))
        assertEquals(USER, text(main, R.id.tv_phone))
        // Hidden for this login type; the admin test below shows it.
        assertEquals(View.GONE, main.findViewById<View>(R.id.switch_account).visibility)
        assertEquals("2.0M", text(main, R.id.tv_size))
        main.findViewById<View>(R.id.clear_cache).performClick()
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast())
        // Clearing deletes the cache files and rebinds the size to 0M.
        assertEquals("0M", text(main, R.id.tv_size))
        assertFalse(File(app.cacheDir, "big.bin").exists())
        main.findViewById<View>(R.id.ll_change_pwd).performClick()
        started(main, ChangePwdActivity::class.java)
        // logout: the popup, back to login with the login cleared
        val mine = main.fragments[2] as MineFragment
        // Fragment 2 backs the mine tab; its pop is the logout confirmation.
        main.findViewById<View>(R.id.ll_logout).performClick()
        assertTrue(mine.pop!!.isShowing)
        mine.pop!!.findViewById<View>(R.id.logout).performClick()
        // Confirming finishes MainActivity, starts LoginActivity and clears the stored login.
        waitUntil("login screen") { main.isFinishing }
        started(main, LoginActivity::class.java)
        assertFalse(LoginUtils.isLogin())
    }

    @Test
    fun mineSwitchesAdminShop() {
        // Login type 2 is the admin path, and the shop is set before MainActivity starts, so mine
        // shows the M003 stall.
        login(ADMIN, ADMIN_PWD, 2)
        useShop("M003")
        val main = openMain()
        tabs(main).getTabAt(2)!!.select()
        waitUntil("mine") { text(main, R.id.tv_name) == "B区-08 - 李建国" }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.switch_account).visibility)
        main.findViewById<View>(R.id.switch_account).performClick()
        val pick = started(main, ChanceShopActivity::class.java)
        assertEquals("my", pick.getStringExtra("key"))
        // After the picker opens, the tab bar reports position 0.
        assertEquals(0, tabs(main).selectedTabPosition)
        useShop("M001")
        // The shop is switched to M001 first, so RESULT_OK makes mine reload and show the new
        // stall with the same employee.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null)
        assertEquals("A区-01 - 李建国", text(main, R.id.tv_name))
    }
}
