/*
 * Shows a fixed text loaded from the FACTSET asset and rendered from HTML under a custom title
 * bar; Back closes the screen with RESULT_OK and a slide-right exit.
 */
package com.brivibex.ket.marketinsight;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.brivibex.ket.R;

import java.io.IOException;

import app.ui.SecureActivity;
import app.ui.TransitionHelper;
import app.util2.StreamUtils;

public class FactsetScreen extends SecureActivity {

    private TextView factsetText;

    private void initViews() {
        // The custom title must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.factset_screen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.mktinsight_title);
        factsetText = (TextView) findViewById(R.id.factset_text);
        // The whole asset is read into one string before Html.fromHtml turns its markup into
        // styled text.
        try {
            String factsetTextValue = StreamUtils.readAll
                    (this.getAssets().open("FACTSET")).toString();
            factsetText.setText(Html.fromHtml(factsetTextValue));
        } catch (IOException e) {
            // A read failure only prints the stack trace; the screen still opens with whatever the
            // text view's layout gives it.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK, new Intent("Complete"));
            finish();
            TransitionHelper.overrideTransition(context,
                    0, R.anim.slide_right);
            return true;
        }
        return false;
    }
}
