/*
 * Schedules and cancels a repeating wake-up alarm that broadcasts a custom action to
 * PaywallSubscriptionReceiver, through one lazily created shared instance. The constructor builds
 * a single PendingIntent that start and cancel both reuse, so cancelling always matches the alarm
 * that starting set.
 */
package com.zalvarel.telenor.refactor.paywall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalvarel.telenor.receivers.PaywallSubscriptionReceiver;
import com.zalvarel.telenor.refactor.utils.Logger;

public class GoonjAlarmManager {

    private static GoonjAlarmManager mAlarmManager;

    private AlarmManager mManager;

    private Context mContext;

    private PendingIntent mPendingIntent;

    private GoonjAlarmManager(Context context)
    {
        mManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        mContext = context;

        Intent intent=new Intent(mContext, PaywallSubscriptionReceiver.class);
        intent.setAction("CUSTOM_BROADCAST_ACTION");

        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
    }

    /**
     * Keeps the application context of the first call, so no activity is held.
     */
    public static GoonjAlarmManager getInstance(Context context)
    {
        if(mAlarmManager == null)
        {
            mAlarmManager = new GoonjAlarmManager(context.getApplicationContext());

        }

        return mAlarmManager;
    }

    public void startRepeatingAlarm()
    {
        new Logger().printConsoleLog("Alarm Installed");

        // Clearing the previous alarm first leaves a single schedule however often this is called:
        // the first fire is 5,000 ms from now (1000 * 5), then one every 60,000 ms (1000 * 60).
        mManager.cancel(mPendingIntent);
        mManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 5, 1000 * 60, mPendingIntent);
    }

    public void cancelAlarm()
    {
        new Logger().printConsoleLog("Cancelled Alarm!");

        mManager.cancel(mPendingIntent);
    }



}
