/*
 * Shows the saved search history as tags, newest first, and hands a tapped entry back to the
 * calling SearchActivity. History is read once from shared preferences as a JSON list into data.
 * initView then builds a tag adapter over that list. The tag-click listener reads data by
 * position, so data must stay the same list the current adapter was built from. The delete icon
 * clears both the stored value and data, then calls initView again.
 */
package com.galnoza.cloud.fragment

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galnoza.cloud.R
import com.galnoza.cloud.SearchActivity
import com.galnoza.cloud.net.SearchItemBean
import com.galnoza.cloud.utils.Constant
import com.galnoza.framework.common.AppUtil
import com.galnoza.framework.common.SPUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SearchFragment : Fragment() {
    /**
     * Filled from the fragment arguments in onCreate; the shown code does not read it afterwards.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Backing list for the tag adapter and for tag-click lookups; it stays empty when nothing is
     * stored.
     */
    var data: List<SearchItemBean> = emptyList()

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
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty stored value means no history, so data keeps its empty default.
        val spData = SPUtil.getSPData(requireContext(), Constant.SearchKey, "")
        if(!TextUtils.isEmpty(spData)){
            val type = object : TypeToken<List<SearchItemBean>>() {}.type
            val list = Gson().fromJson<List<SearchItemBean>>(spData, type)
            // Newest entries come first: stored times 5 and 9 give the order 9, 5, which is also
            // the tag and click position order.
            data = list.sortedByDescending { it.time }
        }

        requireView().findViewById<ImageView>(R.id.im_delete).setOnClickListener {
            AlertDialog.Builder(requireContext()) //创建AlertDialog.Builder对象
                .setTitle("提示") //设置标题
                .setMessage("是否删除历史记录?") //设置显示的内容
                .setCancelable(true)
                .setPositiveButton(
                    "确定"
                ) { _, _ ->
                    SPUtil.setSPData(requireContext(), Constant.SearchKey, "")
                    // The tag area is hidden after clearing; the shown code never makes it visible
                    // again.
                    requireView().findViewById<TagFlowLayout>(R.id.flowlayout).visibility = View.GONE
                    data = emptyList()
                    requireView().findViewById<TagFlowLayout>(R.id.flowlayout).adapter.notifyDataChanged()
                    // Rebuilds the adapter over the new empty data so adapter and click lookups
                    // share one list.
                    initView()
                }
                .setNegativeButton("取消") { _: DialogInterface, _: Int -> }.show()
        }

        // Runs after the history is loaded, so the first adapter already holds the sorted list.
        initView()
    }

    /**
     * Needs a created view because of requireView; any change to data only shows after this is
     * called again.
     */
    fun initView() {
        // The adapter keeps the list that data refers to at this moment.
        val adapter: TagAdapter<SearchItemBean> = object : TagAdapter<SearchItemBean>(data) {
            override fun getView(parent: FlowLayout, position: Int, t: SearchItemBean): View {
                val inflate = LayoutInflater.from(requireContext())
                    .inflate(R.layout.item_search, requireView().findViewById(R.id.flowlayout), false)
                (inflate as TextView).setText(t.name)
                // The phone is added only when it is not empty: name "A" with phone "123" shows "A
                // 123".
                if(!TextUtils.isEmpty(t.phone)){
                    inflate.setText(t.name + " " + t.phone)
                }
                return inflate
            }
        }
        requireView().findViewById<TagFlowLayout>(R.id.flowlayout).adapter = adapter
        requireView().findViewById<TagFlowLayout>(R.id.flowlayout).setOnTagClickListener { _, position, _ ->
            if (activity is SearchActivity) {
                val keyword = data[position].name
                val code = data[position].code
                AppUtil.hideKeyboard(activity)
                (activity as SearchActivity?)!!.setResult(RESULT_OK, Intent().putExtra("keyword",keyword).putExtra("code",code))
                requireActivity().finish()
            }
            // Returning true marks the tag click as handled.
            true
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SearchFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
