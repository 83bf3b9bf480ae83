/*
 * Shows a stock's consensus ratings chart together with its quote summary, and adapts the layout
 * to screen orientation. onCreate reads the stock and country from the intent, and
 * requestChartData fires two independent requests, one for ratings and one for prices.
 * storeConsensusData keeps each reply with response code 592 in ratingsData or pricesData. A
 * Handler-driven poll waits until both halves are stored, merges them with mergeChartData and
 * draws the chart once. Replies with code 312 fill the price header; an error on either chart
 * request, or onDestroy, stops the poll.
 */
package com.brivibex.ket.marketinsight.chart;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.ket.R;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;
import com.brivibex.ui.scroll.ScrollingTextView;

import app.ratings.ConsensusChartRequester;
import app.ratings.RatingsChart;
import app.ui.ActivityRouter;
import app.ui.BaseMenuActivity;
import app.ui.TransitionHelper;
import app.util2.NumberFormatter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConsensusChartActivity extends BaseMenuActivity {

	private LinearLayout chartHolder;
	private TextView lastPriceText;
	private TextView changeText;
	private TextView changePercentText;
	private TextView dayHighText;
	private TextView volumeText;
	private ImageView changeIcon;
	private TextView descriptionText;
	private TextView errorText;
	private TextView titleText;
	private LinearLayout portraitSummaryLayout;
	private LinearLayout landscapeSummaryLayout;
	private RelativeLayout headerLayout;
	private LinearLayout portraitInfoLayout;
	private ScrollingTextView descriptionScrollText;
	private TextView secondaryValueText;
	private LinearLayout hintLayout;
	private LinearLayout chartContainer;
	/**
	 * Delay between poll checks while one half of the chart data is still missing.
	 */
	private int retryDelayMs = 500;

	/**
	 * Each stays null until the reply tagged with the matching REQUEST_FOR arrives; the poll draws
	 * only when both are set.
	 */
	Hashtable ratingsData = null;
	Hashtable pricesData = null;

	private String stockCode = "";
	private String countryCode = "";
	private String description = "";

	private Handler handler = new Handler();
	// Set once the screen closes or a half fails: no poll is posted after that.
	private boolean pollStopped = false;
	/**
	 * Runs on the handler created with the activity. It either draws the chart or reposts itself
	 * every retryDelayMs, so with one half missing it checks twice a second until a reply, an
	 * error or onDestroy ends it.
	 */
	private Runnable dataPollTask = new Runnable() {
		@Override
		public void run() {
			// Check if both ratings and prices data have been
			// stored. Set up the screen if they have, check again later if not.
			if (ratingsData != null && pricesData != null) {
				// The dialog stays up through merging and is dismissed at the end of showChart.
				showProgressDialog("Fetching....", false);

				Hashtable dataValues = mergeChartData(ratingsData, pricesData);
				showChart(dataValues);
			} else {
				handler.postDelayed(this, retryDelayMs);
			}
		}
	};
	/**
	 * Symbol used instead of stockCode when the trade screen is opened for the KLS country.
	 */
	private String klsStockCode;

	private void storeConsensusData(final ResponseParser response) {
		final Hashtable externalModifiers = (Hashtable) response
				.getValue("External Modifier");

		// Tags are matched ignoring case. A reply with any other tag stores nothing but still
		// restarts the poll.
		String requestFor = (String) externalModifiers.get("REQUEST_FOR");

		if (requestFor.equalsIgnoreCase("CONSENSUS_CHART_RATINGS")) {
			ratingsData = (Hashtable) response.getValue("VALUES");
		} else if (requestFor.equalsIgnoreCase("CONSENSUS_CHART_PRICES")) {
			pricesData = (Hashtable) response.getValue("VALUES");
		}

		// One poll at a time: the one still waiting for the other half is replaced, so the chart
		// is drawn once.
		handler.removeCallbacks(dataPollTask);
		if (!pollStopped) {
			handler.post(dataPollTask);
		}
	}

	/**
	 * Fills the change and percent texts from the CHANGE and CHANGE_PERCENT entries, with the
	 * percent wrapped as (value%).
	 */
	private void updateChangeDisplay(final Hashtable values) {
		final String changePercent = (String) values.get("CHANGE_PERCENT");
		final String change = (String) values.get("CHANGE");
		final double changeValue = NumberFormatter.parseDouble(change);
		final int changeDirection = changeValue > 0 ? 1 : (changeValue == 0 ? 0 : -1);
		changeText.setText(NumberFormatter.addGroupingSeparators(change, 3));
		changePercentText.setText("("
				+ NumberFormatter.addGroupingSeparators(changePercent, 3)
				+ "%)");
		// The arrow is chosen from the formatted text just shown, not from the raw value. A
		// negative number gives the loss arrow, exactly zero the gray arrow and any positive
		// number the profit arrow; an empty text leaves the icon unchanged.
		String result = changeText.getText().toString();
		if (result != null && (!result.equalsIgnoreCase(""))) {

			double value = NumberFormatter.parseDouble(result);
			if (value < 0) {
				changeIcon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.loss_arrow));
			} else if (value >= 0) {
				if (value == 0) {
					changeIcon.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.gray_arrow));
				} else {

					changeIcon.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.profit_arrow));
				}
			}

		}

	}

	/**
	 * Turns the two keyed tables into column lists. Each ratings entry adds one element to
	 * RATINGS, DATE, BUYOVERWEIGHTRATTING, HOLDRATING and SELLUNDERWEIGHTRATING, and each prices
	 * entry adds one to DATEOFPRICECHART, ACTUALPRICE and TARGETPRICE. As a result, index i in
	 * every list of a group comes from the same entry.
	 */
	private Hashtable mergeChartData(final Hashtable ratingsTable,
			final Hashtable pricesTable) {

		if (ratingsTable == null || pricesTable == null) {
			return null;
		}

		Hashtable finalData = new Hashtable();
		ArrayList ratings = new ArrayList();
		ArrayList dateOfRatingChart = new ArrayList();
		ArrayList buyoverWeight = new ArrayList();
		ArrayList sellUnderWeight = new ArrayList();
		ArrayList holdRating = new ArrayList();
		ArrayList dateOfPriceChart = new ArrayList();
		ArrayList actualPrice = new ArrayList();
		ArrayList targetPrice = new ArrayList();

		// Entries come in Hashtable.keys() order, which is unspecified, so the lists follow no key
		// or date order.
		final Enumeration ratingsKeys = ratingsTable.keys();
		while (ratingsKeys.hasMoreElements()) {
			Hashtable dataTable = (Hashtable) ratingsTable.get(ratingsKeys
					.nextElement());
			String ratingvalue = (String) dataTable.get("RATINGS");
			ratings.add(ratingvalue);
			// The same list object is put again on each pass, so the key maps to the growing list.
			// When a table is empty its keys never appear in the result: two ratings entries and
			// no prices give a RATINGS list of size 2 and no ACTUALPRICE key.
			finalData.put("RATINGS", ratings);

			String date = (String) dataTable.get("DATE");
			dateOfRatingChart.add(date);
			finalData.put("DATE", dateOfRatingChart);

			String buy = (String) dataTable.get("BUYOVERWEIGHTRATTING");
			buyoverWeight.add(buy);
			finalData.put("BUYOVERWEIGHTRATTING", buyoverWeight);

			String hold = (String) dataTable.get("HOLDRATING");
			holdRating.add(hold);
			finalData.put("HOLDRATING", holdRating);

			String sell = (String) dataTable.get("SELLUNDERWEIGHTRATING");
			sellUnderWeight.add(sell);
			finalData.put("SELLUNDERWEIGHTRATING", sellUnderWeight);
		}

		final Enumeration pricesKeys = pricesTable.keys();
		while (pricesKeys.hasMoreElements()) {
			Hashtable dataTable = (Hashtable) pricesTable.get(pricesKeys
					.nextElement());

			String priceDate = (String) dataTable.get("DATE");
			dateOfPriceChart.add(priceDate);
			finalData.put("DATEOFPRICECHART", dateOfPriceChart);

			String actualPri = (String) dataTable.get("ACTUALPRICE");
			actualPrice.add(actualPri);
			finalData.put("ACTUALPRICE", actualPrice);

			String targetPri = (String) dataTable.get("TARGETPRICE");
			targetPrice.add(targetPri);
			finalData.put("TARGETPRICE", targetPrice);
		}
		return finalData;
	}

	/**
	 * Clears any earlier error and chart first. With a null or empty stock code nothing is sent,
	 * so no dialog appears and the poll never starts.
	 */
	private void requestChartData() {
		errorText.setVisibility(View.GONE);
		chartHolder.removeAllViews();
		if (stockCode != null && (!stockCode.equalsIgnoreCase(""))) {
			showProgressDialog("Fetching....", false);
			// Two separate requester instances carry the two requests. Their replies can arrive in
			// either order, which is why storeConsensusData keeps both halves and the poll waits
			// for both.
			new ConsensusChartRequester(messageHandler, this).requestRatingsChart(
					stockCode, getCountryName(countryCode));
			new ConsensusChartRequester(messageHandler, this)
					.requestPricesChart(stockCode,
							getCountryName(countryCode));
		}
	}

	private void showChart(Hashtable dataTable) {
		chartHolder.setVisibility(View.VISIBLE);
		View chartView = new RatingsChart().createView(context, dataTable);
		chartHolder.addView(chartView);
		chartContainer.setVisibility(View.VISIBLE);
		dismissProgressDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consensus_chart);
		// All views must be bound before updateLayoutVisibility, which sets their visibility.
		lastPriceText = (TextView) findViewById(R.id.page_title_label);
		changeText = (TextView) findViewById(R.id.change_text);
		changePercentText = (TextView) findViewById(R.id.change_percent_text);
		dayHighText = (TextView) findViewById(R.id.day_high_text);
		volumeText = (TextView) findViewById(R.id.volume_text);
		changeIcon = (ImageView) findViewById(R.id.change_icon);

		chartHolder = (LinearLayout) findViewById(R.id.consensus_chart_holder);
		descriptionText = (TextView) findViewById(R.id.description_big);
		errorText = (TextView) findViewById(R.id.error_text);
		titleText = (TextView) findViewById(R.id.title_header);
		ImageView jumpButton = (ImageView) findViewById(R.id.jump_button_port);
		portraitSummaryLayout = (LinearLayout) findViewById(R.id.prtSummaryLayoutHeader);
		landscapeSummaryLayout = (LinearLayout) findViewById(R.id.quotesSummaryLayout);
		headerLayout = (RelativeLayout) findViewById(R.id.title_hold);
		portraitInfoLayout = (LinearLayout) findViewById(R.id.prtDescriptionLayout);
		descriptionScrollText = (ScrollingTextView) findViewById(R.id.description_big_scroll);
		secondaryValueText = (TextView) findViewById(R.id.secondary_value_text);
		hintLayout = (LinearLayout) findViewById(R.id.rotate_screen_help_layout);
		chartContainer = (LinearLayout) findViewById(R.id.consensus_chart_container);

		updateLayoutVisibility();

		Intent intentData = getIntent();

		if (intentData != null) {
			// Missing extras come back as null, and a null stock code makes requestChartData skip
			// the fetch.
			countryCode = intentData.getStringExtra("selected_country");
			stockCode = intentData.getStringExtra("stock_code");
			description = intentData.getStringExtra("description");
			descriptionText.setText(description);
			descriptionScrollText.setText(getResources().getString(
					R.string.description)
					+ " : " + description);

			klsStockCode = intentData.getStringExtra("STOCK_CODE_FOR_KLS");
			requestChartData();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		updateLayoutVisibility();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// The flag is set before the callbacks are removed, so a reply arriving after destruction
		// cannot repost the poll.
		pollStopped = true;
		handler.removeCallbacks(dataPollTask);
		super.onDestroy();
	}

	/**
	 * Portrait shows landscapeSummaryLayout, the header and the title; any other orientation shows
	 * only portraitInfoLayout. portraitSummaryLayout and hintLayout are hidden in both.
	 */
	public void updateLayoutVisibility() {
		if (Configuration.ORIENTATION_PORTRAIT == getScreenOrientation()) {
			landscapeSummaryLayout.setVisibility(View.VISIBLE);
			portraitSummaryLayout.setVisibility(View.GONE);
			headerLayout.setVisibility(View.VISIBLE);
			hintLayout.setVisibility(View.GONE);
			portraitInfoLayout.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
		} else {
			landscapeSummaryLayout.setVisibility(View.GONE);
			portraitSummaryLayout.setVisibility(View.GONE);
			headerLayout.setVisibility(View.GONE);
			hintLayout.setVisibility(View.GONE);
			portraitInfoLayout.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
		}

		updateFullscreenFlags();
	}

	private void updateFullscreenFlags() {

		// Decides by comparing getScreenWidth with getScreenHeight, not by orientation. Wider than
		// tall turns fullscreen on, and equal sizes take the else branch.
		if (getScreenWidth() > getScreenHeight()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			((Activity) context).getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	protected void finishWithMenuCode(int code) {
		// Opens the TRADE screen with symbolAddress holding the country name and a symbol, using
		// the KLS symbol when the country is KLS, and waits for its result with request code 1.
		Intent menuIntent = null;
		menuIntent = new Intent(context, ActivityRouter.getActivityClass("TRADE"));
		final String[] symbolAddress = new String[2];
		symbolAddress[0] = getCountryName(countryCode);
		if (getCountryName(countryCode).equalsIgnoreCase("KLS")) {
			symbolAddress[1] = klsStockCode;
		}
		else {
			symbolAddress[1] = stockCode;
		}

		menuIntent.putExtra("symbolAddress", symbolAddress);
		startActivityForResult(menuIntent, 1);

		TransitionHelper.overrideTransition(context, R.anim.hold, 0);
	}

	@Override
	protected void handleResponse(final ResponseParser response) {
		// A null reply shows an error and returns before the base class handles anything.
		if (response == null) {
			showErrorDialog(getResources().getString(R.string.exception_caught),
					"No data available");
			dismissProgressDialog();
			return;
		}
		super.handleResponse(response);
		final Hashtable externalModifiers = (Hashtable) response
				.getValue("External Modifier");
		// Code 312 carries quotes: index 1 fills the last price, index 11 the day high, and index
		// 12 both the volume and the secondary value. The change values come from the External
		// Modifier table.
		if (response.getResponseCode() == 312) {

			String quotes[] = (String[]) response.getValue("Quotes");
			if (quotes != null) {
				String shortCode = null;
				Hashtable exchangeFlag = (Hashtable) response
						.getValue("External Modifier");
				shortCode = (String) exchangeFlag.get("EXC");

				updateChangeDisplay(exchangeFlag);
				lastPriceText.setText(NumberFormatter.formatWithDigits(
						quotes[1], 3));
				dayHighText.setText(NumberFormatter
						.formatNumber(quotes[11]));
				volumeText.setText(quotes[12]);
				secondaryValueText.setText(quotes[12]);
			}
		} else if (response.getResponseCode() == 592) {
			// Code 592 is one half of the consensus chart, stored until its partner arrives.
			storeConsensusData(response);
		}

	}

	@Override
	protected void handleExternalMod(final String request_for,
			final ExternalModifiers externalModifiers) {
		super.handleExternalMod(request_for, externalModifiers);
	}

	@Override
	public void handleError(final int reqCode, final String errorMsg,
							final ExternalModifiers extObj) {
		// The progress dialog is closed for every error, whatever its tag.
		dismissProgressDialog();
		if (extObj != null) {
			final Object reqCodeObj = extObj.getModifier("REQUEST_FOR");

			// Only failures of the two chart requests are handled here; any other tag, or missing
			// modifiers, goes to the base handler.
			if (reqCodeObj != null
					&& (reqCodeObj.toString()
							.equalsIgnoreCase("CONSENSUS_CHART_RATINGS") || reqCodeObj
							.toString().equalsIgnoreCase(
									"CONSENSUS_CHART_PRICES"))) {

				// Stopping the poll means a half that already arrived, or arrives later, never
				// draws a chart over the error message.
				pollStopped = true;
				handler.removeCallbacks(dataPollTask);
				chartHolder.removeAllViews();
				chartHolder.setVisibility(View.GONE);
				errorText.setVisibility(View.VISIBLE);
				errorText.setText(StringUtils.unescape(errorMsg));
				chartContainer.setVisibility(View.GONE);
				dismissProgressDialog();
			} else {
				super.handleError(reqCode, errorMsg, extObj);
			}
		} else {
			super.handleError(reqCode, errorMsg, extObj);
		}
	}
}
