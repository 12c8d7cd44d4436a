/*
 * Shows a paged goods list that can be filtered by a search keyword, by sale status and by whether
 * goods have pictures. The four fields keyword, pageNum, available and isPicture hold the current
 * query, and every DataManager().goodsSearch call is built from them. A successful call goes to
 * getData, which replaces the list when pageNum is 1 and appends to it otherwise. A failed call
 * goes to handleError and completeRefreshAndLoadMore. Two dropdown panels, a reset button,
 * pull-to-refresh, load-more and results from SearchActivity or UploadImageActivity all change
 * these fields and then reload the list.
 */
package com.galnoza.cloud

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.DefaultLayoutHelper
import com.galnoza.cloud.adapter.ConfigGoodsAdapter
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.net.GoodsBean
import com.galnoza.cloud.utils.Constant
import kotlinx.android.synthetic.main.activity_config_image.*

class ConfigImageActivity : BaseActivity() {

  private var myAdapter: DelegateAdapter? = null
  private var itemAdapter: ConfigGoodsAdapter? = null
  // Passed to ConfigGoodsAdapter in initView; getData changes this list in place with clear and
  // addAll and never reassigns it.
  private var data: ArrayList<GoodsBean> = arrayListOf()
  // Changed only by a SearchActivity result in onActivityResult and by the reset button.
  var keyword = ""
  var isPicture = 0    // 是否有图片(-1.全部 1.有图片 0.无图片)
  var pageNum = 1 //页数
  var available = 1 //是否上架（-1-全部，0-已下架，1-销售中）

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_config_image)
    initView()
    title_bar.leftImageButton.setOnClickListener {
      finish()
    }
    // The first load uses the field defaults: an empty keyword, page 1, on-sale goods and goods
    // without pictures.
    showLoading()
    // With focus turned off, a tap on the search box reaches its click listener, which opens
    // SearchActivity, instead of starting text entry.
    search_edit.isCursorVisible = false
    search_edit.isFocusable = false
    search_edit.isFocusableInTouchMode = false
    DataManager()
        .goodsSearch(keyword, pageNum, available, isPicture,
            {
              getData(it.list, it.hasNextPage)
            }, {
      handleError(it)
      completeRefreshAndLoadMore()
    })
    // Before the sale panel opens, the option that matches the current label is coloured blue, so
    // the open panel shows which filter is selected.
    ll_select_sale.setOnClickListener {
      val saleLabel = tv_sale_select.text.toString()
      if (TextUtils.equals(saleLabel, "全部")) {
        sale_all.setTextColor(resources.getColor(R.color.color_0F6BFF))
        is_sale.setTextColor(resources.getColor(R.color.color_505E75))
        no_sale.setTextColor(resources.getColor(R.color.color_505E75))
      } else if (TextUtils.equals(saleLabel, "销售中")) {
        is_sale.setTextColor(resources.getColor(R.color.color_0F6BFF))
        sale_all.setTextColor(resources.getColor(R.color.color_505E75))
        no_sale.setTextColor(resources.getColor(R.color.color_505E75))
        tv_sale_select.setTextColor(resources.getColor(R.color.color_505E75))
      } else if (TextUtils.equals(saleLabel, "已下架")) {
        no_sale.setTextColor(resources.getColor(R.color.color_0F6BFF))
        is_sale.setTextColor(resources.getColor(R.color.color_505E75))
        sale_all.setTextColor(resources.getColor(R.color.color_505E75))
      }

      // Only one dropdown is open at a time, so the picture panel is closed first.
      ll_image.visibility = View.GONE
      if (ll_sale.visibility == View.VISIBLE) {
        ll_sale.visibility = View.GONE
        sale_image.setImageResource(R.mipmap.ic_arrow_down)
      } else if (ll_sale.visibility == View.GONE) {
        ll_sale.visibility = View.VISIBLE
        sale_image.setImageResource(R.mipmap.ic_arrow_up_active)
        tv_sale_select.setTextColor(resources.getColor(R.color.color_0F6BFF))
      }
    }
    // A tap on the open panel's background closes it without changing the filter.
    ll_sale.setOnClickListener {
      ll_sale.visibility = View.GONE
      sale_image.setImageResource(R.mipmap.ic_arrow_down)
    }
    // Each option sets the filter, closes the panel, updates the label and arrow, and reloads from
    // page 1 through getListData. A choice other than the reset default ("销售中", available 1) is
    // shown in blue with the active arrow, and the default choice is shown in grey.
    sale_all.setOnClickListener {
      available = -1
      ll_sale.visibility = View.GONE
      tv_sale_select.text = "全部"
      sale_image.setImageResource(R.mipmap.ic_arrow_down_active)
      tv_sale_select.setTextColor(resources.getColor(R.color.color_0F6BFF))
      getListData()
    }
    is_sale.setOnClickListener {
      available = 1
      ll_sale.visibility = View.GONE
      tv_sale_select.text = "销售中"
      sale_image.setImageResource(R.mipmap.ic_arrow_down)
      tv_sale_select.setTextColor(resources.getColor(R.color.color_505E75))
      getListData()
    }
    no_sale.setOnClickListener {
      available = 0
      ll_sale.visibility = View.GONE
      tv_sale_select.text = "已下架"
      sale_image.setImageResource(R.mipmap.ic_arrow_down_active)
      tv_sale_select.setTextColor(resources.getColor(R.color.color_0F6BFF))
      getListData()
    }

    // Works the same way as the sale dropdown, but for isPicture; here the reset default is "无图"
    // (isPicture 0), which is shown in grey.
    ll_select_image.setOnClickListener {
      val imageLabel = tv_image_select.text.toString()
      if (TextUtils.equals(imageLabel, "全部")) {
        image_all.setTextColor(resources.getColor(R.color.color_0F6BFF))
        have_image.setTextColor(resources.getColor(R.color.color_505E75))
        no_image.setTextColor(resources.getColor(R.color.color_505E75))
      } else if (TextUtils.equals(imageLabel, "有图")) {
        have_image.setTextColor(resources.getColor(R.color.color_0F6BFF))
        image_all.setTextColor(resources.getColor(R.color.color_505E75))
        no_image.setTextColor(resources.getColor(R.color.color_505E75))
      } else if (TextUtils.equals(imageLabel, "无图")) {
        no_image.setTextColor(resources.getColor(R.color.color_0F6BFF))
        have_image.setTextColor(resources.getColor(R.color.color_505E75))
        image_all.setTextColor(resources.getColor(R.color.color_505E75))
        tv_image_select.setTextColor(resources.getColor(R.color.color_505E75))
      }
      ll_sale.visibility = View.GONE
      if (ll_image.visibility == View.VISIBLE) {
        ll_image.visibility = View.GONE
        select_image.setImageResource(R.mipmap.ic_arrow_down)
      } else if (ll_image.visibility == View.GONE) {
        ll_image.visibility = View.VISIBLE
        select_image.setImageResource(R.mipmap.ic_arrow_up_active)
        tv_image_select.setTextColor(resources.getColor(R.color.color_0F6BFF))
      }
    }
    ll_image.setOnClickListener {
      ll_image.visibility = View.GONE
      select_image.setImageResource(R.mipmap.ic_arrow_down)
    }
    image_all.setOnClickListener {
      isPicture = -1
      ll_image.visibility = View.GONE
      tv_image_select.text = "全部"
      select_image.setImageResource(R.mipmap.ic_arrow_down_active)
      tv_image_select.setTextColor(resources.getColor(R.color.color_0F6BFF))
      getListData()
    }
    have_image.setOnClickListener {
      isPicture = 1
      ll_image.visibility = View.GONE
      tv_image_select.text = "有图"
      select_image.setImageResource(R.mipmap.ic_arrow_down_active)
      tv_image_select.setTextColor(resources.getColor(R.color.color_0F6BFF))
      getListData()
    }
    no_image.setOnClickListener {
      isPicture = 0
      ll_image.visibility = View.GONE
      tv_image_select.text = "无图"
      select_image.setImageResource(R.mipmap.ic_arrow_down)
      tv_image_select.setTextColor(resources.getColor(R.color.color_505E75))
      getListData()
    }
    // Empties the box and opens SearchActivity with an empty keyword under request code 1. The
    // keyword field stays as it is until onActivityResult reads the returned text.
    clear_text.setOnClickListener {
      search_edit.setText("")
      clear_text.visibility = View.GONE
      startActivityForResult(
          Intent(this, SearchActivity::class.java).putExtra("keyword", "").putExtra("type", Constant.CONFIG_IMAGE),
          1)
    }
  }

  // Sets pageNum to 1 before the request, so getData clears the list instead of appending to it.
  private fun getListData() {
    pageNum = 1
    showLoading()
    DataManager()
        .goodsSearch(keyword, pageNum, available, isPicture,
            {
              getData(it.list, it.hasNextPage)
            }, {
      handleError(it)
      completeRefreshAndLoadMore()
    })
  }

  private fun initView() {

    var virtualLayoutManager = VirtualLayoutManager(this)
    recycler_view.layoutManager = virtualLayoutManager
    // Sets a dedicated pool that keeps up to 20 recycled views of view type 3.
    var recycledViewPool = RecyclerView.RecycledViewPool()
    recycler_view.setRecycledViewPool(recycledViewPool)
    recycledViewPool.setMaxRecycledViews(3, 20)

    myAdapter = DelegateAdapter(virtualLayoutManager, false)
    recycler_view.adapter = myAdapter

    // Draws a 3-pixel divider and a light grey background behind the goods items.
    var layoutHelper = DefaultLayoutHelper()
    layoutHelper.setDividerHeight(3)
    layoutHelper.setBgColor(Color.parseColor("#FFF8F8F8"))
    itemAdapter = ConfigGoodsAdapter(this, layoutHelper, data)
    // Opens UploadImageActivity with request code 0 and passes the item's position, which
    // onActivityResult reads back when the result is OK.
    itemAdapter?.setOnItemOnclick { item: GoodsBean, i: Int ->
      startActivityForResult(
          Intent(this, UploadImageActivity::class.java)
              .putExtra("spuId", item.spuId)
              .putExtra("goodsStandardName", item.goodsStandardName)
              .putExtra("position", i)
              .putExtra("isThumbnail", item.isThumbnail)
              .putExtra("isAlbum", item.isAlbum),
          0)
    }
    myAdapter?.addAdapter(itemAdapter)

    // Returns to page 1 and turns load-more back on, since an earlier last page may have marked it
    // as having no more data.
    refresh_layout.setOnRefreshListener {
      pageNum = 1
      refresh_layout.setEnableLoadMore(true)
      DataManager()
          .goodsSearch(keyword, pageNum, available, isPicture,
              {
                getData(it.list, it.hasNextPage)
              }, {
        handleError(it)
        completeRefreshAndLoadMore()
      })
    }


    // Asks for the next page but does not change pageNum until the call succeeds; for example,
    // pageNum 2 requests page 3, and on success pageNum becomes the server's value 3, so getData
    // appends. After a failure pageNum stays the same, and the next load-more asks for the same
    // page again.
    refresh_layout.setOnLoadMoreListener {

      DataManager()
          .goodsSearch(keyword, pageNum + 1, available, isPicture,
              {
                pageNum = it.pageNum
                getData(it.list, it.hasNextPage)
              }, {
            handleError(it)
            completeRefreshAndLoadMore()
          })
    }
    refresh_layout.setEnableFooterFollowWhenNoMoreData(true)

    // Puts every filter and label back to its default and closes both panels. pageNum is set to 1
    // before the request, so getData replaces the list.
    reset.setOnClickListener {
      pageNum = 1
      keyword = ""
      isPicture = 0
      available = 1
      clear_text.visibility = View.GONE
      ll_image.visibility = View.GONE
      ll_sale.visibility = View.GONE
      tv_image_select.text = "无图"
      tv_sale_select.text = "销售中"
      search_edit.setText(Editable.Factory.getInstance().newEditable(""))
      reset.visibility = View.GONE
      DataManager()
          .goodsSearch(keyword, 1, available, isPicture,
              {
                getData(it.list, it.hasNextPage)
              }, {
            handleError(it)
            completeRefreshAndLoadMore()
          })


    }
    // The search box and its surrounding layout both open SearchActivity with the current text
    // under request code 1.
    search_edit.setOnClickListener {
      startActivityForResult(
          Intent(this, SearchActivity::class.java).putExtra("keyword", search_edit.text.toString())
              .putExtra("type", Constant.CONFIG_IMAGE),
          1)
    }
    layout_et.setOnClickListener {
      startActivityForResult(
          Intent(this, SearchActivity::class.java).putExtra("keyword", search_edit.text.toString())
              .putExtra("type", Constant.CONFIG_IMAGE),
          1)
    }
  }


  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // request 0: image upload, request 1: search
    if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
      val position = data?.getIntExtra("position", 0)
      getListData()
      myAdapter?.notifyItemChanged(position!!)
    } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      // The keyword is trimmed, so input of only spaces counts as empty and keeps reset and clear
      // hidden.
      search_edit.setText(Editable.Factory.getInstance().newEditable(data?.getStringExtra("keyword")))
      keyword = search_edit.text.toString().trim()
      if (TextUtils.isEmpty(keyword)) {
        reset.visibility = View.GONE
        clear_text.visibility = View.GONE
      } else {
        reset.visibility = View.VISIBLE
        clear_text.visibility = View.VISIBLE
      }
      pageNum = 1
      getListData()
    } else {
      pageNum = 1
      getListData()
    }
  }

  @SuppressLint("NotifyDataSetChanged")
  fun getData(dataList: List<GoodsBean>, hasNextPage: Boolean) {
    // Marks the footer as finished whenever the server reports no further page; a page with more
    // after it turns load-more back on.
    if (!hasNextPage) {
      refresh_layout.finishLoadMoreWithNoMoreData()
    } else refresh_layout.setNoMoreData(false)
    // Page 1 replaces the list and any later page is appended. Refresh, reset and getListData set
    // pageNum to 1 first, and load-more sets it to the returned page before calling here, so each
    // path lands in the right branch.
    if (pageNum == 1) {
      data.clear()
    }
    // Page data is added after the page-1 clear, so an empty first page leaves an empty list and
    // shows the empty-state layout below.
    data.addAll(dataList)
    completeRefreshAndLoadMore()
    itemAdapter?.notifyDataSetChanged()
    myAdapter?.notifyDataSetChanged()

    if (data.size == 0) {
      recycler_view.visibility = View.GONE
      layout_no_empty.visibility = View.VISIBLE
    } else {
      recycler_view.visibility = View.VISIBLE
      layout_no_empty.visibility = View.GONE
    }
  }

  // Runs on success through getData and on every error path, so the loading indicator and both
  // refresh and load-more animations end whatever the result.
  fun completeRefreshAndLoadMore() {
    hideLoading()
    refresh_layout.finishRefresh()
    refresh_layout.finishLoadMore()
  }

}
