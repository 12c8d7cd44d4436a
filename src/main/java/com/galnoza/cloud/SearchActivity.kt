/*
 * Runs a search screen whose behaviour is chosen by the "type" intent extra, which is stored in
 * the global Constant.SearchKey and read by everything after it. An empty box shows
 * SearchFragment, and typing makes a live server lookup for that type whose matches are shown in
 * SearchMiddleFragment. Submitting from the keyboard calls searchData with save set, which records
 * the query in a per-type history in shared preferences, returns "keyword" and "code" to the
 * caller through setResult and finishes. onCreate must set SearchKey before any searchData call,
 * since both the lookup choice and the preference key depend on it.
 */
package com.galnoza.cloud

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galnoza.cloud.fragment.SearchFragment
import com.galnoza.cloud.fragment.SearchMiddleFragment
import com.galnoza.cloud.net.DataManager
import com.galnoza.cloud.net.SearchItemBean
import com.galnoza.cloud.net.UserItemBean
import com.galnoza.cloud.utils.Constant
import com.galnoza.cloud.utils.ToastUtils
import com.galnoza.framework.common.AppUtil
import com.galnoza.framework.common.SPUtil

class SearchActivity : BaseActivity() {
    private lateinit var layoutEt: LinearLayout
    var searchEdit: EditText? = null
    private lateinit var clearText: ImageView
    private var close: TextView? = null
    private lateinit var fragmentContainer: FrameLayout
    var selectPos = 0
    /**
     * Holds the raw user records from the latest customer lookup; only the customer branch of
     * searchData assigns it.
     */
    private var itemList: List<UserItemBean> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        layoutEt = findViewById<View>(R.id.layout_et) as LinearLayout
        searchEdit = findViewById<View>(R.id.search_edit) as EditText
        clearText = findViewById<View>(R.id.clear_text) as ImageView
        close = findViewById<View>(R.id.close) as TextView

        // SearchKey also serves as the shared-preferences key in searchData, so each search type
        // keeps a separate history.
        Constant.SearchKey = intent.getStringExtra("type")
        if (TextUtils.equals(Constant.SearchKey, Constant.USER_KEY) ||
            TextUtils.equals(Constant.SearchKey, Constant.USER_LIST_KEY)
        ) {
            searchEdit?.hint = "请输入客户名称/手机号"
        }
        if (TextUtils.equals(Constant.SearchKey, Constant.GOODS_KEY)
            || TextUtils.equals(Constant.SearchKey, Constant.CHANGE_PRICE)
            || TextUtils.equals(Constant.SearchKey, Constant.CONFIG_IMAGE)
        ) {
            searchEdit?.hint = "请输入商品名称"
        }
        var keyWord = intent.getStringExtra("keyword")
        var code = intent.getStringExtra("code")
        if (!TextUtils.isEmpty(keyWord)) {
            // The text is set before the TextWatcher is attached below, so this prefill does not
            // start a lookup by itself; the explicit searchData call near the end of onCreate does
            // that instead.
            searchEdit?.text = Editable.Factory.getInstance().newEditable(keyWord)
            // Puts the cursor after the prefilled keyword; the !! holds because the empty check
            // above rules out null.
            searchEdit?.setSelection(keyWord!!.length)
        }
        if (!TextUtils.isEmpty(keyWord)) {
            findViewById<ImageView>(R.id.clear_text).visibility = View.VISIBLE
        }
        close?.setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.clear_text).setOnClickListener {
            searchEdit?.text = Editable.Factory.getInstance().newEditable("")
        }
        searchEdit?.let {
            it.setFocusable(View.FOCUSABLE)
            it.setFocusableInTouchMode(true)
            it.requestFocus()
        }
        // Shows the keyboard one second after creation, once focus has been requested above.
        Handler().postDelayed({
            AppUtil.showKeyBoard(searchEdit)
        }, 1000)

        fragmentContainer = findViewById<View>(R.id.fragment_container) as FrameLayout
        // Reacts to IME_NULL only when a key event is present (a hardware Enter), and to
        // IME_ACTION_SEARCH always; returning false leaves the default editor handling in place.
        searchEdit!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The soft keyboard's search action comes without a key event.
                if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtil.hideKeyboard(this@SearchActivity)
                    // For the customer-list type free text cannot be submitted, and the user is
                    // told to pick one of the suggestions instead.
                    if (!TextUtils.equals(Constant.SearchKey, Constant.USER_LIST_KEY)) {
                        val name: String = searchEdit!!.text.toString().trim { it <= ' ' }
                        // Time 0 is a placeholder: searchData sets the current time only when the
                        // name is new to an existing history.
                        val bean = SearchItemBean(name, "", "", 0)
                        searchData(bean, true)
                    } else {
                        ToastUtils.showShortToast("请在下拉联想的客户中选择客户");
                    }
                }
            }
            return@setOnEditorActionListener false
        }

        searchEdit!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Each edit either clears back to the history fragment or starts a new unsaved lookup;
            // every keystroke sends its own request, and whichever response arrives last replaces
            // the fragment.
            override fun afterTextChanged(s: Editable) {
                if (searchEdit!!.text.toString().length == 0) {
                    findViewById<ImageView>(R.id.clear_text).visibility = View.GONE;
                    supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.fragment_container, SearchFragment())
                        .commit()
                } else {
                    findViewById<ImageView>(R.id.clear_text).visibility = View.VISIBLE;
                    // Trimming means whitespace-only input reaches searchData with an empty name
                    // and is dropped there.
                    val name: String = searchEdit!!.text.toString().trim { it <= ' ' }
                    val bean = SearchItemBean(name, "", "", System.currentTimeMillis())
                    searchData(bean, false)
                }
            }

        })

        // With no prefilled keyword the screen starts on the history fragment; otherwise it starts
        // straight on the lookup results.
        if(TextUtils.isEmpty(keyWord)){
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, SearchFragment())
                .commit()
        } else {
            if (TextUtils.isEmpty(keyWord)) {
                keyWord = ""
            }
            // A missing code becomes an empty string, so the bean below gets a non-null code.
            if (TextUtils.isEmpty(code)) {
                code = ""
            }
            val time = System.currentTimeMillis()
            // The caller's keyword and code are used for an unsaved lookup, so reopening the
            // screen with a previous result shows its matches at once.
            val bean = SearchItemBean(keyWord!!, code!!, "", time)
            searchData(bean, false)
        }
    }

    @SuppressLint("CheckResult")
    fun searchData(text: SearchItemBean, save: Boolean) {
        if (TextUtils.isEmpty(text.name)) {
            return
        }
        if (save) {
            val jsonString: String = SPUtil.getSPData(this, Constant.SearchKey, "")
            if (!TextUtils.isEmpty(jsonString)) {
                // History is a JSON array of SearchItemBean; it is sorted newest first by time
                // before the duplicate check.
                val type = object : TypeToken<List<SearchItemBean>>() {}.type
                val list: List<SearchItemBean> = Gson().fromJson(jsonString, type)
                val newList = list.sortedByDescending { it.time }

                var contain = false;
                newList.forEach {
                    // Duplicates are matched on name alone; a name already stored leaves the
                    // history untouched, and its old time is not refreshed.
                    if (TextUtils.equals(it.name, text.name)) {
                        contain = true
                    }
                }
                if (!contain) {
                    text.time = System.currentTimeMillis()
                    val list = newList + listOf(text)
                    // Example: ten stored entries plus the new one make eleven; sorting by time
                    // puts the new one first and take(10) drops the oldest. With fewer than ten,
                    // nothing is dropped.
                    val result = if (list.size >= 10) {
                        list.sortedByDescending { it.time }.take(10)
                    } else {
                        list.sortedByDescending { it.time }
                    }
                    SPUtil.setSPData(this, Constant.SearchKey, Gson().toJson(result))
                }
            } else {
                // The first entry is stored with the time the caller passed, which is 0 on the
                // keyboard path, because the time update only happens in the branch above.
                val list = listOf(text)
                SPUtil.setSPData(this, Constant.SearchKey, Gson().toJson(list))
            }
            val name = text.name
            val code = text.code
            // The extras use the same names that onCreate reads, so the caller can pass them back
            // to reopen this screen with the chosen item.
            val intent = Intent().apply {
                putExtra("keyword", name)
                putExtra("code", code)
            }
            setResult(RESULT_OK, intent)
            finish()
        } else {
            if (TextUtils.equals(Constant.SearchKey, Constant.USER_KEY)
                || TextUtils.equals(Constant.SearchKey, Constant.USER_LIST_KEY)
            ) {
                //客户搜索
                DataManager()
                    .getUserSearchData(text.name, 1, {
                        // Each user record becomes a bean of name, code and tel, in that order.
                        itemList = it.list
                        var list: List<SearchItemBean> = emptyList()
                        it.list.forEach {
                            list = list + SearchItemBean(
                                it.name, it.code, it.tel,
                                System.currentTimeMillis()
                            )
                        }
                        // The fragment gets the mapped matches as JSON together with the query
                        // text.
                        supportFragmentManager
                            .beginTransaction()
                            .replace(
                                R.id.fragment_container,
                                SearchMiddleFragment.newInstance(Gson().toJson(list), text.name)
                            )
                            .commit()
                    }, {
                        // Failures go to the inherited handleError, and the current fragment stays
                        // as it was.
                        handleError(it)
                    })
            } else if (TextUtils.equals(Constant.SearchKey, "goods_unsalableList")) {
                //库存查询
                DataManager()
                    .getInventoryData(text.name, 1, {
                        // Inventory matches map to name and skuId, with an empty skuId normalized
                        // to "".
                        var list: List<SearchItemBean> = emptyList()
                        it.list.forEach {
                            list = list + SearchItemBean(
                                it.inventoryName!!,
                                if (TextUtils.isEmpty(it.skuId)) "" else it.skuId,
                                "",
                                System.currentTimeMillis()
                            )
                        }
                        supportFragmentManager
                            .beginTransaction()
                            .replace(
                                R.id.fragment_container,
                                SearchMiddleFragment.newInstance(Gson().toJson(list), text.name)
                            )
                            .commit()
                    }, {
                        handleError(it)
                    })
            } else {
                // CONFIG_IMAGE and "goods_saleStatistics" pass -1 as the query type; every other
                // goods type passes 1.
                val queryType =
                    if (!TextUtils.equals(Constant.CONFIG_IMAGE, Constant.SearchKey)
                        && !TextUtils.equals("goods_saleStatistics", Constant.SearchKey)
                    ) {
                        1
                    } else {
                        -1
                    }
                DataManager()
                    .getSearchData(text.name, 1, queryType, {
                        //搜索商品
                        var list: List<SearchItemBean> = emptyList()
                        // Each goods match becomes a bean of standard name and code with an empty
                        // third field.
                        it.list.forEach {
                            list = list + SearchItemBean(
                                it.goodsStandardName!!,
                                it.code!!,
                                "",
                                System.currentTimeMillis()
                            )
                        }
                        supportFragmentManager
                            .beginTransaction()
                            .replace(
                                R.id.fragment_container,
                                SearchMiddleFragment.newInstance(Gson().toJson(list), text.name)
                            )
                            .commit()
                    }, {
                        handleError(it)
                    })
            }
        }
    }
}
