/*
 * Checks ChangePwdActivity's input rules and SearchActivity's suggestions, result and per-mode
 * history under Robolectric, against the test server from AppTest. search launches SearchActivity
 * with a type extra that selects the mode. suggest types a key and steps the main looper until
 * suggestion rows are laid out. result checks that the activity finished with RESULT_OK and reads
 * keyword and code from its result. tags reads the history tags, so a fresh SearchActivity shows
 * what earlier ones stored.
 */
package com.galnoza.cloud

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.galnoza.cloud.net.SearchItemBean
import com.galnoza.cloud.utils.Constant
import com.galnoza.framework.common.SPUtil
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Change of password and search with its history. */
class PasswordAndSearchTest : AppTest() {
    private val ctx get() = RuntimeEnvironment.getApplication()

    private fun search(type: String) =
        launch(SearchActivity::class.java, Intent(ctx, SearchActivity::class.java).putExtra("type", type)).get()

    private fun tags(a: Activity): List<String> {
        val flow = a.findViewById<TagFlowLayout>(R.id.flowlayout)
        return (0 until flow.childCount).map { (flow.getChildAt(it) as TextView).text.toString() }
    }

    /** Types [key] and waits for the suggestion rows of the middle fragment. */
    private fun suggest(a: SearchActivity, key: String): RecyclerView {
        a.searchEdit!!.setText(key)
        var list: RecyclerView? = null
        waitUntil("suggestions for $key") {
            // Advances the paused main looper 20 ms on each poll, so work posted with a delay
            // after typing can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            list = a.findViewById(R.id.recycler_view)
            (list?.childCount ?: 0) > 0
        }
        return list!!
    }

    private fun rows(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.search_key).text.toString() }

    private fun result(a: Activity): Pair<String?, String?> {
        // Only a finished activity has delivered its result.
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val data = shadowOf(a).resultIntent
        return data.getStringExtra("keyword") to data.getStringExtra("code")
    }

    @Test
    fun changePasswordChecksThenStoresNewPassword() {
        login(ADMIN, ADMIN_PWD, 2)
        val a = launch(ChangePwdActivity::class.java).get()
        val pwd = a.findViewById<EditText>(R.id.new_pwd)
        val sure = a.findViewById<EditText>(R.id.sure_pwd)
        val confirm = a.findViewById<TextView>(R.id.confirm)
        // Toasts are reset before each click, so a null return means this submit showed none and
        // not that an older toast was read.
        fun submit(p: String, s: String): String? {
            pwd.setText(p); sure.setText(s)
            ShadowToast.reset()
            confirm.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return ShadowToast.getTextOfLatestToast()
        }
        // confirm stays disabled while either field has fewer than 6 characters, whichever field
        // is typed last.
        pwd.setText("abc12"); sure.setText("abc123")
        assertFalse("under 6 characters", confirm.isEnabled)
        sure.setText("abc12"); pwd.setText("abc123")
        assertFalse(confirm.isEnabled)
        sure.setText("abc123")
        assertTrue(confirm.isEnabled)
        // The character rule is checked only on submit: a symbol or a space passes the length
        // check but gets this toast.
        val rule = "密码支持大写字母、小写字母或数字，长度必须为6-20位"
        assertEquals(rule, submit("abc12!", "abc12!"))
        assertEquals(rule, submit("abc123", "abc 123"))
        // Mismatched inputs get their own toast and leave the screen open.
        assertEquals("两次密码输入不一致", submit("abc123", "abc124"))
        assertFalse(a.isFinishing)

        submit("New888", "New888")
        waitUntil("the change") { a.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // Logging in again with the new password shows the server stored it.
        assertEquals(ADMIN, login(ADMIN, "New888", 2).employeeTel)
    }

    @Test
    fun searchSuggestsGoodsReturnsThePickAndShowsItInHistory() {
        login()
        val a = search(Constant.GOODS_KEY)
        // A new login starts with no goods history.
        assertEquals(emptyList<String>(), tags(a))
        val list = suggest(a, "鸡")
        // Each row shows the name and spec followed by a space; the keyword returned below has no
        // trailing space.
        assertEquals(listOf("冷冻鸡翅中 10kg/箱 ", "冷冻鸡全腿 12kg/箱 "), rows(list))
        list.getChildAt(1).performClick()
        assertEquals("冷冻鸡全腿 12kg/箱" to "SP1002", result(a))

        val again = search(Constant.GOODS_KEY)
        // The pick was saved as history, and tapping its tag returns the same keyword and code.
        assertEquals(listOf("冷冻鸡全腿 12kg/箱"), tags(again))
        again.findViewById<TagFlowLayout>(R.id.flowlayout).getChildAt(0).performClick()
        assertEquals("冷冻鸡全腿 12kg/箱" to "SP1002", result(again))
    }

    @Test
    fun suggestionsFollowTheMode() {
        login()
        val users = search(Constant.USER_KEY)
        val u = suggest(users, "王")
        // Customer rows show name and phone, but the result returns the name with the customer
        // code.
        assertEquals(listOf("王记火锅 13611110001", "王府饺子馆 13611110004"), rows(u))
        u.getChildAt(0).performClick()
        assertEquals("王记火锅" to "KH001", result(users))

        val stock = search("goods_unsalableList")
        val s = suggest(stock, "芝麻")
        // This row has only the name before the space.
        assertEquals(listOf("黑芝麻汤圆 "), rows(s))
        s.getChildAt(0).performClick()
        assertEquals("黑芝麻汤圆" to "G1011", result(stock))

        // Goods searches ask for goods on sale; the image screen's also for goods off sale.
        assertEquals(listOf("猪五花肉 20kg/箱 ", "速冻水饺 猪肉白菜 1kg*10袋 "), rows(suggest(search(Constant.GOODS_KEY), "猪")))
        // The image screen's mode also lists goods off sale, so the same key gives 3 rows instead
        // of 2.
        assertEquals(3, rows(suggest(search(Constant.CONFIG_IMAGE), "猪")).size)

        // A customer must be picked from the list: Enter only asks for it.
        val pick = search(Constant.USER_LIST_KEY)
        pick.searchEdit!!.setText("老陈")
        // In this mode free text is refused: Enter shows the toast and the screen stays open.
        pick.searchEdit!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals("请在下拉联想的客户中选择客户", ShadowToast.getTextOfLatestToast())
        assertFalse(pick.isFinishing)
    }

    @Test
    fun historyKeepsTenNewestPerModeAndDeletesAfterConfirm() {
        login()
        val soft = search(Constant.GOODS_KEY)
        soft.searchEdit!!.setText("k0")
        // The IME search action and the Enter key both submit free text with an empty code.
        soft.searchEdit!!.onEditorAction(EditorInfo.IME_ACTION_SEARCH) // the soft keyboard's search key
        assertEquals("k0" to "", result(soft))
        // History is ordered newest first; the short sleeps keep entry times apart so the order is
        // fixed.
        Thread.sleep(5)
        val a = search(Constant.GOODS_KEY)
        a.searchEdit!!.setText("k1")
        a.searchEdit!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals("k1" to "", result(a))
        // k2 to k11 join k0 and k1, twelve distinct keys in all.
        for (i in 2..11) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5)); Thread.sleep(5)
            a.searchData(SearchItemBean("k$i", "c$i", "", 0), true)
        }
        // A repeated keyword with a different code adds no second k5.
        a.searchData(SearchItemBean("k5", "other", "", 0), true)
        val again = search(Constant.GOODS_KEY)
        // Twelve keys minus the two oldest, k0 and k1, leave k11 down to k2, newest first, and k5
        // keeps its place.
        assertEquals((11 downTo 2).map { "k$it" }, tags(again))
        // Each mode keeps its own history, so the customer mode shows nothing.
        assertEquals(emptyList<String>(), tags(search(Constant.USER_KEY)))

        val delete = search(Constant.GOODS_KEY)
        // The negative button keeps all ten tags; the positive one clears them.
        delete.findViewById<View>(R.id.im_delete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(10, tags(delete).size)
        delete.findViewById<View>(R.id.im_delete).performClick()
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("是否删除历史记录?", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // An empty history hides the tag layout.
        assertEquals(View.GONE, delete.findViewById<View>(R.id.flowlayout).visibility)
        // The stored history becomes an empty string instead of being removed, since the default x
        // is not returned.
        assertEquals("", SPUtil.getSPData(ctx, Constant.GOODS_KEY, "x"))
        assertEquals(emptyList<String>(), tags(search(Constant.GOODS_KEY)))
    }
}
