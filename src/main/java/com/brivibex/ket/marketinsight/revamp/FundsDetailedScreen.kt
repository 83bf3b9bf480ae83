package com.brivibex.ket.marketinsight.revamp

import android.os.Bundle
import android.view.Window
import app.ui.BaseActivity
import com.google.android.material.tabs.TabLayout

class FundsDetailedScreen : BaseActivity(), SelectionListener {

    private lateinit var fundsTabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_funds_detailed)

        // Must run before the restore below, since it assigns the lateinit fundsTabLayout.
        setupTabs()

        // Restore the previously selected tab
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, which points at the first tab.
            val pos = savedInstanceState.getInt("tabState")
            fundsTabLayout.x(pos)?.l()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onCreate.
        outState.putInt("tabState", fundsTabLayout.selectedTabPosition)
    }

    override fun onSelectionChanged(msg: String, flag: Boolean) {
        showProgress(msg, flag)
    }

    override fun onCancelled() {
        hideProgress()
    }

    private fun setupTabs() {
        fundsTabLayout = findViewById(R.id.tab_layout_funds)

        // Add tabs
        fundsTabLayout.e(fundsTabLayout.z().r("Overview"))
        fundsTabLayout.e(fundsTabLayout.z().r("Info"))
        fundsTabLayout.e(fundsTabLayout.z().r("Charges"))
        fundsTabLayout.e(fundsTabLayout.z().r("Subscribe"))

        supportFragmentManager.beginTransaction()
            .m(R.id.fragmentContainer, FundsOverviewFragment())
            .p(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .f()

        // Handle tab clicks
        fundsTabLayout.d(object : TabLayout.d_2 {
            override fun a(tab: TabLayout.f_2?) {}
            override fun b(tab: TabLayout.f_2?) {}
            override fun c(tab: TabLayout.f_2?) {
                // A null tab or any value outside 0..3 falls back to the overview fragment.
                val fragment = when (tab?.g()) {

                    0 -> FundsOverviewFragment()
                    1 -> ImportantNotesFragment()
                    2 -> PlaceholderFragment()
                    3 -> PlaceholderFragment2()
                    else -> FundsOverviewFragment()
                }


                // A new fragment instance is built on every callback, so nothing from an earlier
                // visit to that tab carries over.
                supportFragmentManager.beginTransaction()
                    .m(R.id.fragmentContainer, fragment)
                    .p(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .f()
            }
        })
    }
}
