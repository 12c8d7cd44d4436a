package com.galnoza.cloud

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.utils.Constant
import com.galnoza.cloud.utils.LoginUtils
import com.galnoza.cloud.widget.ZpPhoneEditText
import com.galnoza.framework.common.SPUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Splash, login, shop choice, session expiry and visits. */
class LoginFlowTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Constant.Login_Type is static and the admin toggle sets it to 2, so it is reset after every
     * test.
     */
    @After
    fun normalMode() { Constant.Login_Type = 1 }

    /**
     * Polls because a screen may start the next one only after a background request returns;
     * waitUntil fails the test after 10 s.
     */
    private fun next(activity: Activity): Intent {
        var next: Intent? = null
        waitUntil("a screen to start") { next = nextStarted(activity); next != null }
        return next!!
    }

    private fun started(activity: Activity) = next(activity).component!!.className

    private fun splash(intent: Intent? = null) = next(launch(LauncherActivity::class.java, intent).get())

    private fun type(login: Activity, phone: String, pwd: String) {
        login.findViewById<EditText>(R.id.ed_phone).setText(phone)
        login.findViewById<EditText>(R.id.ed_pwd).setText(pwd)
    }

    @Test
    fun splashOpensMainForAStoredLoginAndPassesAPush() {
        // login() stores a type 1 login, which sends the splash to MainActivity.
        login()
        assertEquals(MainActivity::class.java.name, splash().component!!.className)

        val url = server.url() + "/h5/report"
        // The push extras reach MainActivity with the url unchanged.
        val push = splash(Intent(app, LauncherActivity::class.java).putExtra("type", "1").putExtra("url", url))
        assertEquals(MainActivity::class.java.name, push.component!!.className)
        assertEquals(url, push.getStringExtra("url"))

        // A stored type 2 login sends the splash to the login screen instead.
        login(ADMIN, ADMIN_PWD, 2)
        assertEquals(LoginActivity::class.java.name, splash().component!!.className)
    }

    @Test
    fun loginButtonNeedsElevenDigitsAndAPasswordAndShowsTheServersMessage() {
        val login = launch(LoginActivity::class.java).get()
        val button = login.findViewById<TextView>(R.id.bt_login)
        // Ten digits keep the button disabled, yet a tap still answers with a toast.
        type(login, "1380000000", USER_PWD)
        assertFalse(button.isEnabled)
        button.performClick()
        assertEquals("用户名输入错误", ShadowToast.getTextOfLatestToast())
        type(login, USER, "")
        assertFalse(button.isEnabled)
        type(login, USER, "654321")
        assertTrue(button.isEnabled)
        button.performClick()
        waitUntil("the stand-in's message") { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertFalse(LoginUtils.isLogin())
    }

    @Test
    fun normalLoginReachesMainAndIsRemembered() {
        val login = launch(LoginActivity::class.java).get()
        type(login, USER, USER_PWD)
        login.findViewById<TextView>(R.id.bt_login).performClick()
        assertEquals(MainActivity::class.java.name, started(login))
        assertTrue(login.isFinishing)
        assertEquals("M001", LoginUtils.getLoginInfo().merchantCode)
        // The typed account and the plain password are kept in SPUtil, and they fill a fresh login
        // screen after the login itself is cleared.
        assertEquals(USER, SPUtil.getSPData(app, "account", ""))
        assertEquals(USER_PWD, SPUtil.getSPData(app, "password", ""))

        LoginUtils.clearLoginInfo()
        val again = launch(LoginActivity::class.java).get()
        // The phone field shows the number grouped 3-4-4 with spaces.
        assertEquals("138 0000 0001", again.findViewById<ZpPhoneEditText>(R.id.ed_phone).text.toString())
        assertEquals(USER_PWD, again.findViewById<EditText>(R.id.ed_pwd).text.toString())
        assertTrue(again.findViewById<TextView>(R.id.bt_login).isEnabled)
    }

    @Test
    fun adminModeReachesShopChoice() {
        val login = launch(LoginActivity::class.java).get()
        val toggle = login.findViewById<TextView>(R.id.admin_login)
        toggle.performClick()
        waitUntil("admin mode") { Constant.Login_Type == 2 }
        // In admin mode the toggle offers the normal login back, and the manage area replaces the
        // logo.
        assertEquals("普通用户登录", toggle.text.toString())
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.ll_manage).visibility)
        assertEquals(View.GONE, login.findViewById<View>(R.id.ll_login_logo).visibility)
        type(login, ADMIN, ADMIN_PWD)
        login.findViewById<TextView>(R.id.bt_login).performClick()
        assertEquals(ChanceShopActivity::class.java.name, started(login))
        assertEquals(2, LoginUtils.getLoginInfo().loginType)
        // An admin login carries no merchant until a shop is chosen.
        assertTrue(LoginUtils.getLoginInfo().merchantCode.isNullOrEmpty())
    }

    /**
     * Only laid-out children holding [id] count, so title rows and shop rows are told apart by the
     * id they carry.
     */
    private fun texts(list: RecyclerView, id: Int) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id) }

    @Test
    fun shopChoiceSelectsOneSwitchesAndExits() {
        login(ADMIN, ADMIN_PWD, 2)
        val shop = launch(ChanceShopActivity::class.java).get()
        val list = shop.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the shops") { texts(list, R.id.tv_shop_name).size == 3 }
        assertEquals(listOf("华东冻品市场", "华南水产市场"), texts(list, R.id.tv_shop_title).map { it.text.toString() })
        fun shopView(stall: String) = texts(list, R.id.tv_shop_name).first { it.text.toString() == stall }
        shopView("A区-01").performClick()
        waitUntil("A区-01 selected") { shopView("A区-01").isSelected }
        shopView("B区-08").performClick()
        waitUntil("B区-08 selected") { shopView("B区-08").isSelected }
        // Selection is single: choosing B区-08 clears A区-01.
        assertFalse(shopView("A区-01").isSelected)

        shop.findViewById<TextView>(R.id.confirm).performClick()
        assertEquals(MainActivity::class.java.name, started(shop))
        // Confirming writes the chosen shop's merchant code and stall into the stored login.
        assertEquals("M003", LoginUtils.getLoginInfo().merchantCode)
        assertEquals("B区-08", LoginUtils.getLoginInfo().merchantStall)

        val again = launch(ChanceShopActivity::class.java).get()
        again.findViewById<TextView>(R.id.bt_exit).performClick()
        assertFalse(LoginUtils.isLogin())
        assertEquals(LoginActivity::class.java.name, started(again))
    }

    @Test
    fun shopChoiceWithoutAListShowsNoDataAndGoesBackToLogin() {
        // With nobody logged in, no shop list arrives and the no-data view shows.
        val shop = launch(ChanceShopActivity::class.java).get()
        waitUntil("the no-data view") { shop.findViewById<View>(R.id.ll_no_data).visibility == View.VISIBLE }
        assertEquals(View.GONE, shop.findViewById<View>(R.id.recycler_view).visibility)
        assertEquals(View.GONE, shop.findViewById<View>(R.id.confirm).visibility)
        (shop.findViewById<ViewGroup>(R.id.my_title).getChildAt(0)).performClick()
        assertEquals(LoginActivity::class.java.name, started(shop))
        assertTrue(shop.isFinishing)
    }

    @Test
    fun anExpiredTokenClosesTheScreensAndShowsLogin() {
        val token = login().token
        val pwd = launch(ChangePwdActivity::class.java).get()
        waitUntil("the visit") { server.visits().any { it["link"] == "ChangePwdActivity" && it["token"] == token } }
        var answer: String? = null
        DataManager().logout({ answer = it }) { throw AssertionError(it) }
        waitUntil("the logout") { answer != null }

        val share = launch(AppShareActivity::class.java,
            Intent(app, AppShareActivity::class.java).putExtra("title", "小程序推广码")).get()
        // Opening another screen then ends with both screens finishing and LoginActivity started
        // from the application.
        waitUntil("the screens to close") { pwd.isFinishing && share.isFinishing }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
    }
}
