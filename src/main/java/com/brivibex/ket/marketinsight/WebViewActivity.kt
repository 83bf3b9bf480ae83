/*
 * Shows a WebView with no title bar that loads the address passed in the launching intent's
 * "PDF_URL" extra. JavaScript, DOM storage, automatic window opening and media playback without a
 * user gesture are enabled, and hardware acceleration is requested for the window.
 */
package com.brivibex.ket.marketinsight

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.SecureActivity
import com.brivibex.ket.R

class WebViewActivity : SecureActivity() {
    private var webView: WebView? = null
    private var url: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_web_view)
        webView = findViewById(R.id.webView)
        // The !! throws if the intent carries no extras at all; a missing key instead yields an
        // empty string, which is then handed to loadUrl.
        url = intent.extras!!.getString("PDF_URL", "")
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.useWideViewPort = false
        webView!!.settings.defaultFixedFontSize = 14
        webView!!.isVerticalScrollBarEnabled = true
        webView!!.isHorizontalScrollBarEnabled = true
        webView!!.settings.mediaPlaybackRequiresUserGesture = false
        webView!!.settings.builtInZoomControls = false
        webView!!.settings.javaScriptCanOpenWindowsAutomatically = true
        webView!!.settings.setDomStorageEnabled(true)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        // Installing a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it off to another app.
        webView!!.webViewClient = WebViewClient()
        webView!!.webChromeClient = WebChromeClient()
        webView!!.loadUrl(url)
    }
}
