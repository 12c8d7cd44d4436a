/*
 * Handles any editor action on a row's level-3 field by passing the row position and all six price
 * fields to the adapter's ed3Change. Returning true consumes the action.
 */
package com.galnoza.cloud.adapter

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView

class Ed3EditorActionListener(private val adapter: ChangePriceAdapter, private val position: Int, private val price: EditText, private val ed1: EditText, private val ed2: EditText, private val ed3: EditText, private val ed4: EditText, private val ed5: EditText): TextView.OnEditorActionListener{

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        adapter.ed3Change(position, price, ed1, ed2, ed3, ed4, ed5)
        return true

    }
}
