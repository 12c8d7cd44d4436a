/*
 * Wraps a Retrofit client in a set of callback-style calls to the app's cloud backend. The
 * constructor reads the base address, the login and device values and the app details once, and
 * uses them to build the shared `NetApi` client. Each public method then calls one `Api` endpoint,
 * runs the request on the RxJava IO scheduler and sends the result or error to the caller's
 * lambdas on the Android main thread. `login` also stores the returned login info before the
 * caller sees it. `getHomeData` needs earlier login info that has a merchant stall set.
 */
package com.galnoza.cloud.net

import android.os.Build
import android.text.TextUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.galnoza.cloud.MyApp
import com.galnoza.cloud.utils.Constant
import com.galnoza.cloud.utils.LoginUtils
import com.galnoza.cloud.utils.PushConstants
import com.galnoza.framework.common.AppUtil
import com.galnoza.framework.net.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class DataManager {
    /**
     * Read from a system property on every construction, so each instance can point at a different
     * host.
     */
    private val BaseUrl: String = System.getProperty("galnoza.baseUrl", "https://api.example")
    private val NetApi: Api


    /**
     * Runs before any method can be used, because `NetApi` is a `val` assigned only here.
     */
    init {
        // The values in this map are evaluated once, at construction, so a token changed later
        // (for example by `login`) does not change this map; a fresh instance from `newInstance`
        // reads them again.
        val headers = mutableMapOf(
                "auth-token" to LoginUtils.getToken(),
                "cloud-token" to LoginUtils.getAppUserCode(),
                "app-terminal" to "1",
                "ip-address" to AppUtil.getLocalIpAddress(),
                "device-token" to if (TextUtils.isEmpty(Constant.Device_Token)) "" else Constant.Device_Token,
                "app-version" to AppUtil.getVersionName(MyApp.getMyApplicationContext()),
                "phone-model" to Build.BRAND
        )
        // `Api::class.java` tells Retrofit which interface to build the proxy from.
        NetApi = RetrofitManager.initClientApi(BaseUrl, Api::class.java, headers)
    }

    /**
     * Exposes the same client so callers can reach endpoints that have no wrapper here.
     */
    val netApi: Api
        get() = NetApi

    //首页
    fun getListData(pageName: String,
                    onSuccess: (ArrayList<HomeList>) -> Unit,
                    onFailure: (Throwable) -> Unit) {
        // The request runs on the IO scheduler and the callbacks run on the main thread, so
        // callers may update views inside them. The `Disposable` from `subscribe` is not kept.
        NetApi.getHomeList(pageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data -> onSuccess(data) }) { throwable -> onFailure(throwable) }
    }

    //登录
    fun login(jsonObject: JsonObject, success: (LoginBean) -> Unit, error: (Throwable) -> Unit) {
        NetApi.login(jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The login info is stored before `success` runs, so code in the callback
                    // already sees the new login state through `LoginUtils`.
                    LoginUtils.updateLoginInfo(it)
                    success(it)
                }
                ) { throwable -> error(throwable) }
    }

    //修改密码
    fun changePwd(jsonObject: JsonObject, success: (String) -> Unit, error: (Throwable) -> Unit) {
        NetApi.changePwd(jsonObject)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data -> success(data) }) { throwable -> error(throwable) }
    }

    //获取店铺列表
    fun getShopList(success: (ArrayList<ShopListBean>) -> Unit, error: (Throwable) -> Unit) {
        NetApi.getShopList()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data -> success(data) }) { throwable -> error(throwable) }
    }

    //切换商户
    fun switchMerchant(code: String, success: (MerChantBean) -> Unit, error: (Throwable) -> Unit) {
        // Sends the stored push registration id along with the merchant code.
        NetApi.switchMerchant(code, PushConstants.MI_REG_ID)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data -> success(data) }) { throwable -> error(throwable) }
    }

    //首页数据
    fun getHomeData(dataType: Int, onSuccess: (HomeBean) -> Unit, onFailure: (Throwable) -> Unit) {
        // Reads the stored login info. That info must be present before this call.
        val stall = LoginUtils.getLoginInfo().merchantStall
        // If `merchantStall` is null, the `!!` throws a `NullPointerException` on the calling
        // thread before any request is made, and `onFailure` is not called.
        NetApi.getHomeData(stall!!, dataType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data -> onSuccess(data) }) { throwable -> onFailure(throwable) }
    }

    fun getNewVersion(success: (AppVersionBean) -> Unit, error: (Throwable) -> Unit) {
        // Both identifiers are fixed strings; `popularizeApp` sends the same pair.
        NetApi.getNewVersion("cloudApp", "ANDROID").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data -> success(data) }) { throwable -> error(throwable) }
    }

    //现货列表
    fun goodsSearch(keyword: String, pageNum: Int, available: Int, isPicture: Int,
                    success: (BaseListBean) -> Unit, error: (Throwable) -> Unit) {
        // The page size is fixed at 10, so a caller only steps `pageNum`. For example, page 3 asks
        // for rows 21 to 30 if pages start at 1.
        NetApi.getGoodsList(keyword, pageNum, 10, available, isPicture)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    //现货库存模糊匹配列表
    fun getSearchData(keyword: String, pageNum: Int, available: Int,
                      success: (BaseListBean) -> Unit, error: (Throwable) -> Unit) {
        // Uses the same fixed page size of 10 as `goodsSearch`.
        NetApi.getSearchData(keyword, pageNum, 10, available)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    //现货盘点列表
    fun getInventoryData(keyword: String, pageNum: Int,
                         success: (InventoryListBean) -> Unit, error: (Throwable) -> Unit) {
        // Has no availability filter, unlike the two searches above; the page size is still 10.
        NetApi.getInventoryData(keyword, pageNum, 10)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    //现员工货库存模糊匹配列表
    fun getUserSearchData(keyword: String, pageNum: Int,
                          success: (UserListBean) -> Unit, error: (Throwable) -> Unit) {
        NetApi.getUserSearchData(keyword, pageNum, 10)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    //获取修改价格的列表数据
    fun updatePriceList(keyword: String, pageNum: Int, available: Int,
                        success: (GoodsPriceList) -> Unit, error: (Throwable) -> Unit) {
        // The page size here is 20, not the 10 used by the other list calls.
        NetApi.updatePriceList(keyword, pageNum, 20, available)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    //员工级别列表
    fun getUserLevel(success: (List<LevelBean>) -> Unit, error: (Throwable) -> Unit) {
        NetApi.getUserLevel()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    //获取七牛云的Toke
    fun getQiNiuToken(success: (QiNiuRes) -> Unit, error: (Throwable) -> Unit) {
        // The token from this call is the one to pass to `upLoadImage`.
        NetApi.getQiNiuToken()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    //上传图片至七牛云
    fun upLoadImage(token: String, filePath: String, success: (QiNiuImgRes) -> Unit, error: (Throwable) -> Unit) {
        // The upload token goes in a per-request query parameter instead of the shared headers
        // built in init.
        val tokenQuery = hashMapOf("token" to token)
        // Only a path is taken here; the file is not opened or checked at this step.
        val file = File(filePath)
        // Every upload is labelled as `image/jpg`, whatever the file holds.
        val fileBody = RequestBody.create(MediaType.parse("image/jpg"), file)
        // Sends the file in a multipart field named "file", with the file's own name as the
        // filename.
        val body = MultipartBody.Part.createFormData("file", file.name, fileBody)
        // Passes a full upload address, from a system property or the given default, along with
        // the token query map and the file part.
        NetApi.upLoadImage(System.getProperty("galnoza.uploadUrl", "https://upload.qiniup.com/"), tokenQuery, body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    //修改现货、现员工货图片
    fun updatePicture(jsonObject: JsonObject, success: (String) -> Unit, error: (Throwable) -> Unit) {
        NetApi.updatePicture(jsonObject)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    //修改现货、现员工货价格
    fun updatePrice(jsonArray: JsonArray, success: (String) -> Unit, error: (Throwable) -> Unit) {
        // Takes a JSON array, so several price changes go in one request.
        NetApi.updatePrice(jsonArray)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    //生成二维码
    fun createQrcode(codeUrl: String, iconUrl: String, regionName: String, qrType: Int,
                     success: (String) -> Unit, error: (Throwable) -> Unit) {
        // The last two arguments are always 1000 and 1000.
        NetApi.createQrcode(codeUrl, iconUrl, regionName, qrType, 1000, 1000)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    /**
     * 获取商城推广码
     */
    fun popularizeMall(success: (QrImageBean) -> Unit, error: (Throwable) -> Unit) {
        NetApi.popularizeMall()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    /**
     *. 获取App 推广码
     */
    fun popularizeApp(success: (QrImageBean) -> Unit, error: (Throwable) -> Unit) {
        // Uses the same fixed app identifiers as `getNewVersion`.
        NetApi.popularizeApp("cloudApp", "ANDROID")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    /**
     * .访问动态二维码
     */
    fun accessRecord(link: String, success: (String) -> Unit, error: (Throwable) -> Unit) {
        // The second argument is always the string "1".
        NetApi.accessRecord(link, "1")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    /**
     * 登出
     */
    fun logout(success: (String) -> Unit, error: (Throwable) -> Unit) {
        NetApi.logout()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success(it) }) { error(it) }
    }

    companion object {


        @JvmStatic
        fun newInstance(): DataManager {
            // Every call builds a new client and re-reads the headers, so the result is not a
            // shared singleton.
            return DataManager()
        }
    }

}
