/*
 * Starts or stops the LockScreen service in reaction to broadcasts. When phone-state permission is
 * granted it first reads the call state. On screen-on or boot, with no call in progress and the
 * lock-screen option on, it restarts LockScreen; otherwise it stops it through
 * WeatherUtils.stopLockScreen.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.PermissionHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.utility.DebugLog;

public class ReceiverLockScreen extends BroadcastReceiver {
	/**
	 * These hold the call state as last read. Without the permission they keep their earlier
	 * values, which are false on a new instance.
	 */
	public volatile boolean ringing = false, offHook = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// track the call state so the lock screen is not shown during a call
		if (PermissionHelper.getInstance().hasPhoneStatePermission(context)) {
			TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tmgr.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE:
					DebugLog.loge("CALL_STATE_IDLE");
					ringing = false;
					offHook = false;

					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					DebugLog.loge("CALL_STATE_OFFHOOK");
					offHook = true;
					ringing = false;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					DebugLog.loge("CALL_STATE_RINGING");
					// A ringing phone leaves offHook as it was.
					ringing = true;
					break;
			}
		}

		// This check comes before the action test, so a disabled service stops the lock screen on
		// any broadcast.
		if (WeatherUtils.isServiceEnabled(context) == false) {
			WeatherUtils.stopLockScreen(context);
			return;
		}

		if ((action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_BOOT_COMPLETED)) && offHook == false && ringing == false) {
			boolean isShowLockScreen = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
			if (isShowLockScreen) {
				try {
					Intent intentLockScreen = new Intent(context, LockScreen.class);
					// Stopping before starting restarts LockScreen instead of only sending another
					// start to an instance that is already running.
					context.stopService(intentLockScreen);
					intentLockScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startService(intentLockScreen);
				} catch (Exception e) {
					// A failure to stop or start is only logged, and the lock screen is then left
					// as it was.
					DebugLog.loge(e);
				}
			} else {
				WeatherUtils.stopLockScreen(context);
			}

		} else {
			WeatherUtils.stopLockScreen(context);
		}

	}
}
