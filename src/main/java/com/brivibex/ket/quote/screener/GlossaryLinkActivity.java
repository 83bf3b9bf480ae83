package com.brivibex.ket.quote.screener;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.ui.SecureActivity;
import app.ui.TransitionHelper;
import com.brivibex.ket.R;

/**
 * Activity that loads dynamic content from passed in Intent URL and displays in a webview
 */
public class GlossaryLinkActivity extends SecureActivity{
	ProgressBar progressBar;
	WebView webView;
	private void initViews()
	{
		int customTitle = Window.FEATURE_CUSTOM_TITLE;
		Bundle inBundle=getIntent().getExtras();;
		
        // requestWindowFeature must run before setContentView, or the platform throws; the custom
        // title layout can only be set after the content view exists.
        requestWindowFeature(customTitle);
        setContentView(R.layout.glossary_link);
        getWindow().setFeatureInt(customTitle, R.layout.title);
        
        progressBar = (ProgressBar) findViewById(R.id.modalProgress);
        webView = (WebView) findViewById(R.id.Webview);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setDefaultFontSize(14);
        webView.getSettings().setJavaScriptEnabled(true);
        
        //Custom WebviewClient provides better control for working on loading events
        webView.setWebViewClient(new GlossaryWebViewClient());
        //Load the URL passed in the intent
        if(inBundle!=null)
        {
        	String url = inBundle.getString("URL");
        	// Only http and https URLs are loaded, matched case-insensitively. A missing "URL"
        	// extra, null, or any other scheme leaves the webview blank.
        	if(isWebUrl(url))
        	{
        		webView.loadUrl(url);
        	}
        }
	}

	private static boolean isWebUrl(String url)
	{
		if(url == null)
		{
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the exit animation applies to the finishing activity.
		TransitionHelper.overrideTransition(context,
												0, R.anim.exit_to_bottom);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	 
	  initViews();
	}
	
	/**
	 * Custom WebviewClient to provide listeners for page loading and link events from the webview
	 */
	private class GlossaryWebViewClient extends WebViewClient{
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//Remove the progress bar as page load finished
				progressBar.setVisibility(View.GONE);
				//And show the webview contents
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				//show a progress bar for page loading
				progressBar.setVisibility(View.VISIBLE);
				//while hiding the webview contents
				webView.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//Open phone links in the dialer
				if(url.startsWith("tel:")){
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					startActivity(intent);
					return true;
				}
				else if(url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
	}
}//end of class
