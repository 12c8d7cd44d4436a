/*
 * Opens LoginActivity and exercises the framework's dialogs through Robolectric shadows. These are
 * the activity's showLoading and hideLoading popup, the IOSLoadingDialog instance, and
 * AlertDialogManager's alerts with two, one or no listeners. Each loading test checks three
 * things: a second show reuses the same window, a hide closes it, and a show right after a hide
 * still leaves it showing once the main looper has run. Alerts are checked for their message,
 * their button labels and the listener each button runs.
 */
package com.galnoza.framework

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.galnoza.cloud.AppTest
import com.galnoza.cloud.LoginActivity
import com.galnoza.framework.dialog.AlertDialogManager
import com.galnoza.framework.dialog.loadingDialog.IOSLoadingDialog
import com.galnoza.framework.dialog.loadingDialog.YSLoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The framework's loading popup, loading dialog and alert dialogs. */
class DialogsTest : AppTest() {

    @Test
    fun loadingPopupShowsOnceAndHides() {
        val a = launch(LoginActivity::class.java).get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        a.showLoading()
        // showLoading does not show the popup at once, so the test polls until the latest popup
        // window is showing.
        waitUntil("the loading popup") { app.latestPopupWindow?.isShowing == true }
        val popup = app.latestPopupWindow
        assertNotNull(popup.contentView.findViewById<View>(R.id.loading))
        a.showLoading()
        // A second showLoading while the popup is showing reuses that popup rather than creating
        // another.
        assertSame(popup, app.latestPopupWindow)
        a.hideLoading()
        waitUntil("the popup to hide") { !popup.isShowing }
        // shown again right after a hide: the delayed hide leaves it
        a.showLoading(); a.hideLoading(); a.showLoading()
        // 300 ms of real time and then idle() give any hide scheduled by hideLoading its chance to
        // run before the check.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(app.latestPopupWindow.isShowing)
    }

    @Test
    fun iosLoadingDialogShowsWithoutBackAndHides() {
        val a = launch(LoginActivity::class.java).get()
        val loading = IOSLoadingDialog.getInstance()
        loading.showDialog(a)
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog carries the loading view and is not cancelable, so the back key press below
        // must leave it showing.
        assertTrue(dialog.isShowing && dialog.findViewById<View>(R.id.loading) != null && !shadowOf(dialog).isCancelable)
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        loading.showDialog(a)
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertTrue(dialog.isShowing)
        loading.hideDialog()
        waitUntil("the dialog to hide") { !dialog.isShowing }
        loading.showDialog(a)
        val again = ShadowDialog.getLatestDialog()
        loading.hideDialog(); loading.showDialog(a)
        // Runs the same show, hide, show sequence as the popup test, with a 400 ms wait.
        Thread.sleep(400)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(again.isShowing)
    }

    @Test
    fun alertDialogsShowTheirButtons() {
        launch(LoginActivity::class.java)
        var answer = ""
        // Two listeners give 确定 and 取消 buttons; tapping the negative one runs the second listener
        // and closes the dialog.
        AlertDialogManager.showAlertDialog("删除这条记录？", { _, _ -> answer = "ok" }, { _, _ -> answer = "cancel" })
        val both = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("删除这条记录？", shadowOf(both).message)
        assertEquals("确定" to "取消", both.getButton(DialogInterface.BUTTON_POSITIVE).text to both.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        both.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil("the answer") { answer == "cancel" && !both.isShowing }

        AlertDialogManager.showAlertDialog("已保存", { _, _ -> answer = "ok" })
        val one = ShadowAlertDialog.getLatestAlertDialog()
        // With one listener the negative button still exists but is GONE.
        assertEquals(View.GONE, one.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        one.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the answer") { answer == "ok" && !one.isShowing }

        AlertDialogManager.showAlertDialog("网络异常")
        val plain: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("网络异常", shadowOf(plain).message)
        // With no listener the positive button still closes the dialog.
        plain.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the dialog to close") { !plain.isShowing }
    }
}
