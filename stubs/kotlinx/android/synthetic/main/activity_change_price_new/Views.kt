// Stands in for what the Kotlin Android Extensions plugin generates for layout activity_change_price_new.
package kotlinx.android.synthetic.main.activity_change_price_new

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnoza.cloud.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * Each access looks the view up again with findViewById, unlike the plugin's generated accessors,
 * which cache views they have found on the activity.
 */
val Activity.change_title_bar: CommonTitleBar get() = findViewById(R.id.change_title_bar)
val Activity.layout_et: LinearLayout get() = findViewById(R.id.layout_et)
val Activity.search_edit: EditText get() = findViewById(R.id.search_edit)
val Activity.clear_text: ImageView get() = findViewById(R.id.clear_text)
val Activity.reset_btn: TextView get() = findViewById(R.id.reset_btn)
val Activity.change_refresh_layout: SmartRefreshLayout get() = findViewById(R.id.change_refresh_layout)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.layout_empty: LinearLayout get() = findViewById(R.id.layout_empty)
val Activity.update_now: TextView get() = findViewById(R.id.update_now)
