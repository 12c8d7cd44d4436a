/*
 * Covers AppShareActivity's two promotion QR codes and their WeChat shares, ShareUtils' text and
 * image shares, and both web screens with their headers, settings and JavaScript bridges. code
 * fetches the expected PNG through DataManager, and shown reads the bytes the displayed bitmap
 * came from, so the two are compared byte for byte. installWeChat registers a package the WeChat
 * SDK accepts, and share then runs an action and rebuilds the SendMessageToWX.Req from the started
 * intent's extras. The web tests call the bridge objects directly and fire the WebViewClient and
 * WebChromeClient callbacks themselves.
 */
package com.galnoza.cloud

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.net.QiNiuRes
import com.galnoza.cloud.net.QrImageBean
import com.galnoza.cloud.utils.LoginUtils
import com.galnoza.cloud.utils.ShareUtils
import com.galnoza.cloud.widget.CommonPageHeader
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import wendu.dsbridge.DWebView
import java.io.File

/** Promotion codes with the WeChat share, web pages with the JS API. */
class ShareAndWebTest : AppTest() {

    /**
     * Each pair becomes a string extra on the launch intent.
     */
    private fun <T : Activity> start(cls: Class<T>, vararg extras: Pair<String, String>) =
        launch(cls, Intent(RuntimeEnvironment.getApplication(), cls).apply { extras.forEach { putExtra(it.first, it.second) } }).get()

    private fun vis(a: Activity, id: Int) = a.findViewById<View>(id).visibility

    /** The mall (or app) code's PNG as the stand-in answers it to the app's DataManager. */
    private fun code(mall: Boolean): ByteArray {
        var bean: QrImageBean? = null
        // Exactly one of the two requests runs, chosen by mall; errors become an AssertionError.
        if (mall) DataManager().popularizeMall({ bean = it }) { throw AssertionError(it) }
        else DataManager().popularizeApp({ bean = it }) { throw AssertionError(it) }
        waitUntil("code") { bean != null }
        return Base64.decode(bean!!.pngBase64, Base64.DEFAULT)
    }

    /** The PNG bytes the shown QR image was decoded from. */
    private fun shown(a: Activity): ByteArray? =
        (a.findViewById<ImageView>(R.id.im_qr_code).drawable as? BitmapDrawable)?.let { shadowOf(it.bitmap).createdFromBytes }

    /** A stand-in WeChat package as the SDK checks it: its signature and its open SDK level. */
    private fun installWeChat() {
        // Reads the signature value from the SDK's own private constant, so the installed package
        // matches what the SDK compares.
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(sig))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                // The SDK reads the supported open SDK level from this metadata key.
                metaData = Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000) }
            }
        })
    }

    /** Shares with [send] and reads the request the WeChat SDK handed to WeChat. */
    private fun share(a: Activity, send: () -> Unit): SendMessageToWX.Req {
        send()
        var sent: Intent? = null
        // Polled because the share prepares its request asynchronously before starting WeChat.
        waitUntil("the WeChat request") { sent = nextStarted(a); sent != null }
        assertEquals("com.tencent.mm", sent!!.component!!.packageName)
        // fromBundle rebuilds the request from the extras the SDK wrote into the intent.
        return SendMessageToWX.Req().apply { fromBundle(sent!!.extras) }
    }

    @Test
    fun promotionCodesShowAndShareToWeChat() {
        login()
        installWeChat()
        val a = launch(AppShareActivity::class.java).get()
        // Without a title extra the header reads the default title and both tabs are visible.
        assertEquals("推广码" to View.VISIBLE, a.findViewById<CommonPageHeader>(R.id.my_title).title to vis(a, R.id.ll_title_tab))
        val mall = code(true)
        val app = code(false)
        // The mall code shows first.
        waitUntil("the mall code") { shown(a).contentEquals(mall) }
        assertEquals("上海", a.findViewById<TextView>(R.id.tv_name).text.toString())

        // the tab shows the app code once it is here
        waitUntil("the app code") { a.findViewById<View>(R.id.fl_app).performClick(); shown(a).contentEquals(app) }
        assertEquals(View.VISIBLE to View.GONE, vis(a, R.id.view_app) to vis(a, R.id.view_small))
        // Switching back shows the mall code again and swaps which indicator is visible.
        a.findViewById<View>(R.id.fl_small).performClick()
        assertArrayEquals(mall, shown(a))
        assertEquals(View.GONE to View.VISIBLE, vis(a, R.id.view_app) to vis(a, R.id.view_small))

        val friend = share(a) { a.findViewById<View>(R.id.share_wchat).performClick() }
        // The chat share sends the image with a transaction starting img, non-empty image data and
        // a thumbnail.
        assertTrue(friend.scene == SendMessageToWX.Req.WXSceneSession && friend.transaction.startsWith("img"))
        assertTrue(friend.message.mediaObject is WXImageObject && (friend.message.mediaObject as WXImageObject).imageData.isNotEmpty())
        assertTrue(friend.message.thumbData.isNotEmpty())
        // The moments button sends the same image to the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(a) { a.findViewById<View>(R.id.share_pyq).performClick() }.scene)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images as a device does
    fun aTitleAloneGoesAsTextAndAGifLinkAsItsPicture() {
        login()
        installWeChat()
        val a = launch(LoginActivity::class.java).get()
        // With only the title argument set, the share goes out as text.
        val text = share(a) { ShareUtils.shareToWXSceneFriend(a, "", "冻品推广", "", "") }.message.mediaObject
        assertEquals("冻品推广", (text as WXTextObject).text)
        var upload: QiNiuRes? = null
        DataManager().getQiNiuToken({ upload = it }) { throw AssertionError(it) }
        waitUntil("the upload token") { upload != null }
        // The loading GIF from resources is written to cache and uploaded with the token, and its
        // link is the token's domain plus the returned hash.
        val gif = File(a.cacheDir, "code.gif").apply { writeBytes(a.resources.openRawResource(R.drawable.loading).readBytes()) }
        var hash: String? = null
        DataManager().upLoadImage(upload!!.token!!, gif.path, { hash = it.hash }) { throw AssertionError(it) }
        waitUntil("the GIF upload") { hash != null }
        // A GIF link is shared as an image object.
        assertTrue(share(a) { ShareUtils.shareToWXSceneFriend(a, "", "", "", upload!!.domain + hash) }.message.mediaObject is WXImageObject)
    }

    @Test
    fun titledCodeHidesTabsAndAdminWithoutShopIsTold() {
        login()
        // A title extra replaces the header title and hides the tabs, and only the app code is
        // loaded.
        val a = start(AppShareActivity::class.java, "title" to "APP推广码")
        assertEquals("APP推广码" to View.GONE, a.findViewById<CommonPageHeader>(R.id.my_title).title to vis(a, R.id.ll_title_tab))
        val app = code(false)
        waitUntil("the app code") { shown(a).contentEquals(app) }

        LoginUtils.clearLoginInfo()
        login(ADMIN, ADMIN_PWD, 2)
        val none = start(AppShareActivity::class.java, "title" to "小程序推广码")
        // An admin with no shop is told to pick one first.
        waitUntil("the message") { ShadowToast.getTextOfLatestToast() == "请先选择门店" }
        // without a code, the tab and the share do nothing
        none.findViewById<View>(R.id.fl_small).performClick()
        none.findViewById<View>(R.id.share_wchat).performClick()
        // With no code loaded, neither the tab nor the share button starts anything.
        assertEquals(null, nextStarted(none))
    }

    /**
     * The bridge view wraps a system WebView, which the shadow records loads and settings on.
     */
    private fun web(a: Activity) = a.findViewById<DWebView>(R.id.web_view).view as android.webkit.WebView

    @Test
    fun webPageLoadsWithHeadersAndAnswersItsJsApi() {
        login()
        val url = server.url() + "/h5/report?stall=A"
        val a = start(WebViewActivity::class.java, "url" to url)
        val page = shadowOf(web(a))
        assertEquals(url, page.lastLoadedUrl)
        // File access is off in every form, and mixed content uses compatibility mode.
        web(a).settings.run { assertTrue(!allowFileAccess && !allowFileAccessFromFileURLs && !allowUniversalAccessFromFileURLs) }
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web(a).settings.mixedContentMode)
        val headers = page.lastAdditionalHttpHeaders
        // The load carries the token, app-terminal 1 and the cloud token as headers.
        assertEquals(LoginUtils.getToken() to "1", headers["auth-token"] to headers["app-terminal"])
        assertEquals(LoginUtils.getAppUserCode(), headers["cloud-token"])
        // The page finishing and then the title arriving put the page title in the header.
        page.webViewClient.onPageFinished(web(a), url)
        page.webChromeClient.onReceivedTitle(web(a), "报表")
        assertEquals("报表", a.findViewById<CommonPageHeader>(R.id.header).title)
        a.findViewById<View>(R.id.header).performClick()
        // Tapping the header asks the page to scroll up through goToTop.
        assertTrue(page.lastEvaluatedJavascript.startsWith("goToTop("))

        val js = page.getJavascriptInterface("_dsbridge") as DWebView.Bridge
        // getUserInfo answers with the stored login as JSON.
        assertEquals(Gson().toJson(LoginUtils.getLoginInfo()), js.call("getUserInfo", "{}"))
        assertEquals("", js.call("changeTitle", "{\"title\":\"x\"}"))
        // The keyword arrives URL-encoded and reaches SearchActivity decoded.
        js.call("goToSearch", "{\"type\":\"goods_unsalableList\",\"keyword\":\"%E9%B8%A1\"}")
        val search = nextStarted(a)!!
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        assertEquals("goods_unsalableList" to "鸡", search.getStringExtra("type") to search.getStringExtra("keyword"))
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, Intent().putExtra("keyword", "鸡翅 中").putExtra("code", "SP/1001"))
        // The result is appended with & and form-encoded, with the space as + and the slash in the
        // code kept, and the reload keeps the auth header.
        assertEquals("$url&keyword=%E9%B8%A1%E7%BF%85+%E4%B8%AD&code=SP/1001", page.lastLoadedUrl)
        assertEquals(LoginUtils.getToken(), page.lastAdditionalHttpHeaders["auth-token"])

        js.call("goToWebView", "{\"url\":\"${server.url()}/h5/detail\",\"title\":\"明细\"}")
        val other = nextStarted(a)!!
        assertEquals(WebViewActivity::class.java.name, other.component!!.className)
        assertEquals("${server.url()}/h5/detail" to "明细", other.getStringExtra("url") to other.getStringExtra("title"))

        // A link inside the page loads in the same view; a tel link is handed to an ACTION_VIEW
        // intent.
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(web(a), "$url&page=2"))
        assertEquals("$url&page=2", page.lastLoadedUrl)
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(web(a), "tel:02112345678"))
        val call = nextStarted(a)!!
        assertEquals(Intent.ACTION_VIEW to Uri.parse("tel:02112345678"), call.action to call.data)

        js.call("goToLogin", "{}")
        // goToLogin finishes this screen and starts LoginActivity.
        assertTrue(a.isFinishing)
        assertEquals(LoginActivity::class.java.name, nextStarted(a)!!.component!!.className)
    }

    @Test
    fun systemWebViewPageLoadsWithHeadersAndAnswersItsJsApi() {
        login()
        val mall = server.url() + "/h5/mall"
        val url = "$mall?code=SP1&keyword=x&page=1"
        val a = start(WebViewNewActivity::class.java, "url" to url, "title" to "商城")
        val view = a.findViewById<android.webkit.WebView>(R.id.web_view)
        val page = shadowOf(view)
        assertEquals("商城", a.findViewById<CommonPageHeader>(R.id.header).title)
        assertEquals(url to LoginUtils.getToken(), page.lastLoadedUrl to page.lastAdditionalHttpHeaders["auth-token"])
        view.settings.run { assertTrue(!allowFileAccess && !allowFileAccessFromFileURLs && !allowUniversalAccessFromFileURLs) }
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, view.settings.mixedContentMode)
        // This screen registers its own bridge object under JsWebApi.
        val js = page.getJavascriptInterface("JsWebApi") as WebViewNewActivity.JsWebApi
        page.webViewClient.onPageFinished(view, url)
        assertEquals(Gson().toJson(LoginUtils.getLoginInfo()), js.getUserInfo("{}"))

        js.goToSearch("{\"type\":\"goods_unsalableList\"}")
        shadowOf(a).receiveResult(nextStarted(a)!!, Activity.RESULT_OK, Intent().putExtra("keyword", "虾").putExtra("code", "SP1007"))
        // Here the result replaces the existing code and keyword values in place, keeping page=1
        // and the parameter order.
        assertEquals("$mall?code=SP1007&keyword=%E8%99%BE&page=1", page.lastLoadedUrl)

        js.goToWebView("{\"url\":\"$mall/2\"}")
        assertEquals(WebViewNewActivity::class.java.name, nextStarted(a)!!.component!!.className)
        // Navigation inside the page stays in this WebView.
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(view, "${server.url()}/h5/other"))
        assertEquals("${server.url()}/h5/other", page.lastLoadedUrl)
    }
}
