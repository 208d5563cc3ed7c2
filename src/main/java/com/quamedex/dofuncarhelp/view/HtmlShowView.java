package com.quamedex.dofuncarhelp.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.mellator.user.view.BaseDialog;
import com.quamedex.dofuncarhelp.main.R;

/**
 * A web page in a dialog (the user agreement or the privacy statement of the settings screen): its
 * title, the page loaded from its url, links kept inside, and a close button.
 */
public class HtmlShowView extends FrameLayout implements BaseDialog.Controller {
    private final String mTitle;
    private final String mUrl;

    public HtmlShowView(Context context, String title, String url) {
        super(context);
        mTitle = title;
        mUrl = url;
    }

    @Override
    public View getContentView(Context context, final DialogInterface dialog) {
        LayoutInflater.from(context).inflate(R.layout.dialog_html_show, this, true);
        ((TextView) findViewById(R.id.html_title_tv)).setText(mTitle);
        WebView webView = (WebView) findViewById(R.id.html_webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);
        findViewById(R.id.html_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return this;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
