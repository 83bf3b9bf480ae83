/*
 * Item-selection listener for an AdapterView: it reads the selected item by position but neither
 * stores nor uses it.
 */
package com.brivibex.ket.marketinsight.revamp

import android.view.View
import android.widget.AdapterView

class TechnicalInsightItemSelectedListener : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        parent?.getItemAtPosition(pos)
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
