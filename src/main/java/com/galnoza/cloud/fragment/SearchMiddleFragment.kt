/*
 * Lists search suggestions passed in as a JSON string and forwards a tapped one to the hosting
 * SearchActivity. initView sets up the RecyclerView with a VirtualLayoutManager and a
 * DelegateAdapter. onViewCreated then parses param1 into a list and wraps it in a
 * SearchKeyAdapter. That adapter is added to the DelegateAdapter, and its item clicks are routed
 * to the activity. initView has to run first, because the DelegateAdapter does not exist before
 * it.
 */
package com.galnoza.cloud.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.DefaultLayoutHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galnoza.cloud.R
import com.galnoza.cloud.SearchActivity
import com.galnoza.cloud.adapter.SearchKeyAdapter
import com.galnoza.cloud.net.SearchItemBean
import com.galnoza.framework.common.AppUtil

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SearchMiddleFragment : Fragment() {
    /**
     * Created in initView; the safe-call uses below do nothing if that has not run.
     */
    private var myAdapter: DelegateAdapter? = null
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_middle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before the adapter is added, because it assigns myAdapter.
        initView()
        var list: List<SearchItemBean> = emptyList()
        val layoutHelper = DefaultLayoutHelper()
        // A null or empty param1 leaves the list empty, so no rows are shown.
        if (!TextUtils.isEmpty(param1)) {
            val type = object : TypeToken<List<SearchItemBean?>?>() {}.type
            list = Gson().fromJson(param1, type)
        }
        val searchKeyAdapter = SearchKeyAdapter(
            requireContext(), layoutHelper, list, param2!!
        )
        myAdapter?.addAdapter(searchKeyAdapter)
        myAdapter?.notifyDataSetChanged()
        searchKeyAdapter.setOnItemOnclick { item, pos ->
            AppUtil.hideKeyboard(activity)
            (activity as SearchActivity?)!!.selectPos = pos
            (activity as SearchActivity?)!!.searchData(item, true)
        }
    }

    private fun initView() {
        val virtualLayoutManager = VirtualLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(virtualLayoutManager)
        val viewPool = RecyclerView.RecycledViewPool()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setRecycledViewPool(viewPool)
        //设置最大缓存数量
        viewPool.setMaxRecycledViews(3, 20)

        myAdapter = DelegateAdapter(virtualLayoutManager, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = myAdapter
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SearchMiddleFragment().apply {
                // Both values go into the arguments so onCreate can read them back after the
                // fragment is recreated.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
