/*
 * Logs in against the stub server and runs DataManager's callback requests as blocking calls, then
 * checks what the server recorded and what an upload returns.
 */
package com.galnoza.cloud.net

import com.galnoza.cloud.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URL

/** The rules DataManager and RetrofitManager rest on, against the stand-in. */
class DataManagerTest : AppTest() {

    /**
     * Turns a request that takes success and failure callbacks into a plain return. Either
     * callback fills result, waitUntil polls until it is set, and getOrThrow rethrows a failure
     * inside the test.
     */
    private fun <T> call(request: ((T) -> Unit, (Throwable) -> Unit) -> Unit): T {
        var result: Result<T>? = null
        request({ result = Result.success(it) }, { result = Result.failure(it) })
        waitUntil("the answer") { result != null }
        return result!!.getOrThrow()
    }

    @Test
    fun eachRequestCarriesTheTokenAndAStringEndpointAnswersText() {
        val token = login().token
        val count = call<String> { ok, err -> DataManager().accessRecord("DataManagerTest", ok, err) }
        // The answer text is read as this visit's 1-based position, so an answer of "3" selects
        // visits()[2].
        val visit = server.visits()[count.toInt() - 1]
        assertEquals("DataManagerTest", visit["link"])
        assertEquals("1", visit["urlType"])
        assertEquals(token, visit["token"])
    }

    @Test
    fun anUploadAnswersBareHashAndKey() {
        login()
        val qiNiu = call<QiNiuRes> { ok, err -> DataManager().getQiNiuToken(ok, err) }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "pic.jpg").apply { writeText("a picture") }
        val res = call<QiNiuImgRes> { ok, err -> DataManager().upLoadImage(qiNiu.token!!, file.path, ok, err) }
        assertFalse(res.hash.isNullOrEmpty())
        assertEquals(res.hash, res.key)
        // The stored file is read back from the returned domain followed by the hash.
        assertEquals("a picture", URL(qiNiu.domain + res.hash).readText())
    }
}
