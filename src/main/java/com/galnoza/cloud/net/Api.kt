/*
 * Declares the HTTP endpoints the app calls as a Retrofit interface, and each method returns an
 * RxJava Observable of the parsed response type. Every fixed path starts with "/", so Retrofit
 * resolves it against the host of the base URL and drops any path the base URL carries.
 * upLoadImage is the only call that takes its whole URL from the caller. Most calls sit under
 * /cloud, while getHomeData uses /bi and getQiNiuToken uses /mall on the same host. Query values
 * go out under the annotation names, not the Kotlin parameter names, and paged lists take pageNum
 * and pageSize.
 */
package com.galnoza.cloud.net

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.galnoza.framework.net.ApiResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface Api {




    /**
     * 登录方法
     *
     */

    @Headers("Content-Type:application/json")
    @POST("/cloud/base/login")
    fun login(@Body jsonObject: JsonObject): Observable<LoginBean>

    /**
     * 登出
     */
    @GET("/cloud/api/logout")
    fun logout(): Observable<String>

    /**
     * 登出 loginOut
     */
    @GET("/cloud/api/logout")
    fun loginOut(): Observable<ApiResponse>

    /**
     * 记录网页访问
     */
    @GET("/cloud/api/access-record/dot")
    fun accessRecord(
        @Query("link") link: String,
        @Query("urlType") urlType: String
    ): Observable<String>

    /**
     * 获取页面菜单列表
     */
    @GET("/cloud/api/menu/{page}")
    fun getHomeList(@Path("page")pageName:String): Observable<ArrayList<HomeList>>

    /**
     * 首页接口
     */
    @GET("/bi/app/home-page-v3")
    fun getHomeData(
        @Query("dangkou") dangkou:String,
        @Query("dataType") dataType:Int
    )
    : Observable<HomeBean>

    /**
     * 生成二维码
     */
    @GET("/cloud/api/qr/createQrcode")
    @Streaming
    fun createQrcode(@Query("codeUrl") codeUrl:String,
                     @Query("iconUrl") iconUrl:String,
                     @Query("regionName") regionName:String,
                     @Query("qrType") qrType:Int,
                     @Query("width") width:Int,
                     @Query("height") height:Int): Observable<String>

    /**
     * Returns a QrImageBean and sends the same appName and platformName pair that getNewVersion
     * sends.
     */
    @GET("/cloud/api/qr/popularizeApp")
    fun popularizeApp(@Query("appName") appName: String,@Query("platformName") platformName: String): Observable<QrImageBean>

    /**
     * Parses into the same QrImageBean as popularizeApp but sends no query parameters.
     */
    @GET("/cloud/api/qr/popularizeMall")
    fun popularizeMall(): Observable<QrImageBean>

    /**
     * 按类型编码查询字典
     */
    @GET("/cloud/api/dictionary/queryByTypeCode")
    fun queryByTypeCode(@Query("typeCode") typeCode: String): Observable<List<QueryUrlBean>>


    /**
     * 获取商品列表
     */
    @GET("/cloud/sku/contain-no-available-picture")
    fun getGoodsList(
        @Query("keyword") keyword: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("available") available: Int,
        @Query("isPicture") isPicture: Int
    ): Observable<BaseListBean>

    /**
     * VIP等级信息
     */
    @GET("/cloud/sku/user-level")
    fun getUserLevel(
    ): Observable<List<LevelBean>>

    /**
     * 商品搜索
     * available 是否是在售
     */
    @GET("/cloud/sku/contain-no-available")
    fun getSearchData(
        @Query("keyword") keyword: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("available") available: Int
    ): Observable<BaseListBean>

    /**
     * 库存管理
     *
     */
    @GET("/cloud/sku/inventory-mapping")
    fun getInventoryData(
        @Query("skuKeyword") skuKeyword: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<InventoryListBean>

    /**
     * 改价格
     *
     */
    @POST("/cloud/sku/batch-update-price")
    fun updatePrice(@Body jsonArray: JsonArray): Observable<String>

    /**
     * 更改商品图片
     */
    @POST("/cloud/sku/update-picture")
    fun updatePicture(@Body jsonObject: JsonObject): Observable<String>

    @Multipart
    @POST
    fun upLoadImage(
        @Url uploadUrl: String,
        @QueryMap map: Map<String, String>,
        @Part file: MultipartBody.Part
    ): Observable<QiNiuImgRes>

    /**
     * Takes no parameters and parses the reply into QiNiuRes.
     */
    @GET("/mall/qiniu/token")
    fun getQiNiuToken(): Observable<QiNiuRes>

    /**
     * 调价商品列表
     * @available 是否是在售
     */
    @GET("/cloud/sku/batch-update-price")
    fun updatePriceList(
        @Query("keyword") keyword: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("available") available: Int
    ): Observable<GoodsPriceList>

    /**
     * 请求最新客户端版本信息
     *
     */
    @GET("/cloud/api/queryLastVersion")
    fun getNewVersion(
        @Query("appName") appName: String,
        @Query("platformName") platformName: String
    ): Observable<AppVersionBean>


    /**
     * The query key is keyWord with a capital W, while getGoodsList and getSearchData send
     * keyword. Renaming the Kotlin parameter does not change what the server receives.
     */
    @GET("/cloud/users/search")
    fun getUserSearchData(
        @Query("keyWord") keyword: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<UserListBean>



    /**
     * 切换门店商家
     */
    @GET("/cloud/api/merchant/change")
    fun switchMerchant(
        @Query("merchantCode") merchantCode: String,
        @Query("pushMsgId") pushMsgId: String
    ): Observable<MerChantBean>

    /**
     * 获取门店列表
     */
    @GET("/cloud/api/merchant/list")
    fun getShopList(): Observable<ArrayList<ShopListBean>>


    /**
     * Posts the JSON object as the body and reads the reply as a plain String, like updatePrice
     * and updatePicture.
     */
    @POST("/cloud/api/changePwd")
    fun changePwd(@Body jsonObject: JsonObject): Observable<String>
}
