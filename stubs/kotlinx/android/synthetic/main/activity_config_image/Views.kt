// Stands in for what the Kotlin Android Extensions plugin generates for layout activity_config_image.
package kotlinx.android.synthetic.main.activity_config_image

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
 * which keep found views in a cache on the activity and return the cached view on later accesses.
 */
val Activity.title_bar: CommonTitleBar get() = findViewById(R.id.title_bar)
val Activity.layout_et: LinearLayout get() = findViewById(R.id.layout_et)
val Activity.search_edit: EditText get() = findViewById(R.id.search_edit)
val Activity.clear_text: ImageView get() = findViewById(R.id.clear_text)
val Activity.reset: TextView get() = findViewById(R.id.reset)
val Activity.ll_select_sale: LinearLayout get() = findViewById(R.id.ll_select_sale)
val Activity.tv_sale_select: TextView get() = findViewById(R.id.tv_sale_select)
val Activity.sale_image: ImageView get() = findViewById(R.id.sale_image)
val Activity.ll_select_image: LinearLayout get() = findViewById(R.id.ll_select_image)
val Activity.tv_image_select: TextView get() = findViewById(R.id.tv_image_select)
val Activity.select_image: ImageView get() = findViewById(R.id.select_image)
val Activity.refresh_layout: SmartRefreshLayout get() = findViewById(R.id.refresh_layout)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.layout_no_empty: LinearLayout get() = findViewById(R.id.layout_no_empty)
val Activity.ll_sale: LinearLayout get() = findViewById(R.id.ll_sale)
val Activity.sale_all: TextView get() = findViewById(R.id.sale_all)
val Activity.is_sale: TextView get() = findViewById(R.id.is_sale)
val Activity.no_sale: TextView get() = findViewById(R.id.no_sale)
val Activity.ll_image: LinearLayout get() = findViewById(R.id.ll_image)
val Activity.image_all: TextView get() = findViewById(R.id.image_all)
val Activity.have_image: TextView get() = findViewById(R.id.have_image)
val Activity.no_image: TextView get() = findViewById(R.id.no_image)
