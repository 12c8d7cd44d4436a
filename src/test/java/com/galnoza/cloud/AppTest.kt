package com.galnoza.cloud

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.net.LoginBean
import com.galnoza.cloud.utils.LoginUtils
import com.galnoza.framework.common.AppUtil
import com.galnoza.framework.dialog.loadingDialog.YSLoadingDialog
import com.galnoza.stub.StubServer
import com.google.gson.JsonObject
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import razerdp.basepopup.BasePopupInitializer
import razerdp.basepopup.BasePopupSDK

/** Base of the app's tests: the backend stand-in in this JVM, the app pointed at it, nobody logged in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        const val USER = "13800000001"
        const val USER_PWD = "123456"
        const val ADMIN = "13900000002"
        const val ADMIN_PWD = "admin888"
        lateinit var server: StubServer

        @JvmStatic @BeforeClass
        fun startServer() {
            server = StubServer.start(0)
            System.setProperty("galnoza.baseUrl", server.url())
            System.setProperty("galnoza.uploadUrl", server.url() + "/upload/")
        }

        @JvmStatic @AfterClass
        fun stopServer() = server.stop()
    }

    @Before
    fun loggedOut() {
        LoginUtils.clearLoginInfo()
        // A device starts BasePopup's initializer (a manifest provider) with the app; Robolectric starts
        // providers only when asked, and BasePopupSDK keeps the first Application in a static field, as
        // YSLoadingDialog keeps its popup.
        YSLoadingDialog::class.java.getDeclaredField("popLoading").apply { isAccessible = true }.set(YSLoadingDialog.getInstance(), null)
        BasePopupSDK::class.java.getDeclaredField("mApplicationContext").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(BasePopupInitializer::class.java, "com.galnoza.cloud.basepopup")
    }

    /** Runs the main looper until [done] holds (background requests deliver there), at most 10 s. */
    fun waitUntil(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Logs in through the app's own DataManager, which stores the login as the login screen does. */
    fun login(account: String = USER, pwd: String = USER_PWD, type: Int = 1): LoginBean {
        val body = JsonObject()
        body.addProperty("account", account)
        body.addProperty("password", AppUtil.stringToMD5(pwd))
        body.addProperty("loginType", type)
        var bean: LoginBean? = null
        DataManager().login(body, { bean = it }) { throw AssertionError(it) }
        waitUntil("login") { bean != null }
        return bean!!
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The view [id] in a shown popup window (BasePopup). */
    fun popup(id: Int): View? = WindowManagerGlobal.getInstance().windowViews
        .firstNotNullOfOrNull { find(it, id) }?.takeIf { it.isShown }

    // PopupWindow's decor view is a root namespace, which findViewById from above skips.
    private fun find(v: View, id: Int): View? = if (v.id == id) v else
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), id) } }
}
