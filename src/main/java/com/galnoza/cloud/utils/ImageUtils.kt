package com.galnoza.cloud.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object ImageUtils {
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, path: String) {
        val file = File(path)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
