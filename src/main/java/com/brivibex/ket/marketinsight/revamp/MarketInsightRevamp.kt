package com.brivibex.ket.marketinsight.revamp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.widget.Button
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.tabs.TabLayout
import com.brivibex.ket.account.AccountDetails
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.ExternalModifiers
import app.ui.SecureActivity
import app.ui.KeCommonFragment
import app.ui.ListenerHolder
import com.brivibex.ket.R

class MarketInsightRevamp : SecureActivity(), SelectionListener, ListenerHolder.DialogCallback {

    private lateinit var tabLayout: TabLayout
    private var closeButton: Button? = null

    private fun setUpPlaceholder() {
    }

    /**
     * Must run after setUpViews, which assigns closeButton; before that the !! would throw.
     */
    private fun setUpCloseButton() {
        closeButton!!.setOnClickListener { finish() }
    }

    private fun setUpViews() {
        ListenerHolder.getInstance().setListener(this)

        // The custom title feature has to be requested before setContentView. setFeatureInt can
        // only apply it once content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.activity_market_insight_v2)
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar)

        tabLayout = findViewById(R.id.tab_layout_market)
        closeButton = findViewById(R.id.button_close)

        // Tab positions drive the fragment choice in onTabSelected and the saved "tabState", so
        // the order must stay in step with both.
        tabLayout.addTab(tabLayout.newTab().setText("Home"))
        tabLayout.addTab(tabLayout.newTab().setText("Research"))
        tabLayout.addTab(tabLayout.newTab().setText("Model Portfolios"))
        tabLayout.addTab(tabLayout.newTab().setText("Chart Analytics"))

        val listener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {

                    // Position 0 and a null tab both fall through to Home.
                    1 -> replaceFragment(ResearchFragment())
                    2 -> replaceFragment(ModelPortfolioFragment())
                    3 -> replaceFragment(TechnicalInsightFragment())
                    else -> replaceFragment(HomeFragment())
                }
            }

        }

        // The listener is added after the tabs, so the first tab's automatic selection never
        // reaches it. Home is therefore shown explicitly below.
        tabLayout.addOnTabSelectedListener(listener)

        replaceFragment(HomeFragment())
    }

    private fun replaceFragment(fragment: KeCommonFragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragmentPlaceHolder, fragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit()
    }

    override fun handleExternalMod(message: String?, modifier: ExternalModifiers?) {
        // Marks the account logged out before the base class handles the failure.
        AccountDetails.getInstance(context).setLoginStatus(false)
        super.handleExternalMod(message, modifier)
    }

    override fun handleResponse(parser: ResponseParser?) {
        dismissProgressDialog()
        super.handleResponse(parser)
    }

    override fun showAlert(
        activity: Activity?,
        message: String?,
        title: String?,
        flag: Int
    ) {
        showDismissableAlert(
            getString(R.string.filter_no_selection),
            message
        )
    }

    override fun onSelectionChanged(msg: String, flag: Boolean) {
        showProgressDialog(msg, flag)
    }

    override fun onCancelled() {
        dismissProgressDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Pass this result code on to the caller and close the screen
        if (resultCode == 230) {
            setResult(230, intent)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUpViews()
        setUpPlaceholder()
        setUpCloseButton()

        savedInstanceState?.let {
            // select() fires onTabSelected and swaps in that tab's fragment. Position 0 is already
            // selected, so it only counts as a reselect and Home stays. An out-of-range position
            // gives null and is skipped.
            tabLayout.getTabAt(it.getInt("tabState"))?.select()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("tabState", tabLayout.selectedTabPosition)
    }
}
