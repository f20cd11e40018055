package com.obderex.ERA_EDTA_2015.Helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Activity.ActivityDotComHostCity;
import com.obderex.ERA_EDTA_2015.Activity.ActivityDotComInstagram;
import com.obderex.ERA_EDTA_2015.Activity.ActivityEmaterialsLibrary;
import com.obderex.ERA_EDTA_2015.Activity.ActivityFreeWiFiCoverage;
import com.obderex.ERA_EDTA_2015.Activity.ActivityRAINavigation;
import com.obderex.ERA_EDTA_2015.Activity.ActivityTandCOneKey;
import com.obderex.ERA_EDTA_2015.Activity.ActivityWeather;
import com.obderex.ERA_EDTA_2015.Activity.ActivityWebcast;
import com.obderex.ERA_EDTA_2015.Activity.ActivityWebcast1;
import com.obderex.ERA_EDTA_2015.Activity.ActivityWebcastDemo;
import com.obderex.ERA_EDTA_2015.Model.Order;
import com.obderex.ERA_EDTA_2015.R;

import org.apache.http.HttpResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Static helpers shared by the screens: the event server's address and event slug, messages and
 * progress dialogs, the session cookie, the network check, web views, Home's context menus and a
 * few small conversions.
 */
public final class Utilities {

    /** REST base address of the event server, ending in "/" (setting era.addressMain). */
    public static String addressMain = System.getProperty("era.addressMain", "http://127.0.0.1:8765/");

    /** The event's identifier in the server's paths and login bodies (setting era.eventSlug). */
    public static String eventSlug = System.getProperty("era.eventSlug", "era-edta-test");

    /** Switches the screens' debug logging. */
    public static boolean debug = true;

    public static String TAG = "EDTA";

    // The one progress dialog that showProgressDialog* shows and dismissProgressDialog closes
    private static ProgressDialog progressDialog;

    /**
     * Only static members; no instances.
     */
    private Utilities() {
    }

    /**
     * A modal message with one button that closes it.
     */
    public static void Message(Context context, String message) {
        showMessage(context, message, false, "OK", "");
    }

    /**
     * A modal message; with twoButtons false only the first button shows. Either button closes it.
     */
    public static void showMessage(Context context, String message, boolean twoButtons, String button1Txt, String button2Txt) {
        // R.style.dialog_style and popup_message must provide txtMessage, btnMessage1, btnMessage2
        // and lytVerticalGrayLine, or the lookups below return null.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);

        dialog.setContentView(R.layout.popup_message);

        TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
        Button btn1 = (Button) dialog.findViewById(R.id.btnMessage1);
        Button btn2 = (Button) dialog.findViewById(R.id.btnMessage2);
        LinearLayout lytVerticalGrayLine = (LinearLayout) dialog.findViewById(R.id.lytVerticalGrayLine);

        text.setText(message);
        btn1.setText(button1Txt);
        btn2.setText(button2Txt);

        // The divider between the buttons goes with the second button.
        if (!twoButtons) {
            lytVerticalGrayLine.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
        }

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        btn1.setOnClickListener(close);
        btn2.setOnClickListener(close);

        dialog.show();
    }

    /**
     * Keeps the session cookie the response sets under "myCookie" in the login store, where the
     * later calls read it for their Cookie header.
     */
    public static void StoreRestoreTheSession(HttpResponse response) {
        SecurePreferences.storeCookie(response);
    }

    public static void showProgressDialog(Context context) {
        // Closing the earlier dialog first matters. Otherwise it would stay on screen with no
        // reference left to close it.
        dismissProgressDialog();
        // Not cancelable: the back key does not close it, only dismissProgressDialog does.
        progressDialog = ProgressDialog.show(context, "", "Loading...", true, false);
    }

    /**
     * The splash screen's variant: a spinner without text on a transparent window.
     */
    public static void showProgressDialogSplash(Context context) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        // getWindow is usable before show, so the background is transparent from the first frame.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
    }

    /**
     * Closes the dialog shown by showProgressDialog*, if any. Callable from any thread: the
     * dialog dismisses itself on its own thread.
     */
    public static void dismissProgressDialog() {
        // The field is cleared before dismissing, so a second call finds null and does nothing.
        ProgressDialog shown = progressDialog;
        progressDialog = null;
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Keeps the links the page opens inside the web view (the caller has already loaded url).
     */
    public static void startWebView(Context context, String url, WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Loading the link in the same view and returning true keeps every followed link
                // inside the web view.
                view.loadUrl(link);
                return true;
            }
        });
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height resource.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Home's bottom menus: "congress" (the host city, its weather, the venue's floor plans and
     * Wi-Fi coverage) and "more_info" (Instagram, the webcasts, the OneKey terms). Built like the
     * day menu of the programme at a glance: one button per screen above the cancel button.
     */
    public static void showContextMenu(final Context context, String which) {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_context_p_at_a_g);

        RelativeLayout lytContext = (RelativeLayout) dialog.findViewById(R.id.lytContext);
        Button btnCancelTheCongress = (Button) dialog.findViewById(R.id.btnCancelTheCongress);

        String[] titles;
        Class<?>[] screens;
        // which must not be null. Any value other than "congress" gives the more_info menu.
        if (which.equals("congress")) {
            // titles and screens are parallel arrays, so entry i of one matches entry i of the
            // other; keep their order and length equal.
            titles = new String[] {"Host city", "Weather", "Venue navigation", "Free Wi-Fi coverage"};
            screens = new Class<?>[] {ActivityDotComHostCity.class, ActivityWeather.class,
                    ActivityRAINavigation.class, ActivityFreeWiFiCoverage.class};
        } else {
            titles = new String[] {"Instagram", "Webcast", "Webcast online", "Webcast demo", "OneKey terms and conditions"};
            screens = new Class<?>[] {ActivityDotComInstagram.class, ActivityWebcast.class,
                    ActivityWebcast1.class, ActivityWebcastDemo.class, ActivityTandCOneKey.class};
        }

        // dp to pixels, truncated. At density 2.0, 5 dp is 10 px and 50 dp is 100 px.
        int pxFive = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                context.getResources().getDisplayMetrics());
        int pxFifty = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());

        // Stacked upward from the cancel button, the last entry closest to it
        int j = 0;
        // j is 0 for the last entry and grows upward. Each button sits pxFifty * j above the
        // cancel button; at 100 px per entry, j = 2 sits 200 px up.
        for (int i = titles.length - 1; i >= 0; i--) {
            Button btnItem = new Button(context);
            LinearLayout line = new LinearLayout(context);
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, pxFifty);
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            lineParams.addRule(RelativeLayout.ABOVE, R.id.btnCancelTheCongress);
            // With pxFive 10 and pxFifty 100, the 1 px line for j = 1 lies 109 px above the cancel
            // button.
            lineParams.setMargins(0, 0, 0, pxFive - 1 + (pxFifty * j));
            btnParams.addRule(RelativeLayout.ABOVE, R.id.btnCancelTheCongress);
            btnParams.setMargins(0, 0, 0, pxFifty * j);

            btnItem.setPadding(0, 2, 0, 2);
            btnItem.setBackgroundColor(Color.WHITE);
            btnItem.setTextColor(Color.DKGRAY);
            btnItem.setTypeface(Typeface.DEFAULT_BOLD);
            btnItem.setText(titles[i]);
            line.setBackgroundColor(Color.LTGRAY);
            j++;

            lytContext.addView(btnItem, btnParams);
            // The line is added after its button, so it is drawn on top of it.
            lytContext.addView(line, lineParams);

            // A final copy of this entry's screen, read later by the click listener.
            final Class<?> screen = screens[i];
            btnItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // context must be an Activity. Starting an activity from another context
                    // without FLAG_ACTIVITY_NEW_TASK throws.
                    context.startActivity(new Intent(context, screen));
                }
            });
        }

        btnCancelTheCongress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                // DOWN must be claimed, or the button never receives the UP that closes the
                // dialog.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handled = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });

        // Anchored bottom-left and sized to the screen minus the status bar, so the layout's
        // bottom edge is the screen's bottom.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.LEFT;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        dialog.getWindow().setLayout(width, height - getStatusBarHeight(context));
        dialog.show();
    }

    /**
     * GET profile/subscribedTo: the followed speakers replace the local list, then the library
     * reloads the orders. It is the library screen's own RequestFollowedSpeakersGet, started with
     * that screen as its context.
     */
    public static class RequestProfileSubscribedToGet extends ActivityEmaterialsLibrary.RequestFollowedSpeakersGet {
        public RequestProfileSubscribedToGet(Context context) {
            ((ActivityEmaterialsLibrary) context).super();
        }
    }

    /**
     * Moves the programme to the current days (DatabaseHelper.resetAllTimes); the day lists in
     * the preferences follow the moved sessions.
     */
    public static void resetAllTimes(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        // The helper is closed as soon as the update is done.
        db.resetAllTimes();
        db.close();
    }

    /**
     * Writes the timeline's days ("timeline_days") for the timeline screen.
     */
    public static void dates4Timeline(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.saveTimelineDays();
        db.close();
    }

    /**
     * The body of POST profile/orders for the talks in the cart, as the presentation screen sends
     * one: {"presentationIds":["12","15"]}.
     */
    public static String makeMeJSONRequestOrders(ArrayList<Order> orders) {
        StringBuilder ids = new StringBuilder();
        for (Order order : orders) {
            // Each id is quoted and comma-separated. An empty list gives {"presentationIds":[]}.
            ids.append(ids.length() > 0 ? "," : "").append('"').append(order.getTalk_id()).append('"');
        }
        return "{\"presentationIds\":[" + ids + "]}";
    }

    /**
     * The id of the resource field named name in resClass (e.g. R.drawable.class), or -1.
     */
    public static int getResId(String name, Class<?> resClass) {
        try {
            // Reads a static int field. A missing field, a null name or a non-int field all end in
            // -1.
            return resClass.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The current local time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTimeStamp() {
        // A new formatter on each call, since SimpleDateFormat must not be shared between threads.
        // Uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
