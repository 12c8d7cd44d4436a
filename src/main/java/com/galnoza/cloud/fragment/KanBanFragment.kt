/*
 * Shows a board of menu groups as a sectioned list. When the view is created, the RecyclerView
 * gets a VirtualLayoutManager and a DelegateAdapter. Then "boardMenuList" is requested from
 * DataManager, and the same request runs on every pull-to-refresh. Each answer clears the
 * DelegateAdapter and rebuilds it with one title sub-adapter and one three-column grid sub-adapter
 * for every group that has items and a type name. Tapping a grid cell opens a web page or one of
 * three activities, chosen from the item's fields. initView must run before refreshList, because
 * getData only fills an adapter that initView created.
 */
package com.galnoza.cloud.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.DefaultLayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.galnoza.cloud.AppShareActivity
import com.galnoza.cloud.ChangePriceNewActivity
import com.galnoza.cloud.ConfigImageActivity
import com.galnoza.cloud.R
import com.galnoza.cloud.WebViewActivity
import com.galnoza.cloud.adapter.KanBanListAdapter
import com.galnoza.cloud.adapter.KanBanTitleAdapter
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.net.GroupList
import com.galnoza.cloud.net.HomeList
import com.galnoza.cloud.utils.AppUtils
import com.galnoza.framework.common.ScreenUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class KanBanFragment : BaseFragment() {
    /**
     * Stays null until initView runs; while it is null, the clear, addAdapter and notify calls in
     * getData do nothing.
     */
    private var myAdapter: DelegateAdapter? = null

    /**
     * Holds the most recent answer; each refresh replaces it whole.
     */
    private var data = listOf<HomeList>()

    companion object {
        fun newInstance(): KanBanFragment {
            return KanBanFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFromLogin = false
        // 记录当前功能访问
        DataManager().accessRecord(this.javaClass.simpleName, {}, {})
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kan_ban, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        refreshList()
        // Load-more is disabled, so pull-to-refresh is the only gesture that sends a new request.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_kanban)
            .setEnableLoadMore(false) // 不加载更多
        //刷新 加载
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_kanban)
            .setOnRefreshListener {
                // 请求看板列表
                refreshList()
            }
    }

    private fun refreshList(){
        var manager = DataManager()
        // On success the first callback rebuilds the list. The error callback stops the spinner
        // through the nullable view, so an error arriving after the view is destroyed does not
        // throw, and then passes the error to handleError.
        manager.getListData(
            "boardMenuList",
            { list -> getData(list) },
            {
                //完成了刷新返回
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_kanban)
                    ?.finishRefresh()
                handleError(it)
            })
    }

    private fun getData(list :ArrayList<HomeList>){
        // Stop the refresh spinner as soon as data arrives, before the list is rebuilt; an answer
        // that comes after the view is gone is dropped.
        (view ?: return).findViewById<SmartRefreshLayout>(R.id.refresh_kanban)
            .finishRefresh() //完成了刷新返回
        data = listOf<HomeList>()
        // Removing every sub-adapter from the previous answer stops repeated refreshes from
        // stacking duplicate sections.
        myAdapter?.clear()
        data = list

        var nonEmptyGroups = arrayListOf<HomeList>()
        for (homeList in data) {
            // A group with no items or an empty type name gets neither a title nor a grid. This
            // check is also what makes the later non-null assertion on groupTypeName hold.
            if (homeList.groupList.size > 0 && !TextUtils.isEmpty(homeList.groupTypeName)) {
                nonEmptyGroups.add(homeList)
            }
        }
        for (homeList in nonEmptyGroups) {
            val layoutHelper = DefaultLayoutHelper()
            // 标题设置分类信息
            val subAdapter =
                KanBanTitleAdapter(requireContext(), layoutHelper, homeList.groupTypeName!!)
            // Gives each title section the rounded-top white background.
            layoutHelper.setLayoutViewBindListener { view, layoutHelper ->
                // 标题背景圆角图片
                view.background = resources.getDrawable(R.drawable.bg_top_white_corner)
            }
            myAdapter?.addAdapter(subAdapter) // 往 DelegateAdapter 中开始添加设置好的子 adapter 对象
            val items = homeList.groupList
            // 用空项补齐到 3 的倍数
            if (items.size % 3 == 1) {
                var groupList = GroupList("", "", "", "", "")
                items.add(groupList)
                items.add(GroupList("", "", "", "", ""))
            }
            // This check runs after the first one. A group of 4 items has already grown to 6
            // above, so this branch fires only for counts like 5, which also end at 6. The padding
            // appends blank GroupList entries to homeList.groupList itself, which keeps every grid
            // row full.
            if (items.size % 3 == 2) {
                var emptyGroupList = GroupList("", "", "", "", "")
                items.add(emptyGroupList)
            }
            val listHelper =
                GridLayoutHelper(3, items.size)
            listHelper.setAutoExpand(false)
            // Leaves a 12dp gap under each grid, before the next group's title.
            listHelper.setMarginBottom(ScreenUtil.dp2px(12f))
            val listAdapter =
                KanBanListAdapter(requireContext(), listHelper, items)
            listHelper.setLayoutViewBindListener { view, layoutHelper -> }
            myAdapter?.addAdapter(listAdapter) // 往 DelegateAdapter 中开始添加设置好的子 adapter 对象

            // Each grid gets its own listener, but every listener uses the same routing rules.
            listAdapter.setOnItemOnclick {
                //防抖动
                if (AppUtils.isFastClick()) {
                    return@setOnItemOnclick
                }

                //点击事件
                if (TextUtils.equals("H5", it.urlTypeName)) {
                    // Items whose urlTypeName is "H5" open WebViewActivity, passing the name as
                    // the title and the url. Other items are routed by matching url against three
                    // fixed names. Any other url does nothing.
                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.putExtra("title", it.name)
                    intent.putExtra("url", it.url)
                    startActivity(intent)
                } else if (TextUtils.equals("ConfigImageActivity", it.url)) {
                    startActivity(
                        Intent(
                            activity,
                            ConfigImageActivity::class.java
                        )
                    )
                } else if (TextUtils.equals("ChangePriceActivity", it.url)) {
                    startActivity(
                        Intent(
                            activity,
                            ChangePriceNewActivity::class.java
                        )
                    )
                } else if (TextUtils.equals("AppShareActivity", it.url)) {
                    startActivity(
                        Intent(
                            activity,
                            AppShareActivity::class.java
                        )
                    )
                }
            }

        }

        // One notify after every section is added redraws the whole list at once.
        myAdapter?.notifyDataSetChanged()

    }

    private fun initView() {
        val manager = VirtualLayoutManager(requireContext())
        val view = requireView().findViewById<RecyclerView>(R.id.kanban_rv)
        view.layoutManager = manager
        // The pool is created here, attached to the RecyclerView, and then limited to 20 kept
        // views for view type 3.
        val viewPool = RecyclerView.RecycledViewPool()
        requireView().findViewById<RecyclerView>(R.id.kanban_rv).setRecycledViewPool(viewPool)
        viewPool.setMaxRecycledViews(3, 20)
        myAdapter = DelegateAdapter(manager, false)
        requireView().findViewById<RecyclerView>(R.id.kanban_rv).adapter = myAdapter

    }

}
