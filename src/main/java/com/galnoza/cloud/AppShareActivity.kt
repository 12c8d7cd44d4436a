/*
 * Shows one of two QR codes, a small code and an app code, and shares it through ShareUtils.
 * onCreate reads the "title" extra to choose which codes to fetch through DataManager. Each
 * success callback stores the returned QrImageBean, decodes its Base64 PNG into im_qr_code and
 * sets tv_name. tabType records which code is on screen, and getImageUrl reads it when a share
 * button is tapped. With no title, both codes are fetched and the two tab frames switch between
 * the stored beans.
 */
package com.galnoza.cloud

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View

import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.net.QrImageBean
import com.galnoza.cloud.utils.ShareUtils
import com.galnoza.cloud.utils.ToastUtils
import com.galnoza.cloud.widget.CommonPageHeader
import kotlinx.android.synthetic.main.activity_app_share.*

class AppShareActivity : BaseActivity() {

    // Set by the popularizeMall and popularizeApp callbacks and null until those requests succeed;
    // the tab and share handlers return early while they are null.
    private var qrImageBeanSmall: QrImageBean? = null
    private var qrImageBeanApp: QrImageBean? = null

    // 0 until a code is chosen, 1 for the small code, 2 for the app code; getImageUrl handles 0
    // the same way as 1.
    private var tabType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_share)
        my_title.setRightOnClick(View.OnClickListener { finish() })
        my_title.setImageViewWhite()
        // Replaces each arrow image with a left-right flipped copy of its own drawable, so both
        // views must hold a BitmapDrawable from the layout.
        code_right.setImageBitmap(toHorizontalMirror((code_right.drawable as BitmapDrawable).bitmap))
        code_right_blue.setImageBitmap(toHorizontalMirror((code_right_blue.drawable as BitmapDrawable).bitmap))

        // Does nothing until qrImageBeanSmall has loaded.
        fl_small.setOnClickListener {
            if (qrImageBeanSmall == null) return@setOnClickListener
            view_small.visibility = View.VISIBLE
            view_app.visibility = View.GONE
            tv_name.setText(qrImageBeanSmall!!.regionName)
            // If the decoded bytes are not an image that BitmapFactory supports, decodeByteArray
            // returns null and the view is cleared.
            val pngBytes = Base64.decode(qrImageBeanSmall!!.pngBase64, Base64.DEFAULT)
            val bm = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.size)
            im_qr_code.setImageBitmap(bm)
            tabType = 1
        }

        // Does nothing until qrImageBeanApp has loaded.
        fl_app.setOnClickListener {
            if (qrImageBeanApp == null) return@setOnClickListener
            view_small.visibility = View.GONE
            view_app.visibility = View.VISIBLE
            tv_name.setText(qrImageBeanApp!!.regionName)
            val pngBytes = Base64.decode(qrImageBeanApp!!.pngBase64, Base64.DEFAULT)
            val bm = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.size)
            im_qr_code.setImageBitmap(bm)
            tabType = 2
        }

        // An empty or missing title shows the tab row and falls back to the generic title; any
        // other title hides the tabs.
        var title = intent.getStringExtra("title")
        if (TextUtils.isEmpty(title)) {
            ll_title_tab.visibility = View.VISIBLE
            title = "推广码"
        } else {
            ll_title_tab.visibility = View.GONE
        }

        my_title.title = title
        my_title.setTitleColor(R.color.white)

        showLoading()
        // The title must match one of the two strings exactly to fetch a single code; a non-empty
        // title matching neither goes to the else branch, which loads both codes with the tabs
        // hidden.
        if (TextUtils.equals("小程序推广码", title)) {
            tabType = 1
            DataManager().popularizeMall({
                hideLoading()
                qrImageBeanSmall = it
                tv_name.text = it.regionName
                val pngBytes = Base64.decode(it.pngBase64, Base64.DEFAULT)
                val bm = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.size)

                im_qr_code.setImageBitmap(bm)
            }, { handleError(it) })
        } else if (TextUtils.equals("APP推广码", title)) {
            tabType = 2
            DataManager().popularizeApp({
                hideLoading()
                qrImageBeanApp = it
                tv_name.text = it.regionName
                val pngBytes = Base64.decode(it.pngBase64, Base64.DEFAULT)
                val bm = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.size)

                im_qr_code.setImageBitmap(bm)
            }, { handleError(it) })
        } else {
            // Both requests run at once; only the small code is displayed, and the app result is
            // just stored for the fl_app tab. The first callback to return hides the loading
            // dialog.
            DataManager().popularizeMall({
                hideLoading()
                qrImageBeanSmall = it
                tv_name.text = it.regionName
                val pngBytes = Base64.decode(it.pngBase64, Base64.DEFAULT)
                val bm = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.size)

                im_qr_code.setImageBitmap(bm)
            }, { handleError(it) })
            DataManager().popularizeApp({
                hideLoading()
                qrImageBeanApp = it
            }, { handleError(it) })
        }

        // 0 and 1 select which of the two ShareUtils calls getImageUrl makes once the image is
        // ready.
        share_wchat.setOnClickListener { getImageUrl(0) }
        share_pyq.setOnClickListener { getImageUrl(1) }
    }

    // Picks the bean for the current tab, asks createQrcode to build an image from its codeImgUrl
    // and regionName, then hands the result to ShareUtils. The small code sends intType 2 and the
    // app code sends 1; for example, tabType 2 sends qrImageBeanApp with 1.
    fun getImageUrl(type: Int) {
        var mQrImageBean: QrImageBean? = null
        var intType = 2
        if (tabType == 1) {
            mQrImageBean = qrImageBeanSmall
            intType = 2
        } else if (tabType == 2) {
            mQrImageBean = qrImageBeanApp
            intType = 1
        } else {
            mQrImageBean = qrImageBeanSmall
            intType = 2
        }
        // Nothing to share until the code has loaded. An empty regionName is normalised to ""
        // before it is sent to createQrcode.
        if (mQrImageBean == null) return
        if (TextUtils.isEmpty(mQrImageBean!!.regionName)) mQrImageBean!!.regionName = ""

        //type 0wx 1pyq
        showLoading()
        DataManager().createQrcode(mQrImageBean!!.codeImgUrl, "http://share.example//logo.png",
                mQrImageBean!!.regionName, intType, {
            hideLoading()
            if (type == 0) {
                ShareUtils.shareToWXSceneFriend(this, "", "", "", it)
            } else ShareUtils.shareToWXSceneTimeline(this, "", "", "", it)
        }, {
            // Failures show a toast directly instead of going through handleError, so a "--login"
            // message is toasted here rather than clearing activities.
            hideLoading()
            ToastUtils.showShortToast(it.message) })
    }

    // A scale of -1 on x mirrors the image around its left edge; createBitmap places the result
    // back within the w by h bounds, with filtering on.
    private fun toHorizontalMirror(bmp: Bitmap): Bitmap {
        val w = bmp.width
        val h = bmp.height
        val matrix = Matrix()
        matrix.postScale(-1f, 1f)
        return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true)
    }
}
