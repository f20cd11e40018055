/*
 * BroadcastReceiver that starts ValteNorSDKService when the device finishes booting. Starting
 * stores the receiving context in a weak reference. The stop helper prefers that saved context,
 * then the SDK's application context, then the one passed in, and clears the reference afterwards.
 * The restart helper stops the service and starts it again only when a package with the given name
 * is installed.
 */
package com.valtenor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;

public class ValteNorSDKServiceReceiver extends BroadcastReceiver {
    private static final String TAG = ValteNorSDKServiceReceiver.class.getSimpleName();

    private WeakReference<Context> mWeakContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // add any other broadcast receivers for restarting the SDK to this series (i.e. reboot, app upgrade, etc)
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            startSDKService(context);
        }
    }

    private void startSDKService(Context context) {
        mWeakContext = new WeakReference<Context>(context);
        Intent sdkServiceIntent = new Intent(context, ValteNorSDKService.class);
        context.startService(sdkServiceIntent);
    }

    private void stopSDKService(Context context) {
        if(mWeakContext != null && mWeakContext.get() != null) {
            context = mWeakContext.get();
        } else if(ValteNorSDK.getApplicationContext() != null) {
            context = ValteNorSDK.getApplicationContext();
        }

        Intent sdkServiceIntent = new Intent(context, ValteNorSDKService.class);
        context.stopService(sdkServiceIntent);

        if(mWeakContext != null) {
            mWeakContext.clear();
            mWeakContext = null;
        }
    }

    private void restartSDKService(Context context) {
        stopSDKService(context);

        final PackageManager pm = context.getPackageManager();
        try {
            // NameNotFoundException means that package is not installed, so the service stays
            // stopped after stopSDKService.
            pm.getPackageInfo("com.valtenor.sdk.ble", PackageManager.GET_SERVICES);
            startSDKService(context); // restart the service
        } catch (final PackageManager.NameNotFoundException e) {
            // do nothing
        }
    }
}
