/*
 * RxJava error Consumer that discards every Throwable it receives.
 */
package com.galnoza.cloud.adapter

import io.reactivex.functions.Consumer

object ToastErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
