/*
 * Activity that inflates the extended portfolio description layout, loads a fixed header image
 * with Picasso into the top ImageView, and attaches a vertical LinearLayoutManager and a
 * MarketInsightAdapter to the RecyclerView. onCreate must call initViews before setUpRecyclerView,
 * because the RecyclerView field is only assigned during initViews.
 */
package com.brivibex.ket.marketinsight.revamp;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.SecureActivity;

import com.squareup.picasso.Picasso;
import com.brivibex.ket.R;

public final class PortfolioDescriptionExtendedActivity extends SecureActivity {

    private ImageView headerImage;
    private RecyclerView recyclerView;

    private void setUpRecyclerView() {
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // findViewById returns null when the layout has no such id, so both uses of the field are
        // guarded.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(lm);
        }

        MarketInsightAdapter adapter = new MarketInsightAdapter(this);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_portfolio_description_extended);

        headerImage = findViewById(R.id.imageView_description);
        TextView stockNameText = findViewById(R.id.textView_stockName);
        TextView stockCodeText = findViewById(R.id.textView_stockCode);
        TextView publisherNameText = findViewById(R.id.textView_publisherName);
        TextView backToPortfolioText = findViewById(R.id.textView_backToPortfolio);
        recyclerView =  findViewById(R.id.recycler_view);

        // Picasso fetches asynchronously, resizes to 1000 by 450 pixels and center-crops to fill
        // that box.
        Picasso.get().load("https://i.redd.it/glin0nwndo501.jpg").resize(1000, 450).centerCrop().into(headerImage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setUpRecyclerView();
    }
}
