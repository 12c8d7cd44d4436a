package com.galnoza.cloud.net

import com.galnoza.cloud.AppTest
import com.galnoza.cloud.utils.LoginUtils
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URL
import java.security.MessageDigest

/** The rules DataManager and RetrofitManager rest on, against the stand-in. */
class DataManagerTest : AppTest() {

    private fun <T> call(request: ((T) -> Unit, (Throwable) -> Unit) -> Unit): Result<T> {
        var result: Result<T>? = null
        request({ result = Result.success(it) }, { result = Result.failure(it) })
        waitUntil("the answer") { result != null }
        return result!!
    }

    private fun message(result: Result<*>) = result.exceptionOrNull()!!.message

    @Test
    fun envelopesAreReadIntoBeansAndStringEndpointsAsText() {
        val bean = login()
        assertEquals("M001", bean.merchantCode)
        assertEquals("A区-01", bean.merchantStall)
        assertEquals("U1001", bean.appUserCode)
        assertFalse(bean.token.isNullOrEmpty())
        val groups = call<ArrayList<ShopListBean>> { ok, err -> DataManager().getShopList(ok, err) }.getOrThrow()
        assertEquals("华东冻品市场", groups.single().orgname)
        assertTrue(groups.single().merchantDTOList.single().isSelected)
        assertEquals("退出成功", call<String> { ok, err -> DataManager().logout(ok, err) }.getOrThrow())
    }

    @Test
    fun failuresCarryTheMessageAndA401EndsInLogin() {
        val body = JsonObject().apply { addProperty("account", USER); addProperty("password", "x"); addProperty("loginType", 1) }
        assertEquals("密码错误", message(call<LoginBean> { ok, err -> DataManager().login(body, ok, err) }))
        assertFalse(LoginUtils.isLogin())
        assertEquals("登录已失效，请重新登录--login", message(call<ArrayList<ShopListBean>> { ok, err -> DataManager().getShopList(ok, err) }))
        login()
        assertEquals("门店不存在或无权限: M009", message(call<MerChantBean> { ok, err -> DataManager().switchMerchant("M009", ok, err) }))
        call<String> { ok, err -> DataManager().logout(ok, err) }.getOrThrow()
        assertTrue(message(call<ArrayList<ShopListBean>> { ok, err -> DataManager().getShopList(ok, err) })!!.endsWith("--login"))
    }

    @Test
    fun eachRequestCarriesTheTokenReadWhenTheInstanceWasBuilt() {
        val before = DataManager()
        val token = login().token
        assertTrue(message(call<String> { ok, err -> before.accessRecord("before", ok, err) })!!.endsWith("--login"))
        val count = call<String> { ok, err -> DataManager().accessRecord("DataManagerTest", ok, err) }.getOrThrow()
        val visit = server.visits()[count.toInt() - 1]
        assertEquals("DataManagerTest", visit["link"])
        assertEquals("1", visit["urlType"])
        assertEquals(token, visit["token"])
    }

    @Test
    fun anUploadAnswersBareHashAndKey() {
        login()
        val qiNiu = call<QiNiuRes> { ok, err -> DataManager().getQiNiuToken(ok, err) }.getOrThrow()
        val bytes = "a picture".toByteArray()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "pic.jpg").apply { writeBytes(bytes) }
        val res = call<QiNiuImgRes> { ok, err -> DataManager().upLoadImage(qiNiu.token!!, file.path, ok, err) }.getOrThrow()
        val sha1 = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }
        assertEquals(sha1, res.hash)
        assertEquals(sha1, res.key)
        assertEquals("a picture", URL(qiNiu.domain + res.hash).readText())
    }
}
