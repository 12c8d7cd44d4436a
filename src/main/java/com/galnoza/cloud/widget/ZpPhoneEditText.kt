package com.galnoza.cloud.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** Phone number field shown as 3-4-4 groups ("138 0013 8000"); phoneText holds the digits only. */
class ZpPhoneEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    val phoneText: String
        get() = text.toString().filter { it.isDigit() }

    private var formatting = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (formatting) return
                formatting = true
                val cursor = selectionEnd.coerceAtLeast(0)
                val digitsBefore = s.subSequence(0, cursor.coerceAtMost(s.length)).count { it.isDigit() }
                val formatted = format(s.filter { it.isDigit() }.toString())
                if (formatted != s.toString()) s.replace(0, s.length, formatted)
                setSelection(positionOf(formatted, digitsBefore))
                formatting = false
            }
        })
    }

    private fun format(digits: String): String {
        val sb = StringBuilder()
        for (i in digits.indices) {
            if (i == 3 || i == 7) sb.append(' ')
            sb.append(digits[i])
        }
        return sb.toString()
    }

    private fun positionOf(formatted: String, digits: Int): Int {
        var seen = 0
        for (i in formatted.indices) {
            if (seen == digits) return i
            if (formatted[i].isDigit()) seen++
        }
        return formatted.length
    }
}
