/*
 * WebView widget that loads the page named by the skin's url attribute, with JavaScript enabled
 * and media allowed to play without a user gesture. Its WebViewClient turns gamepad A and B key
 * events into Enter and Back key events delivered straight to the view, so a page can be driven
 * with controller buttons.
 */
package com.priberio.callisto.Controller.Widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priberio.callisto.Controller.MainActivity;
import com.priberio.mobilesdk.SoftController.Client;

import org.xmlpull.v1.XmlPullParser;

/**
 * The lint warning about enabling JavaScript is suppressed because init turns it on.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Web extends WebView {

    private Client mSoftClient;

    private String mUrl;

    public Web(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public Web(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public Web(Context context)
    {
        super(context);
    }

    /**
     * init runs before loadUrl so the key-mapping client and settings are in place for the first
     * page.
     */
    public Web(MainActivity activity, Client softClient,
            XmlPullParser xpp)
    {
        this(activity);
        setLayoutParams(MainActivity.getLayoutParams(xpp));

        mSoftClient = softClient;

        init();

        setUrl(xpp.getAttributeValue(null, "url"));
        loadUrl(mUrl);
    }

    private void init() {
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                boolean consumed = true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        view.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        view.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    }

                } else {
                    consumed = super.shouldOverrideKeyEvent(view, event);

                }
                return consumed;
            }

        });
        // JavaScript and gesture-free media playback are set here, before the first load in the
        // skin constructor.
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
    }

    private void setUrl(String url) {
        mUrl = url;
    }
}
