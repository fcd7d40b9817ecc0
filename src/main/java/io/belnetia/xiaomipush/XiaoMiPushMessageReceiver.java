/*
 * Handles Xiaomi push callbacks. Pass-through messages are parsed from JSON into PushPayload,
 * copied into a NotificationRecord and handed to NotificationHelper, with analytics events on
 * receipt and on parse success or failure. Command and registration results are logged; a
 * successful registration subscribes to a topic and sets an alias, both named by a fixed prefix
 * plus the device country. Permission requests from the SDK go to PermissionHelper, and a grant
 * runs PushInitializer again. Notification clicks and arrivals are left unhandled.
 */
package io.belnetia.xiaomipush;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import cn.uc.android.library.easylog.Logger;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import app.crypto.XorDecoder;
import io.ixvomex.permission.PermissionHelper;
import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.util.NotificationHelper;
import io.belnetia.db.model.NotificationRecord;
import io.belnetia.pojo.PushPayload;

import java.util.Locale;

public class XiaoMiPushMessageReceiver extends PushMessageReceiver {
	private static final String TAG = XorDecoder.decode(new byte[]{}, "");

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		// Either null ends the call before any logging or analytics.
		if (message == null || context == null ) {
			return;
		}
		Log.i(TAG, XorDecoder.decode(new byte[]{}, "") + message.toString());
		AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
		String payload = message.getContent();
		// Empty content stops after the receipt event, so no success or failure event is recorded
		// for it.
		if (TextUtils.isEmpty(payload)) {
			return;
		}
		PushPayload pushData = null;
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.disableHtmlEscaping();
			pushData = gsonBuilder.create().fromJson(payload, PushPayload.class);
		} catch (Exception e) {
			Log.e(TAG, XorDecoder.decode(new byte[]{}, ""), e);
		}
		if (pushData != null) {
			NotificationRecord record = new NotificationRecord();

			// Keys missing from the JSON leave Gson defaults (null or 0), which are copied as they
			// are.
			record.id = pushData.getId();
			record.type = pushData.getType();
			record.imageUrl = pushData.getThumbUrl();
			record.iconUrl = pushData.getIconUrl();
			record.title = pushData.getTitle();
			record.text = pushData.getText();
			// The payload url goes into extraData.
			record.extraData = pushData.getUrl();
			// Seconds to milliseconds in long arithmetic: a display_time of 60 becomes 60000, and
			// a timeToLive of 3600 becomes 3600000.
			record.scheduledTime = pushData.getDisplayTime() * 1000;
			record.timeToLive = (pushData.getTimeToLive() * 1000);

			AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
			Log.i(TAG, XorDecoder.decode(new byte[]{}, "") );
			NotificationHelper.dispatchNotification(context, record);
		} else {
			AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		// Logs the arrival time in epoch milliseconds before checking the command.
		Log.i(TAG, XorDecoder.decode(new byte[]{}, "") + System.currentTimeMillis());
		String command = message.getCommand();
		// The command is compared against three XorDecoder constants in turn; a result code of 0
		// counts as success, and other codes are ignored except in the third branch.
		if (XorDecoder.decode(new byte[]{}, "").equals(command)) {
			if (message.getResultCode()==0) {
				Log.i(TAG, XorDecoder.decode(new byte[]{}, "") );
			}
		} else if (XorDecoder.decode(new byte[]{}, "").equals(command)) {
			if (message.getResultCode()==0) {
				Log.i(TAG, XorDecoder.decode(new byte[]{}, ""));
			}
		} else if (XorDecoder.decode(new byte[]{}, "").equals(command) ) {
			if (message.getResultCode()==0) {
				Log.i(TAG, XorDecoder.decode(new byte[]{}, ""));
				// The third command reports both success and failure as five-argument events
				// ending with the device country code, which may be empty.
				AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, "") , XorDecoder.decode(new byte[]{}, "") , XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), Locale.getDefault().getCountry());
			} else {
				AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, "") , XorDecoder.decode(new byte[]{}, "") , XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, "") , Locale.getDefault().getCountry());
			}
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		if (message == null) {
			return;
		}
		String command = message.getCommand();
		Log.i(TAG, XorDecoder.decode(new byte[]{}, "") + message.toString());
		// Only this one command is acted on; any other is just logged above.
		if (XorDecoder.decode(new byte[]{}, "").equals(command)) {
			if (message.getResultCode()==0) {
				String prefix = XorDecoder.decode(new byte[]{}, "");
				String country =Locale.getDefault().getCountry();
				// Locale country is a code such as DE or an empty string; an empty one is replaced
				// by a fallback from XorDecoder.
				if(TextUtils.isEmpty(country)){
					country = XorDecoder.decode(new byte[]{}, "");
				}
				Log.i(TAG, XorDecoder.decode(new byte[]{}, "")  + prefix + country);
				// Topic and alias use the same name, the prefix followed by the country code.
				MiPushClient.subscribe(context, prefix+country, null);
				MiPushClient.setAlias(context, prefix+country, null);
				AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, "") );
			} else {
				AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, "") );
			}
		}
	}

	/**
	 * Left empty: notification clicks and arrivals get no handling here.
	 */
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	@Override
	public void onRequirePermissions(Context context, String[] permissions) {
		// When the SDK asks for exactly one permission and it matches this constant, nothing is
		// done.
		if(permissions!=null&&permissions.length==1&&permissions[0].equals(XorDecoder.decode(new byte[]{}, ""))){
			return;
		}
		// If the permission named here is already granted, no prompt is shown.
		int result = ContextCompat.checkSelfPermission(context, XorDecoder.decode(new byte[]{}, ""));
		if(result== PackageManager.PERMISSION_GRANTED){
			return ;
		}
		// On grant, push is initialized; on denial, the user is told.
		PermissionHelper.requestPermissions(context, new String[]{}, (resultPermissions, grantResults) -> {
			// Reacts only when the first returned permission matches. A denied grantResults[0]
			// shows a short toast, while a null or empty grantResults array takes the grant
			// branch.
			if (resultPermissions != null && resultPermissions.length > 0 && XorDecoder.decode(new byte[]{}, "").equals(resultPermissions[0])) {
				if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(context, XorDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
					AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, "") );

				} else {
					Logger.info(TAG, XorDecoder.decode(new byte[]{}, ""));
					AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, "") );
					// Runs initialize again, which registers with the push service again and
					// resets the logger.
					PushInitializer.initialize(context);
				}
			}
		});
	}
}
