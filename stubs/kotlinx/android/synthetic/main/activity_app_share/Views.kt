// Stands in for what the Kotlin Android Extensions plugin generates for layout activity_app_share.
package kotlinx.android.synthetic.main.activity_app_share

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galnoza.cloud.R
import com.galnoza.cloud.widget.CommonPageHeader

/**
 * Each read calls findViewById again, whereas the plugin's generated code caches the views it has
 * looked up for each activity.
 */
val Activity.my_title: CommonPageHeader get() = findViewById(R.id.my_title)
val Activity.ll_title_tab: LinearLayout get() = findViewById(R.id.ll_title_tab)
val Activity.fl_small: FrameLayout get() = findViewById(R.id.fl_small)
val Activity.fl_app: FrameLayout get() = findViewById(R.id.fl_app)
val Activity.view_small: View get() = findViewById(R.id.view_small)
val Activity.view_app: View get() = findViewById(R.id.view_app)
val Activity.code_right: ImageView get() = findViewById(R.id.code_right)
val Activity.code_right_blue: ImageView get() = findViewById(R.id.code_right_blue)
val Activity.tv_name: TextView get() = findViewById(R.id.tv_name)
val Activity.im_qr_code: ImageView get() = findViewById(R.id.im_qr_code)
val Activity.share_wchat: TextView get() = findViewById(R.id.share_wchat)
val Activity.share_pyq: TextView get() = findViewById(R.id.share_pyq)
