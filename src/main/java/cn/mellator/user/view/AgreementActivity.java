/*
 * Builds the agreement screen from its layout, then wires the back button to finish() and loads
 * the page once the title is set.
 */
package cn.mellator.user.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quamedex.user.R;

/**
 * Shows the agreement page of the extra "url" under the extra "title".
 */
public class AgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below all come from this layout, so it must be set first.
        setContentView(R.layout.account_agreement_activity);
        ((TextView) findViewById(R.id.agreement_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.agreement_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((WebView) findViewById(R.id.agreement_web_view)).loadUrl(getIntent().getStringExtra("url"));
    }
}
