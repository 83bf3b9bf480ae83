/*
 * Shows a screen with a custom title bar reading "CHART ANALYTICS", a RecyclerView backed by
 * PatternAdapter, and a close button that finishes the activity. setupViews builds the window and
 * looks up every view, so onCreate must call it before wiring the button.
 */
package com.brivibex.ket.marketinsight.revamp

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.SecureActivity
import com.brivibex.ket.R

class HistoricalEvents : SecureActivity(), AdapterView.OnItemSelectedListener {


    private var titleView: TextView? = null
    private lateinit var recyclerEvents: RecyclerView
    private var closeButton: Button? = null
    private lateinit var patternAdapter: PatternAdapter

    private fun setupViews() {
        // The custom title feature has to be requested before setContentView, and setFeatureInt
        // can install its layout only afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.historical_events_activity)
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.pre_header_progressbar)
        titleView = findViewById(R.id.tvHeader)
        titleView!!.setText("CHART ANALYTICS")
        recyclerEvents = findViewById(R.id.recyclerevents)
        patternAdapter = PatternAdapter(this)
        recyclerEvents.setAdapter(patternAdapter)
        // Lets RecyclerView skip re-measuring itself when adapter contents change.
        recyclerEvents.setHasFixedSize(true)
        closeButton = findViewById(R.id.btn_close)

    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setupViews()
        // Relies on setupViews having assigned closeButton just above.
        closeButton!!.setOnClickListener { onCloseClicked(it) }
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        TODO("Not yet implemented")
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }
}
