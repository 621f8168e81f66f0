/*
 * Forwards Home key presses to a listener. startWatch registers the inner receiver for
 * close-system-dialogs broadcasts, and each such broadcast whose reason is the home key calls
 * onHomePressed. stopWatch unregisters that same receiver, so calls must come in pairs: start,
 * then stop.
 */
package com.quabeza.controlscenterdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the Home key is pressed. Apps see the Home key only as the system's
 * close-system-dialogs broadcast, whose "reason" extra is "homekey".
 */
public class HomeWatcher {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private Context mContext;
    private OnHomePressedListener mListener;
    /**
     * Created once with the watcher, so stopWatch hands unregisterReceiver the very object that
     * startWatch registered.
     */
    private InnerReceiver mReceiver = new InnerReceiver();

    public interface OnHomePressedListener {
        void onHomePressed();

        void onBackPressed();
    }

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        // Android throws IllegalArgumentException for a receiver that is not currently registered,
        // so this must follow a startWatch and not run twice in a row.
        mContext.unregisterReceiver(mReceiver);
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Comparing from the constant means a broadcast with no reason extra, where
            // getStringExtra gives null, simply does not match. Broadcasts that arrive before a
            // listener is set are dropped, not queued.
            if (mListener != null && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
                mListener.onHomePressed();
            }
        }
    }
}
