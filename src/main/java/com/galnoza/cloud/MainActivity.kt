/*
 * Main tab screen that hosts three fragments behind a TabLayout, showing only the one whose tab is
 * selected. onCreate builds the fragments and tabs through initView, then opens a web page when
 * the launch intent asks for one. It then either runs a one-time update check or shows a blocking
 * consent popup on first launch. Tab selection drives onTabItemSelected, which keeps
 * currentFragment in step with the visible fragment. Back presses are counted against firstTime so
 * that only a second press within two seconds exits.
 */
package com.galnoza.cloud

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout
import com.galnoza.cloud.fragment.FragmentGenerator
import com.galnoza.cloud.fragment.HomeFragment
import com.galnoza.cloud.fragment.KanBanFragment
import com.galnoza.cloud.fragment.MineFragment
import com.galnoza.cloud.popup.AgreePop
import com.galnoza.cloud.utils.Constant
import com.galnoza.cloud.utils.DownloadManager
import com.galnoza.cloud.utils.PushHelper
import com.galnoza.cloud.utils.ToastUtils
import com.galnoza.framework.common.ApplicationUtil
import com.galnoza.framework.common.SPUtil
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // Index matches tab position: 0 home, 1 kanban, 2 mine; filled in initView before any tab
    // exists.
    val fragments: Array<Fragment?> = arrayOfNulls(3)
    var currentFragment: Fragment? = null
    val tag_Home = "home"
    val tag_kanban = "kanban"
    val tag_mine = "mine"
    var firstTime: Long = 0
    // Held in a field so the button listener can dismiss the same popup it was created for.
    var agreePop: AgreePop? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView()
        val type = intent.getStringExtra("type")
        val url = intent.getStringExtra("url")
        // Only type "1" with a non-empty url opens the web page; any other extras are ignored.
        if (TextUtils.equals(type, "1") && !TextUtils.isEmpty(url)) {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }
        if (Constant.isShowUpdate) {
            // Cleared before checking so the update check runs at most once per flag set; the
            // consent popup is skipped on that launch.
            Constant.isShowUpdate = false
            DownloadManager(this).checkNewVersion()
        } else {
            // IS_FIRST stays false until the user accepts, so the popup returns on every launch
            // until then.
            if (!SPUtil.getSPData(this, Constant.IS_FIRST, false)) {
                agreePop = AgreePop(this)
                agreePop?.run {
                    // The popup cannot be closed by touching outside or pressing back, so
                    // accepting is the only way out.
                    setOutSideDismiss(false)
                    setBackPressEnable(false)
                    findViewById<Button>(R.id.btn_positive).setOnClickListener {
                        // Push setup starts only after consent.
                        PushHelper.init(this@MainActivity)
                        SPUtil.setSPData(this@MainActivity, Constant.IS_FIRST, true)
                        this@MainActivity.agreePop?.dismiss()
                    }
                    showPopupWindow()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val type = intent.getStringExtra("type")
        val url = intent.getStringExtra("url")
        if (TextUtils.equals(type, "1") && !TextUtils.isEmpty(url)) {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }
    }

    // Fragments must exist and be added before tabs are created, because adding or selecting a tab
    // calls onTabItemSelected, which indexes fragments.
    private fun initView() {
        fragments[0] = HomeFragment.newInstance()
        fragments[1] = KanBanFragment.newInstance()
        fragments[2] = MineFragment.newInstance()


        addFragment()

        // Registered before the tabs are added so any selection made while adding them reaches the
        // listener.
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                onTabItemSelected(tab?.position)
                //修改取消选中tab的icon和文字颜色
                for (i in 0..2) {
                    // Breaks when a tab or its custom view does not exist yet, as while tabs are
                    // still being added.
                    val tabAt: TabLayout.Tab = tab_layout.getTabAt(i) ?: break
                    val tabView = tabAt.customView ?: break
                    val mImg = tabView.findViewById<ImageView>(R.id.tab_content_image)
                    val mTxt = tabView.findViewById<TextView>(R.id.tab_content_text)
                    if (tab != null && i == tab.position) {
                        //选中
                        mImg.setImageResource(FragmentGenerator.tabs_selected[i])
                        mTxt.setTextColor(resources.getColor(R.color.tab_selected))
                    } else {
                        //其他
                        mImg.setImageResource(FragmentGenerator.tabs[i])
                        mTxt.setTextColor(resources.getColor(R.color.tab_normal))
                    }
                }
            }
        })

        for (i in 0..2) {
            val tab = tab_layout.newTab()
            tab.customView = FragmentGenerator.getTabView(this, i)
            tab_layout.addTab(tab)
        }

        val tabAt: TabLayout.Tab? = tab_layout.getTabAt(0)
        tabAt?.select()
    }

    private fun addFragment() {
        val mFragmentTransaction = supportFragmentManager.beginTransaction()

        for (fragment in fragments) {
            // Fails if initView has not filled every slot; the isAdded check avoids adding the
            // same fragment twice.
            if (!fragment!!.isAdded) {
                mFragmentTransaction.add(R.id.fragment_container, fragment)
            }
        }
        mFragmentTransaction.commit()
    }

    private fun onTabItemSelected(position: Int?) {
        // Throws if position is null; the early return skips reselecting the fragment already
        // shown.
        val fragment = fragments[position!!]
        if (currentFragment === fragment) return
        currentFragment = fragment
        for (tabFragment in fragments) {
            // Every fragment is hidden, current one included, and the show below makes only the
            // selected one visible.
            supportFragmentManager.beginTransaction().hide(tabFragment!!).commit()
        }
        currentFragment?.let {
            supportFragmentManager.beginTransaction().show(it).commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Installs the downloaded package from Constant.localPath only when request 100 returns
        // RESULT_OK.
        if (requestCode==100 && resultCode== RESULT_OK){
            ApplicationUtil.installApk(Constant.localPath, "com.galnoza.cloud.provider")
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event?.action == KeyEvent.ACTION_DOWN) {
                val secondTime = System.currentTimeMillis()
                // Example: firstTime 0 makes the first press always toast; a press at 10000 ms
                // then another at 11500 ms gives 1500, which exits.
                if (secondTime - firstTime > 2000) {
                    ToastUtils.showShortToast("再按一次退出程序！")
                    firstTime = secondTime
                    // Consuming the first press keeps the activity open.
                    return true
                } else {
                    // Closes every activity and then lets the default back handling run.
                    MyApp.getInstance().removeAllActivity()
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
