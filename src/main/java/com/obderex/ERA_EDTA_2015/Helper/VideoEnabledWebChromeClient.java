package com.obderex.ERA_EDTA_2015.Helper;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient that lets a web page's video go full screen: the video view the page hands
 * over is shown in a full-screen container in place of the activity's normal content, and taken
 * away again when the page (or the back key, through onBackPressed) leaves full screen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private boolean isVideoFullscreen = false;

    /**
     * @param activityNonVideoView the activity's normal content, hidden while a video is full screen
     * @param activityVideoView    an empty container (normally GONE) that holds the full-screen video
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
    }

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while one video is full screen is answered as hidden right away, so the
        // page does not wait on it.
        if (isVideoFullscreen) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        isVideoFullscreen = true;
        // INVISIBLE rather than GONE, so the normal content keeps its layout while hidden.
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (!isVideoFullscreen) {
            return;
        }
        // The container is emptied and the content shown before the page is told. The state is
        // reset last so the next onShowCustomView is accepted.
        activityVideoView.setVisibility(View.GONE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        // The callback is null-checked before the page is told the video is hidden.
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
        }
        isVideoFullscreen = false;
        videoView = null;
        videoViewCallback = null;
    }

    /** Leaves full screen if a video is shown; returns true when it did (the back key is then used up). */
    public boolean onBackPressed() {
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
