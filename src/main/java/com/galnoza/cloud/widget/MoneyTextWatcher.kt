package com.galnoza.cloud.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Keeps at most two digits after the decimal point of the edited amount. */
class MoneyTextWatcher(private val editText: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        val dot = s.indexOf('.')
        if (dot >= 0 && s.length - dot - 1 > 2) {
            s.delete(dot + 3, s.length)
            editText.setSelection(s.length)
        }
    }
}
