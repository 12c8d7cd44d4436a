package com.galnoza.cloud

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.net.GoodsBean
import com.galnoza.cloud.utils.Constant
import com.google.gson.JsonObject
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import java.net.URL

/** Goods images and their upload, against the stand-in. */
class ImagesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Lays the list out tall enough for every row; the rows' views (vlayout adds a background view). */
    private fun rows(rv: RecyclerView, id: Int = R.id.tv_goods_name): List<View> {
        val spec = { n: Int -> View.MeasureSpec.makeMeasureSpec(n, View.MeasureSpec.EXACTLY) }
        rv.measure(spec(1080), spec(30000))
        rv.layout(0, 0, 1080, 30000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View>(id) != null }
    }

    private fun names(a: Activity) = rows(a.findViewById(R.id.recycler_view)).map { it.text(R.id.tv_goods_name) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The stand-in's answer to the goods search with these parameters, through the app's DataManager. */
    private fun answer(keyword: String, available: Int, isPicture: Int, page: Int = 1): List<GoodsBean> {
        var list: List<GoodsBean>? = null
        DataManager().goodsSearch(keyword, page, available, isPicture, { list = it.list }) { throw AssertionError(it) }
        waitUntil("goods") { list != null }
        return list!!
    }

    /** Taps [view] and waits until the list shows what the stand-in answers to [keyword], [available], [isPicture]. */
    private fun tapAndExpect(a: Activity, view: Int, keyword: String, available: Int, isPicture: Int): List<String> {
        val expected = answer(keyword, available, isPicture).map { it.goodsStandardName!! }
        // A view of 0 taps nothing; the call then only waits for what the screen loads on its own,
        // as after creation or an activity result.
        if (view != 0) a.findViewById<View>(view).performClick()
        waitUntil("rows $expected") { names(a) == expected }
        return expected
    }

    @Test
    fun filtersSearchResetAndPagingChangeTheGoodsList() {
        login()
        val a = launch(ConfigImageActivity::class.java).get()
        val sale = a.findViewById<TextView>(R.id.tv_sale_select)
        val picture = a.findViewById<TextView>(R.id.tv_image_select)
        // The screen opens with an empty keyword, available 1 and isPicture 0, whose labels are
        // checked next.
        val first = tapAndExpect(a, 0, "", 1, 0)
        assertEquals("销售中" to "无图", sale.text.toString() to picture.text.toString())

        a.findViewById<View>(R.id.ll_select_sale).performClick()
        assertTrue(a.findViewById<View>(R.id.ll_sale).visibility == View.VISIBLE)
        val off = tapAndExpect(a, R.id.no_sale, "", 0, 0)
        assertTrue(off.size == 2 && off[0].contains("猪前腿肉") && off[1].contains("巴沙鱼柳"))
        assertEquals("已下架" to View.GONE, sale.text.toString() to a.findViewById<View>(R.id.ll_sale).visibility)

        a.findViewById<View>(R.id.ll_select_image).performClick()
        a.findViewById<View>(R.id.have_image).performClick()
        waitUntil("the empty view") { a.findViewById<View>(R.id.layout_no_empty).visibility == View.VISIBLE }
        assertEquals("有图" to View.GONE, picture.text.toString() to a.findViewById<View>(R.id.recycler_view).visibility)

        // Both "全部" choices send -1. Each tap waits for its own reload before the next filter
        // changes.
        tapAndExpect(a, R.id.image_all, "", 0, -1)
        val page1 = tapAndExpect(a, R.id.sale_all, "", -1, -1)
        assertEquals("全部" to "全部", sale.text.toString() to picture.text.toString())
        // Ten rows on page 1 leave a page 2 for the load-more step, which appends it rather than
        // replacing the list.
        assertEquals(10, page1.size)
        val page2 = answer("", -1, -1, 2).map { it.goodsStandardName!! }
        a.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
        waitUntil("page 2") { names(a) == page1 + page2 }
        a.findViewById<View>(R.id.ll_select_image).performClick()
        // Changing a filter after paging reloads from page 1, so only the page 1 rows are
        // expected.
        tapAndExpect(a, R.id.no_image, "", -1, 0)

        a.findViewById<View>(R.id.search_edit).performClick()
        val search = nextStarted(a)!!
        assertEquals(SearchActivity::class.java.name to Constant.CONFIG_IMAGE, search.component!!.className to search.getStringExtra("type"))
        // The keyword comes back padded with spaces and is searched trimmed. The sale filter stays
        // -1 and the picture filter 0 from the previous steps, and the code extra plays no part in
        // the expected query.
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, Intent().putExtra("keyword", " 鸡 ").putExtra("code", "SP1001"))
        val found = tapAndExpect(a, 0, "鸡", -1, 0)
        assertTrue(found.isNotEmpty() && found.all { it.contains("鸡") })
        assertEquals("鸡", a.findViewById<TextView>(R.id.search_edit).text.toString().trim())
        assertTrue(a.findViewById<View>(R.id.reset).visibility == View.VISIBLE && a.findViewById<View>(R.id.clear_text).visibility == View.VISIBLE)

        // Reset returns to the opening filters with an empty keyword, giving the same first page
        // as at launch.
        assertEquals(first, tapAndExpect(a, R.id.reset, "", 1, 0))
        assertEquals("销售中" to "无图", sale.text.toString() to picture.text.toString())
        assertEquals("", a.findViewById<TextView>(R.id.search_edit).text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.reset).visibility)

        val row = answer("", 1, 0)[1]
        // Row index 1 is passed on as position 1, together with that goods item's spuId and
        // standard name.
        rows(a.findViewById(R.id.recycler_view))[1].performClick()
        val upload = nextStarted(a)!!
        assertEquals(UploadImageActivity::class.java.name, upload.component!!.className)
        assertEquals(Triple(row.spuId, row.goodsStandardName, 1),
            Triple(upload.getStringExtra("spuId"), upload.getStringExtra("goodsStandardName"), upload.getIntExtra("position", -1)))
    }

    /**
     * Each file's content names the file, so reading an uploaded address back shows which file it
     * holds.
     */
    private fun file(name: String) = File(app.cacheDir, name).apply { writeText("image $name") }

    /**
     * The last cell of a grid is the add cell. The picker result marks each file as already
     * compressed, with compressPath equal to its path, so the screen uploads exactly these files.
     */
    private fun pick(a: Activity, grid: Int, vararg files: File) {
        Thread.sleep(810) // the picker ignores a second call within 800 ms (DoubleUtils)
        rows(a.findViewById(grid), R.id.mImg).last().findViewById<View>(R.id.mImg).performClick()
        val picker = shadowOf(a).nextStartedActivityForResult
        assertEquals(PictureSelectorActivity::class.java.name to 188, picker.intent.component!!.className to picker.requestCode)
        val picked = files.map { LocalMedia().apply { path = it.path; compressPath = it.path; isCompressed = true } }
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked))
    }

    private fun stored(url: String) = URL(url).readText()

    @Test
    fun pickedImagesAreUploadedDeletedAndSaved() {
        login()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val list = launch(ConfigImageActivity::class.java).get()
        val goods = answer("", 1, 0)[0]
        waitUntil("rows") { names(list).firstOrNull() == goods.goodsStandardName }
        rows(list.findViewById(R.id.recycler_view))[0].performClick()
        val opened = nextStarted(list)!!
        // The upload screen is built from the exact intent the list started, so it carries the
        // list's extras.
        val a = Robolectric.buildActivity(UploadImageActivity::class.java, opened).setup().get()
        val page = a.window.decorView
        assertEquals(goods.goodsStandardName, page.text(R.id.goods_name))
        assertEquals("0" to "0", page.text(R.id.tv_sub_num) to page.text(R.id.tv_main_num))
        // qiNiuRes is private and gets set once the token request answers. Picks wait for it,
        // since a pick without it uploads nothing, as the next test shows.
        waitUntil("the upload token") { a.javaClass.getDeclaredField("qiNiuRes").apply { isAccessible = true }.get(a) != null }

        pick(a, R.id.grid_recycler, file("t1.jpg"))
        waitUntil("thumbnail upload") { a.smallImageList.size == 1 }
        assertEquals("image t1.jpg" to "1", stored(a.smallImageList[0]) to page.text(R.id.tv_sub_num))
        rows(a.findViewById(R.id.grid_recycler), R.id.mImg)[0].findViewById<View>(R.id.mIvDel).performClick()
        // Deleting the only thumbnail needs no waiting: the counter and smallImageList change at
        // once.
        assertTrue(page.text(R.id.tv_sub_num) == "0" && a.smallImageList.isEmpty())
        pick(a, R.id.grid_recycler, file("t2.jpg"))
        waitUntil("second thumbnail upload") { a.smallImageList.size == 1 }
        val thumbnail = a.smallImageList[0]
        assertEquals("image t2.jpg", stored(thumbnail))

        pick(a, R.id.main_recycler, file("a1.jpg"))
        waitUntil("album upload") { a.mainImageList.size == 1 }
        assertEquals(2, rows(a.findViewById(R.id.main_recycler), R.id.mImg).size)
        pick(a, R.id.main_recycler, file("a2.jpg"), file("a3.jpg"), file("a4.jpg"), file("a5.jpg"))
        waitUntil("album uploads") { a.mainImageList.size == 5 }
        assertEquals("5", page.text(R.id.tv_main_num))
        val album = rows(a.findViewById(R.id.main_recycler), R.id.mImg)
        assertEquals(5, album.size)
        // With five images no add cell is left, and every cell has a delete button.
        assertTrue(album.all { it.visible(R.id.mIvDel) })
        // The lists are sorted because the four uploads may finish in any order.
        assertEquals((1..5).map { "image a$it.jpg" }.sorted(), a.mainImageList.map { stored(it) }.sorted())

        album[0].findViewById<View>(R.id.mIvDel).performClick()
        // Cell 0 held a1, so the counter drops to 4 and the remaining addresses are a2 to a5.
        assertEquals("4", page.text(R.id.tv_main_num))
        assertEquals((2..5).map { "image a$it.jpg" }.sorted(), a.mainImageList.map { stored(it) }.sorted())
        val kept = a.mainImageList

        page.findViewById<View>(R.id.bt_save).performClick()
        waitUntil("save") { a.isFinishing }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        val result = shadowOf(a).resultIntent
        // Save answers RESULT_OK with the position the list passed, which is 0 here.
        assertEquals(Activity.RESULT_OK to 0, shadowOf(a).resultCode to result.getIntExtra("position", -1))

        // Handing the result to the list makes the item, which now has pictures, leave the default
        // no-picture list.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, result)
        waitUntil("the row to leave the list without pictures") { !names(list).contains(goods.goodsStandardName) }
        list.findViewById<View>(R.id.ll_select_image).performClick()
        tapAndExpect(list, R.id.have_image, "", 1, 1)
        val row = rows(list.findViewById(R.id.recycler_view)).first { it.text(R.id.tv_goods_name) == goods.goodsStandardName }
        assertTrue(row.visible(R.id.shop_im1) && row.visible(R.id.shop_im2))
        assertTrue(!row.visible(R.id.empty_tv1) && !row.visible(R.id.empty_tv2))
        val saved = answer("", 1, 1).first { it.spuId == goods.spuId }
        assertEquals(thumbnail, saved.isThumbnail)
        assertEquals(kept.joinToString(", "), saved.isAlbum)
    }

    /**
     * Opens the upload screen directly, without the list; extras lets a test add the stored
     * picture addresses.
     */
    private fun uploadPage(spuId: String = "S101", extras: Intent.() -> Unit = {}) = launch(UploadImageActivity::class.java,
        Intent(app, UploadImageActivity::class.java).putExtra("spuId", spuId).putExtra("goodsStandardName", "商品").apply(extras)).get()

    @Test
    fun albumAddressesFollowTheGridWhateverTheUploads() {
        login()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // no upload token (the backend out of reach): a pick uploads nothing and says so
        System.setProperty("galnoza.baseUrl", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        val refused = try { uploadPage() } finally { System.setProperty("galnoza.baseUrl", server.url()) }
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        pick(refused, R.id.main_recycler, file("r.jpg"))
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast())
        // one of three uploads fails: deleting its image leaves the other two addresses, in the grid's order
        val a = uploadPage()
        waitUntil("the upload token") { a.javaClass.getDeclaredField("qiNiuRes").apply { isAccessible = true }.get(a) != null }
        // gone.jpg is never written, so its upload fails while b1 and b2 arrive; waiting for two
        // addresses confirms this.
        pick(a, R.id.main_recycler, File(app.cacheDir, "gone.jpg"), file("b1.jpg"), file("b2.jpg"))
        waitUntil("the uploads") { a.mainImageList.size == 2 }
        rows(a.findViewById(R.id.main_recycler), R.id.mImg)[0].findViewById<View>(R.id.mIvDel).performClick()
        // The addresses are compared in exact order, not sorted, so they must stay aligned with
        // the remaining cells after the failed cell is removed.
        assertEquals(listOf("image b1.jpg", "image b2.jpg"), a.mainImageList.map { stored(it) })
    }

    @Test
    fun storedPicturesShowAndRemovingThemAllClearsThem() {
        login()
        val base = server.url() + "/files/"
        var done = false
        DataManager().updatePicture(JsonObject().apply {
            addProperty("spuId", "S112"); addProperty("spuGif", base + "t"); addProperty("spuAlbumStr", "${base}a, ${base}b")
        }, { done = true }) { throw AssertionError(it) }
        waitUntil("the stored pictures") { done }
        // single() also checks that this item is the only one matching the keyword with pictures.
        val goods = answer("鸭胸", 1, 1).single()
        val stored = { uploadPage(goods.spuId!!) { putExtra("isThumbnail", goods.isThumbnail).putExtra("isAlbum", goods.isAlbum) } }
        // saved unchanged, the album reads as before
        stored().apply { findViewById<View>(R.id.bt_save).performClick(); waitUntil("save") { isFinishing } }
        assertEquals("${base}a, ${base}b", answer("鸭胸", 1, 1).single().isAlbum)
        val a = stored()
        val page = a.window.decorView
        assertEquals("1" to "2", page.text(R.id.tv_sub_num) to page.text(R.id.tv_main_num))
        // The two stored album images have delete buttons; the third cell is the add cell.
        assertEquals(listOf(true, true, false), rows(a.findViewById(R.id.main_recycler), R.id.mImg).map { it.visible(R.id.mIvDel) })

        rows(a.findViewById(R.id.grid_recycler), R.id.mImg)[0].findViewById<View>(R.id.mIvDel).performClick()
        // After the thumbnail is removed, album cell 1 (b) goes, and then a goes from index 0.
        rows(a.findViewById(R.id.main_recycler), R.id.mImg)[1].findViewById<View>(R.id.mIvDel).performClick()
        assertEquals("1", page.text(R.id.tv_main_num))
        rows(a.findViewById(R.id.main_recycler), R.id.mImg)[0].findViewById<View>(R.id.mIvDel).performClick()
        assertEquals("0" to "0", page.text(R.id.tv_sub_num) to page.text(R.id.tv_main_num))
        page.findViewById<View>(R.id.bt_save).performClick()
        waitUntil("save") { a.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
        val cleared = answer("鸭胸", 1, 0).single()
        assertEquals("" to "", cleared.isThumbnail to cleared.isAlbum)
    }
}
