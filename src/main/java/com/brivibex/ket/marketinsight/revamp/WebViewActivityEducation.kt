/*
 * Shows a web page: onCreate reads the "url" intent extra and loads it into the WebView, which
 * stays blank when the extra is missing.
 */
package com.brivibex.ket.marketinsight.revamp

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.brivibex.ket.R

class WebViewActivityEducation : AppCompatActivity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_education)

        // Get the URL from the intent
        val url = intent.getStringExtra("url")

        webView = findViewById(R.id.webView)
        // With this default client, links are followed inside this WebView rather than handed to
        // another app.
        webView.webViewClient = WebViewClient()
        if (url != null) {
            webView.loadUrl(url)
        }
    }
}
