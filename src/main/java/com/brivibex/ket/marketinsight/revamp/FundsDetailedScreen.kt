/*
 * Hosts a four-tab strip where each selected tab swaps a new fragment into one shared container.
 * setupTabs adds the tabs, places the overview fragment, then attaches the listener that maps a
 * position to a fragment. The selected position survives recreation through the instance state,
 * and SelectionListener callbacks drive the progress dialog.
 */
package com.brivibex.ket.marketinsight.revamp

import android.os.Bundle
import android.view.Window
import app.ui.SecureActivity
import com.google.android.material.tabs.TabLayout
import com.brivibex.ket.R

class FundsDetailedScreen : SecureActivity(), SelectionListener {

    private lateinit var fundsTabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_funds_detailed)

        // Must run before the restore below: fundsTabLayout is lateinit, and select() loads a
        // fragment only once the listener exists.
        setupTabs()

        // Restore the previously selected tab
        if (savedInstanceState != null) {
            // A missing key yields 0; getTabAt returns null out of range, including -1 when
            // nothing was selected.
            val pos = savedInstanceState.getInt("tabState")
            fundsTabLayout.getTabAt(pos)?.select()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("tabState", fundsTabLayout.selectedTabPosition)
    }

    override fun onSelectionChanged(msg: String, flag: Boolean) {
        showProgressDialog(msg, flag)
    }

    override fun onCancelled() {
        dismissProgressDialog()
    }

    private fun setupTabs() {
        fundsTabLayout = findViewById(R.id.tab_layout_funds)

        // Add tabs
        fundsTabLayout.addTab(fundsTabLayout.newTab().setText("Overview"))
        fundsTabLayout.addTab(fundsTabLayout.newTab().setText("Info"))
        fundsTabLayout.addTab(fundsTabLayout.newTab().setText("Charges"))
        fundsTabLayout.addTab(fundsTabLayout.newTab().setText("Subscribe"))

        // Placed directly because the first added tab becomes selected before the listener exists,
        // so no callback loads it.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, FundsOverviewFragment())
            .setTransition(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()

        // Handle tab clicks
        fundsTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Positions follow the tab order above; a null tab or other position falls back to
                // the overview.
                val fragment = when (tab?.position) {

                    0 -> FundsOverviewFragment()
                    1 -> ImportantNotesFragment()
                    2 -> PlaceholderFragment()
                    3 -> PlaceholderFragment2()
                    else -> FundsOverviewFragment()
                }


                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragmentContainer, fragment)
                    .setTransition(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit()
            }
        })
    }
}
