/*
 * Checks that with no stored login the splash starts LoginActivity, and that this intent builds a
 * screen with phone, password and login views.
 */
package com.galnoza.cloud

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric

/** The splash opens the login screen when nobody is logged in. */
class LauncherTest : AppTest() {
    @Test
    fun splashOpensLoginWhenLoggedOut() {
        val splash = launch(LauncherActivity::class.java).get()
        var next: android.content.Intent? = null
        // The splash moves on only later, so the test polls for the started activity while the
        // main looper runs.
        waitUntil("the splash to move on") { next = nextStarted(splash); next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertNotNull(login.findViewById<TextView>(R.id.ed_phone))
        assertNotNull(login.findViewById<TextView>(R.id.ed_pwd))
        assertNotNull(login.findViewById<TextView>(R.id.bt_login))
    }
}
