package com.galnoza.cloud.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import com.galnoza.cloud.MyApp
import com.galnoza.framework.common.AppUtil
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

object AppUtils {
    private const val EMPTY = "--"
    private var lastClickTime = -1L

    /** Set after a shop switch: the next home screen reloads with a loading popup. */
    var isShowLoading = false

    /** True when called again within 500 ms of the last accepted click. */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        if (lastClickTime >= 0 && now - lastClickTime < 500) return true
        lastClickTime = now
        return false
    }

    /** Positive when version1 is newer than version2, negative when older, 0 when equal or empty. */
    @JvmStatic
    fun compareVersion(version1: String?, version2: String?): Int {
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) return 0
        val a = version1!!.split(".")
        val b = version2!!.split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    @JvmStatic
    fun getVersionName(): String = AppUtil.getVersionName(MyApp.getMyApplicationContext())

    /** At most two decimals, rounded half up: 12.345 gives "12.35", 3.0 gives "3". */
    @JvmStatic
    fun formatFloat(value: Float?): String = if (value == null) EMPTY else twoDecimals(BigDecimal(value.toString()))

    @JvmStatic
    fun formatDouble(value: Double?): String = if (value == null) EMPTY else twoDecimals(BigDecimal(value.toString()))

    private fun twoDecimals(value: BigDecimal): String =
        DecimalFormat("0.##").apply { roundingMode = RoundingMode.HALF_UP }.format(value)

    @JvmStatic
    fun formatInt(value: Int?): String = value?.toString() ?: EMPTY

    @JvmStatic
    fun formatString(value: String?): String = if (TextUtils.isEmpty(value)) EMPTY else value!!

    /** A number given as text, shown without its fraction ("12.0" gives "12"). */
    @JvmStatic
    fun formatStringInt(value: String?): String {
        if (TextUtils.isEmpty(value)) return EMPTY
        return value!!.toBigDecimalOrNull()?.toBigInteger()?.toString() ?: value
    }

    /** True when the text holds anything other than letters and digits. */
    @JvmStatic
    fun isSpecialChar(str: String): Boolean = !str.matches(Regex("[A-Za-z0-9]*"))

    @JvmStatic
    fun getDiskCacheDir(context: Context): String {
        val external = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) context.externalCacheDir else null
        return (external ?: context.cacheDir).path
    }

    @JvmStatic
    fun hasPackage(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun base64ToBitmap(base64: String?): Bitmap? = try {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: IllegalArgumentException) {
        null
    }
}
