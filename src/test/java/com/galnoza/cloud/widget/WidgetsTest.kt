/*
 * Sets text on an EditText that carries MoneyTextWatcher and on a ZpPhoneEditText, then checks the
 * text the watchers leave and where the cursor ends.
 */
package com.galnoza.cloud.widget

import android.widget.EditText
import com.galnoza.cloud.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The price boxes' MoneyTextWatcher and the login's ZpPhoneEditText. */
class WidgetsTest : AppTest() {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Test
    fun moneyKeepsAtMostTwoDecimals() {
        val box = EditText(ctx).apply { addTextChangedListener(MoneyTextWatcher(this)) }
        // "12.345" is cut to two decimals, "12.34", with the cursor at its end, 5; a further digit
        // typed after that is dropped.
        box.setText("12.345")
        assertEquals("12.34", box.text.toString())
        assertEquals(5, box.selectionEnd)
        box.text.append("9")
        assertEquals("12.34", box.text.toString())
        box.setText(".567")
        assertEquals(".56", box.text.toString())
        for (s in listOf("12.3", "1234", "0.")) {
            box.setText(s)
            assertEquals(s, box.text.toString())
        }
    }

    @Test
    fun phoneShowsGroupsOf344AndGivesDigits() {
        val phone = ZpPhoneEditText(ctx)
        "1380013".forEach { phone.text!!.append(it) }
        assertEquals("138 0013", phone.text.toString())
        assertEquals(8, phone.selectionEnd)
        // The dash, the inner space and the letter are dropped, and the digits are regrouped as 3,
        // 4 and the rest; phoneText gives the 12 digits without spaces.
        phone.setText("138-0013 80001a")
        assertEquals("138 0013 80001", phone.text.toString())
        assertEquals("138001380001", phone.phoneText)
    }
}
