package com.obderex.ERA_EDTA_2015.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView for pages with video: JavaScript is on (players need it) and, when its chrome client
 * is a VideoEnabledWebChromeClient, isVideoFullscreen() tells whether the video is full screen.
 */
public class VideoEnabledWebView extends WebView {

    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context) {
        super(context);
        // Both constructors turn JavaScript on.
        getSettings().setJavaScriptEnabled(true);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Only a VideoEnabledWebChromeClient is remembered. isVideoFullscreen asks it.
        if (client instanceof VideoEnabledWebChromeClient) {
            videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
        }
        super.setWebChromeClient(client);
    }

    public boolean isVideoFullscreen() {
        // false when no VideoEnabledWebChromeClient was set.
        return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen();
    }
}
