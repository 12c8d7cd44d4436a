/*
 * RxJava completion Action whose run does nothing.
 */
package com.galnoza.cloud.adapter

import io.reactivex.functions.Action

object ToastCompleteAction:Action{
    override fun run() {

    }
}
