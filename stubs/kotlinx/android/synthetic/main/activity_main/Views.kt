// Stands in for what the Kotlin Android Extensions plugin generates for layout activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.galnoza.cloud.R
import com.google.android.material.tabs.TabLayout

val Activity.tab_layout: TabLayout get() = findViewById(R.id.tab_layout)
