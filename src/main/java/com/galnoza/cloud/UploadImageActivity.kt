/*
 * Lets the user set one thumbnail image and up to five album images for the product named by the
 * launching intent's spuId, then saves their addresses to the server. Existing addresses arrive as
 * intent extras and are shown in two vlayout grids, and the upload token is fetched once at
 * creation. Tapping a grid's add cell records that grid in type, checks storage permission and
 * opens the picture picker. onActivityResult then rebuilds that grid and uploads each compressed
 * pick, whose callback adds domain plus hash to smallImageList or to uploadedUrls and
 * mainImageList. The save button sends the first thumbnail address and the album addresses joined
 * by ", ", then finishes.
 */
package com.galnoza.cloud

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.google.gson.JsonObject
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.galnoza.cloud.adapter.GridImageAdapter
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.net.QiNiuRes
import com.galnoza.cloud.utils.GlideEngine
import com.galnoza.cloud.utils.ToastUtils
import com.galnoza.cloud.widget.CommonPageHeader
import com.galnoza.framework.common.ToastAlert
import com.galnoza.framework.permission.PermissionManager
import com.galnoza.framework.permission.RequestPermissionCallback

/**
 * @description: 图片上传页面
 */
class UploadImageActivity : BaseActivity() {
    /**
     * Which grid the picker was opened for: 0 for the thumbnail, anything else for the album. The
     * add callbacks set it, and the picker, onActivityResult and uploadFile read it later, so it
     * must be set before takePhoto.
     */
    private var type = 0
    private var mGridAdapter: GridImageAdapter? = null
    private var mMainAdapter: GridImageAdapter? = null
    private var myAdapter: DelegateAdapter? = null
    private var myMainAdapter: DelegateAdapter? = null
    private var qiNiuRes: QiNiuRes? = null
    /**
     * Entries shown in the thumbnail grid and used for its preview, taken from the intent or the
     * last pick.
     */
    private var imageList = emptyList<LocalMedia>()
    /**
     * Entries shown in the album grid and its preview; those from the intent carry only a path,
     * picked ones are matched to their uploads by compressPath.
     */
    private var mainList = emptyList<LocalMedia>()
    var position = 0
    /**
     * Addresses sent on save: only the first thumbnail address is used, and the album ones are
     * joined into spuAlbumStr.
     */
    var smallImageList = emptyList<String>()
    var mainImageList = emptyList<String>()
    var spuId = ""
    // The album's finished uploads by the picked (compressed) file.
    private val uploadedUrls = HashMap<String?, String>()
    private var goodsStandardName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_image)
        findViewById<CommonPageHeader>(R.id.page_header).setRightOnClick {
            finish()
        }
        // Both extras are required: a missing one throws here.
        spuId = intent.getStringExtra("spuId")!!
        goodsStandardName = intent.getStringExtra("goodsStandardName")!!
        // Returned unchanged in the result intent under "position" after a save with images.
        position = intent.getIntExtra("position", 0)
        val isThumbnail = intent.getStringExtra("isThumbnail")
        // isEmpty is true for a missing extra as well as an empty one, and either leaves the
        // thumbnail grid empty.
        if (!TextUtils.isEmpty(isThumbnail)) {
            val cameraPath = LocalMedia()
            cameraPath.path = isThumbnail
            // An existing thumbnail is both displayed and kept as the address to save, so saving
            // without changes sends it back.
            imageList = imageList + cameraPath
            smallImageList = smallImageList + isThumbnail!!
        }
        val isAlbum = intent.getStringExtra("isAlbum")
        if (!TextUtils.isEmpty(isAlbum)) {
            // Each path is trimmed, for display and in mainImageList.
            val images = isAlbum!!.split(",")
            for (image in images) {
                val cameraPath = LocalMedia()
                cameraPath.path = image.trim()
                mainList = mainList + cameraPath
            }
            mainImageList = images.map { it.trim() }
        }
        findViewById<TextView>(R.id.goods_name).text = goodsStandardName
        initRecyclerView()
        // The token arrives asynchronously; until it does, qiNiuRes stays null and uploadFile
        // refuses to upload.
        DataManager().getQiNiuToken({
            qiNiuRes = it
        }, {
            ToastAlert.show(it.message)
        })
        findViewById<TextView>(R.id.bt_save).setOnClickListener {
            val json = JsonObject()
            // With no image at all, both fields are sent empty and the page closes without setting
            // a result.
            if (smallImageList.isEmpty() && mainImageList.isEmpty()) {
                json.addProperty("spuId", spuId)
                json.addProperty("spuGif", "")
                json.addProperty("spuAlbumStr", "")
                DataManager().updatePicture(json, {
                    finish()
                }, {
                    ToastAlert.show(it.message)
                })
            } else {
                val thumbnail = if (smallImageList.isNotEmpty()) {
                    smallImageList[0]
                } else {
                    ""
                }
                json.addProperty("spuId", spuId)
                json.addProperty("spuGif", thumbnail)
                // List.toString gives "[u1, u2]"; dropping the first and last characters leaves
                // "u1, u2", and an empty album gives "".
                json.addProperty("spuAlbumStr", mainImageList.toString().substring(1, mainImageList.toString().length - 1))
                DataManager().updatePicture(json, {
                    ToastUtils.showShortToast("上传成功")
                    setResult(
                        RESULT_OK,
                        Intent().putExtra("position", position)
                    )
                    finish()
                }, {
                    ToastAlert.show(it.message)
                })
            }
        }
    }

    private fun initRecyclerView() {
        // 创建VirtualLayoutManager对象
        val layoutManager = VirtualLayoutManager(this)
        findViewById<RecyclerView>(R.id.grid_recycler).layoutManager = layoutManager
        // 设置RecycledViewPool，并配置缓存数
        val viewPool = RecyclerView.RecycledViewPool()
        // Up to 20 recycled views of view type 2 are kept for this list.
        viewPool.setMaxRecycledViews(2, 20)
        findViewById<RecyclerView>(R.id.grid_recycler).setRecycledViewPool(viewPool)
        // 创建DelegateAdapter对象
        myAdapter = DelegateAdapter(layoutManager, false)
        findViewById<RecyclerView>(R.id.grid_recycler).adapter = myAdapter
        setAddImageAdapter(imageList)

        // The album grid gets the same setup with its own manager, pool and DelegateAdapter, so
        // the two lists never share views.
        val mainLayoutManager = VirtualLayoutManager(this)
        findViewById<RecyclerView>(R.id.main_recycler).layoutManager = mainLayoutManager
        // 设置RecycledViewPool，并配置缓存数
        val mainViewPool = RecyclerView.RecycledViewPool()
        mainViewPool.setMaxRecycledViews(2, 20)
        findViewById<RecyclerView>(R.id.main_recycler).setRecycledViewPool(mainViewPool)
        // 创建DelegateAdapter对象
        myMainAdapter = DelegateAdapter(mainLayoutManager, false)
        findViewById<RecyclerView>(R.id.main_recycler).adapter = myMainAdapter
        setMainImageAdapter(mainList)
    }

    private fun setAddImageAdapter(images: List<LocalMedia>) {
        // Only this copy gets the placeholder, so imageList never holds it.
        var newImageList = emptyList<LocalMedia>() + images
        val gridLayoutHelper = GridLayoutHelper(3)//设置布局 3列
        gridLayoutHelper.setAutoExpand(false)//是否可以自动展开，宫格的demo通常这个属性是false
        if (images.isEmpty()) {//如果没有图片 则显示添加的虚拟数据
            val cameraPath = LocalMedia()
            cameraPath.fileName = ""
            newImageList = newImageList + cameraPath
            // tv_sub_num shows the thumbnail count, 0 or 1.
            findViewById<TextView>(R.id.tv_sub_num).text = "0"
        } else {
            findViewById<TextView>(R.id.tv_sub_num).text = "1"
        }

        // Each call builds a new adapter over its own mutable copy and registers the callbacks
        // again.
        mGridAdapter = GridImageAdapter(this, gridLayoutHelper, newImageList.toMutableList())
        mGridAdapter?.setAddOnItemOnclick {
            //添加回调
            type = 0
            takePhoto()
        }
        //删除
        mGridAdapter?.setDelOnItemOnclick { list, index ->
            findViewById<TextView>(R.id.tv_sub_num).text = (list.size - 1).toString()
            // Deleting clears both the shown entry and its address, so save sends an empty spuGif
            // unless a new pick is uploaded first.
            imageList = emptyList()
            smallImageList = emptyList()
            mGridAdapter?.notifyDataSetChanged()
        }
        //图片预览
        mGridAdapter?.setOnItemClick { position ->
            PictureSelector.create(this)
                .themeStyle(R.style.picture_default_style)
                .isNotPreviewDownload(true)
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                .openExternalPreview(position, imageList)
        }
        // Clearing first keeps exactly one sub-adapter when this runs again after a pick.
        myAdapter?.clear()
        myAdapter?.addAdapter(mGridAdapter)
        myAdapter?.notifyDataSetChanged()
    }

    private fun setMainImageAdapter(images: List<LocalMedia>) {
        var data = images
        // After the first call, the old adapter's entries with a non-empty path (so not the
        // placeholder) are kept and the new picks appended. Example: two images plus placeholder,
        // then one pick, gives three images.
        if (mMainAdapter != null) {
            val oldData = mMainAdapter!!.data
            val newData = oldData.filter { it.path != null && it.path != "" }
            data = newData + images
        }
        // mainList ends equal to the real images without the placeholder, which the delete and
        // preview callbacks index into.
        mainList = data
        findViewById<TextView>(R.id.tv_main_num).text = data.size.toString()
        val newImageList = data.toMutableList()
        // An add cell is appended only below five images. Example: four images show five cells,
        // five images also show five cells with no add cell.
        if (newImageList.size < 5) {
            val cameraPath = LocalMedia()
            cameraPath.fileName = ""
            cameraPath.path = ""
            newImageList.add(cameraPath)
        }
        val gridLayoutHelper = GridLayoutHelper(3)//设置布局 3列
        gridLayoutHelper.setAutoExpand(false)//是否可以自动展开，宫格的demo通常这个属性是false
        mMainAdapter = GridImageAdapter(this, gridLayoutHelper, newImageList)
        mMainAdapter?.setAddOnItemOnclick {
            //添加回调
            type = 1
            takePhoto()
        }
        //图片预览
        mMainAdapter?.setOnItemClick { position ->
            PictureSelector.create(this)
                .themeStyle(R.style.picture_default_style)
                .isNotPreviewDownload(true)
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                .openExternalPreview(position, mainList)
        }
        // index points at the image in mainList; mainImageList follows from what is left.
        mMainAdapter?.setDelOnItemOnclick { list, index ->
            findViewById<TextView>(R.id.tv_main_num).text = (list.size - 1).toString()
            // minus removes the first entry equal to the one at index; rebuilding from mainList
            // keeps a still-running upload for the removed pick out of the save data.
            mainList = mainList - mainList[index]
            mainImageList = albumUrls()
            mMainAdapter?.notifyDataSetChanged()
        }
        myMainAdapter?.clear()
        myMainAdapter?.addAdapter(mMainAdapter)
        myMainAdapter?.notifyDataSetChanged()
    }

    private fun takePhoto() {
        // Without both storage permissions the picker opens only from onGranted; a refusal just
        // shows a toast.
        if (PermissionManager.isPermissionsGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //去选择图片
            jumpToPhotoSelector()
        } else {
            //请求权限
            PermissionManager.requestSDCardPermission()
                .perform(this, object : RequestPermissionCallback {
                    override fun onGranted() {
                        jumpToPhotoSelector()
                    }

                    override fun onDenied() {
                        ToastAlert.show("需要读写权限")
                    }
                })
        }
    }

    private fun jumpToPhotoSelector() {

        // The thumbnail accepts one image, the album up to five.
        val maxSelectNum = if (type == 0) {
            1
        } else {
            5
        }
        var mSelectorModel: PictureSelectionModel = PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.MyPictureStyle)//主题样式设置
            .enableCrop(true)//是否裁剪 true or false
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
            .maxSelectNum(maxSelectNum)
            .selectionMode(PictureConfig.SINGLE)//单选
        if (type == 0) {
            // The thumbnail crops to a square 360 by 360 output and is compressed.
            mSelectorModel.cropImageWideHigh(360, 360).withAspectRatio(720, 720)
                .cutOutQuality(90)  // 裁剪输出质量
                .showCropGrid(false)  // 是否显示裁剪矩形网格
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                .isDragFrame(true)// 是否可拖动裁剪框(固定)
                .rotateEnabled(false)
                .compress(true)
                .showCropFrame(true) // 是否显示裁剪边框 true or false
                .setCropDimmedColor(
                    ContextCompat.getColor(
                        baseContext,
                        R.color.color_0F6BFF
                    )
                ) //设置裁剪背景色值
                .setCircleDimmedBorderColor(
                    ContextCompat.getColor(
                        baseContext,
                        R.color.color_0F6BFF
                    )
                ) // 设置圆形裁剪边框色值
                .setCircleDimmedColor(
                    ContextCompat.getColor(
                        baseContext,
                        R.color.ucrop_color_default_dimmed
                    )
                ) //设置圆形裁剪背景色值
                .forResult(PictureConfig.CHOOSE_REQUEST)
        } else {
            // The album crops to 750 by 492, whose ratio 1500:984 is the same shape, and compress
            // supplies the compressPath that uploadFile sends.
            mSelectorModel.cropImageWideHigh(750, 492).withAspectRatio(1500, 984)
                .cutOutQuality(90)  // 裁剪输出质量
                .showCropGrid(false)  // 是否显示裁剪矩形网格
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                .isDragFrame(true)// 是否可拖动裁剪框(固定)
                .rotateEnabled(false)
                .showCropFrame(true) // 是否显示裁剪边框 true or false
                .setCropDimmedColor(
                    ContextCompat.getColor(
                        baseContext, R.color.color_0F6BFF
                    )
                ) //设置裁剪背景色值
                .setCircleDimmedBorderColor(
                    ContextCompat.getColor(
                        baseContext, R.color.color_0F6BFF
                    )
                ) // 设置圆形裁剪边框色值
                .setCircleDimmedColor(
                    ContextCompat.getColor(
                        baseContext,
                        R.color.ucrop_color_default_dimmed
                    )
                ) //设置圆形裁剪背景色值
                .compress(true)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    /** The addresses of the album's images in the grid's order: a stored one's path, a picked one's upload. */
    private fun albumUrls() = mainList.mapNotNull { if (it.compressPath == null) it.path else uploadedUrls[it.compressPath] }

    private fun uploadFile(images: List<LocalMedia>) {
        // Without the upload token (still on its way, or refused) nothing can be uploaded.
        if (qiNiuRes == null) {
            ToastUtils.showShortToast("图片上传失败")
            return
        }
        // The grid the picks were for, even if the other grid's picker opens before they finish.
        val uploadType = type
        for (lc in images) {
            // Each image is uploaded from its compressPath in its own request; token!! throws if
            // the response carried no token.
            DataManager().upLoadImage(qiNiuRes!!.token!!, lc.compressPath, {
                if (uploadType == 0) {
                    // A URL is added only when its upload succeeds. A failed upload adds
                    // nothing, so the save button sends only the images finished by then.
                    smallImageList = smallImageList + (qiNiuRes!!.domain + it.hash)
                } else {
                    // Keyed by compressPath so albumUrls can place the address at its grid
                    // position. Example: mainList holds intent image u1 and pick c1; before c1
                    // finishes albumUrls gives [u1], afterwards [u1, domain plus hash].
                    uploadedUrls[lc.compressPath] = qiNiuRes!!.domain + it.hash
                    mainImageList = albumUrls()
                }
            }, {
                // A failure only shows a message; the entry stays in the grid but its address
                // never enters the save data.
                ToastUtils.showShortToast(it.message)
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or another request code leaves every list unchanged.
        if (resultCode == RESULT_OK) {
            // 图片选择结果回调
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // type still names the grid that opened the picker, since nothing resets it in
                // between.
                if (type == 0) {
                    val images = PictureSelector.obtainMultipleResult(data)
                    // A thumbnail pick replaces the shown entry instead of adding to it.
                    imageList = images
                    setAddImageAdapter(images)
                    val imagesToUpload = PictureSelector.obtainMultipleResult(data)
                    // Uploads start after the grid is rebuilt; their addresses join the save data
                    // as each finishes.
                    uploadFile(imagesToUpload)
                } else {
                    val images = PictureSelector.obtainMultipleResult(data)
                    // setMainImageAdapter merges these picks with the entries already shown and
                    // overwrites mainList again.
                    mainList = images
                    setMainImageAdapter(images)
                    val imagesToUpload = PictureSelector.obtainMultipleResult(data)
                    uploadFile(imagesToUpload)
                }
            }
        }
    }


}
