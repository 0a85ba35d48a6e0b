package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;

/**
 * Keeps the lock screen armed while it is on: the screen-on broadcast reaches only a receiver
 * registered in code, so this service holds ReceiverLockScreen registered for as long as it runs.
 */
public class ServiceLockScreen extends Service {
    private final ReceiverLockScreen receiver = new ReceiverLockScreen();

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Arms the lock screen again after the device starts, when it is on.
     */
    public static class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                    && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                context.startService(new Intent(context, ServiceLockScreen.class));
            }
        }
    }
}
