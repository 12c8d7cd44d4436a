/*
 * Drives the update flow from MainActivity's third tab: flags are set, storage permissions are
 * granted and a user logs in. The test then opens the version popup and taps update. The download
 * runs twice. The first run happens while unknown-source installs are not allowed, so the install
 * settings screen is asked for and its OK result leads to the install. The second run happens once
 * installs are allowed, so the install follows the download directly. A second test pins AppUtils'
 * version comparison and number formats.
 */
package com.galnoza.cloud.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.galnoza.cloud.AppTest
import com.galnoza.cloud.MainActivity
import com.galnoza.cloud.R
import com.google.android.material.tabs.TabLayout
import com.galnoza.framework.common.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A newer version on the stand-in is offered, downloaded and handed to the installer. */
class UpdateTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Taps "check new version" on the mine tab and then "update" in the popup. */
    private fun checkAndUpdate(main: MainActivity) {
        main.findViewById<View>(R.id.check_new_version).performClick()
        waitUntil("version popup") { popup(R.id.update) != null }
        assertEquals("1. 新增商品配图\n2. 修复已知问题", (popup(R.id.tv_version_msg) as TextView).text.toString())
        assertEquals(View.VISIBLE, popup(R.id.refuse)!!.visibility)
        popup(R.id.update)!!.performClick()
    }

    /**
     * The install must be a view intent with the APK MIME type and a content URI under the app's
     * provider authority. The downloaded file must start with the served package text.
     */
    private fun assertInstall(i: Intent) {
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("com.galnoza.cloud.provider", i.data!!.authority)
        assertEquals("application/vnd.android.package-archive", i.type)
        assertTrue(File(Constant.localPath).readText().startsWith("galnoza cloudApp 1.1.0"))
    }

    @Test
    fun newerVersionDownloadsAndInstalls() {
        Constant.isShowUpdate = false
        AppUtils.isShowLoading = false
        SPUtil.setSPData(app, Constant.IS_FIRST, true)
        // Storage is granted up front, so the only activity the flow should start before
        // installing is the settings screen checked below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        login()
        val main = launch(MainActivity::class.java).get()
        // Index 2 is the tab that holds check_new_version; its version label reading V1.1.0 shows
        // the tab has loaded.
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        waitUntil("mine tab") { main.findViewById<TextView>(R.id.tv_version_code).text.toString() == "V1.1.0" }
        // not yet allowed to install: the settings screen is asked for, its OK installs
        checkAndUpdate(main)
        var ask: Intent? = null
        waitUntil("install permission asked") { ask = nextStarted(main); ask != null }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask!!.action)
        // Hands RESULT_OK for the settings intent back to MainActivity; the install intent that
        // follows is started through the application.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null)
        assertInstall(shadowOf(app).nextStartedActivity)
        // allowed: installs right after the download
        File(Constant.localPath).delete()
        // With installs allowed, no settings screen is asked for, and the install intent is the
        // next one the application starts.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        checkAndUpdate(main)
        var install: Intent? = null
        waitUntil("install") { install = shadowOf(app).nextStartedActivity; install != null }
        assertInstall(install!!)
        assertNull(popup(R.id.update))
    }

    @Test
    fun versionCompareAndFormats() {
        // "1.0.9" sorts before "1.0.10", so parts compare as numbers, not as text. "1.0" equals
        // "1.0.0", and a null version compares as equal.
        assertTrue(AppUtils.compareVersion("1.0.9", "1.0.10") < 0)
        assertEquals(0, AppUtils.compareVersion("1.0", "1.0.0"))
        assertEquals(0, AppUtils.compareVersion("2.0", null))
        // Null or empty input formats as "--". A whole number loses its ".0", 12.345f rounds to
        // "12.35", and "81.83%" passes through unchanged.
        assertEquals("--", AppUtils.formatFloat(null))
        assertEquals("12.35", AppUtils.formatFloat(12.345f))
        assertEquals("3", AppUtils.formatDouble(3.0))
        assertEquals("--", AppUtils.formatInt(null))
        assertEquals("--", AppUtils.formatString(""))
        assertEquals("--", AppUtils.formatStringInt(null))
        assertEquals("12", AppUtils.formatStringInt("12.0"))
        assertEquals("81.83%", AppUtils.formatStringInt("81.83%"))
    }
}
