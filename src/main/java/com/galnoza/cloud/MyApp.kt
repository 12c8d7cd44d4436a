package com.galnoza.cloud

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.galnoza.framework.common.ContextProvider

class MyApp : Application() {

    private val activities = ArrayList<Activity>()

    val isExistMainActivity: Boolean
        get() = activities.any { it is MainActivity }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ContextProvider.init(this)
    }

    fun addActivity(activity: Activity) {
        if (!activities.contains(activity)) activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun removeAllActivity() {
        ArrayList(activities).forEach { it.finish() }
        activities.clear()
    }

    fun removeAllActivityExLogin() {
        ArrayList(activities).forEach {
            if (it !is LoginActivity) {
                it.finish()
                activities.remove(it)
            }
        }
        if (activities.none { it is LoginActivity }) {
            startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    companion object {
        private lateinit var instance: MyApp

        @JvmStatic
        fun getInstance(): MyApp = instance

        @JvmStatic
        fun getMyApplicationContext(): Context = instance
    }
}
