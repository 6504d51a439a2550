package com.dormelor.pattern.analyzer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Entry point of the signal analyzer: listens to the phone's radio through PhoneStatesListen and
 * logs the values it reports. Called only once the location permissions are granted.
 */
public class Util implements PhoneStatesListen.PassValuestoActivity {

    private static final String TAG = Util.class.getSimpleName();
    /**
     * 15 * 60 * 1000 = 900,000 ms, so the cells are read again every 15 minutes.
     */
    private static final long REFRESH_INTERVAL = 15 * 60 * 1000;

    private final Context context;
    private final TelephonyManager telephonyManager;
    private PhoneStatesListen phoneStatesListen;

    public Util(Context context) {
        // The application context outlives any Activity passed in, so holding it keeps no Activity
        // alive.
        this.context = context.getApplicationContext();
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // Starts listening to signal strength and cell changes.
    public void scheduleLocationService() {
        // Without a telephony service phoneStatesListen stays null, and the refresh loop then
        // skips every read.
        if (telephonyManager == null)
            return;
        phoneStatesListen = new PhoneStatesListen(context, this);
        telephonyManager.listen(phoneStatesListen, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO);
    }

    // Reads the cells again every REFRESH_INTERVAL while the process lives.
    public void scheduleRefresh() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (phoneStatesListen != null) {
                    try {
                        // getAllCellInfo needs the location permission; without it the
                        // SecurityException is logged and the loop goes on.
                        phoneStatesListen.onCellInfoChanged(telephonyManager.getAllCellInfo());
                    } catch (SecurityException e) {
                        Log.w(TAG, "no location permission", e);
                    }
                }
                // Reposts itself, so each call to scheduleRefresh starts a loop that never stops.
                handler.postDelayed(this, REFRESH_INTERVAL);
            }
        }, REFRESH_INTERVAL);
    }

    @Override
    public void qualityValues(int quality, int rssi, int snr, int signalStrength) {
        Log.d(TAG, "quality " + quality + ", rssi " + rssi + ", snr " + snr + ", signal " + signalStrength);
    }
}
