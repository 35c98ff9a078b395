package com.garranix.push;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import com.garranix.common.tools.Common;

/**
 * 推送客户端的管理: 保存通知图标, 启动时注册接收推送通知的 NotificationReceiver.
 * 与推送服务器的连接由宿主提供.
 */
public final class ServiceManager {

    private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

    static final String SHARED_PREFERENCE_NAME = "client_preferences";
    static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
    static final String DEVICE_ID = "DEVICE_ID";

    // the application the receiver is registered on: once per application (a new one is a new process)
    private static Context registeredOn;

    private final Context context;
    private final SharedPreferences sharedPrefs;

    public ServiceManager(Context context, String macAddress) {
        // The application context ties the receiver registered in startService to the application
        // rather than to an activity.
        this.context = context.getApplicationContext();
        sharedPrefs = this.context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        sharedPrefs.edit().putString(DEVICE_ID, macAddress).commit();
    }

    public void setNotificationIcon(int iconId) {
        sharedPrefs.edit().putInt(NOTIFICATION_ICON, iconId).commit();
    }

    public void startService() {
        synchronized (ServiceManager.class) {
            // The class lock and the context comparison together mean repeated startService calls
            // register the receiver only once per application.
            if (registeredOn != context) {
                registeredOn = context;
                // Only senders holding BROADCAST_PERMISSION can deliver this action to the
                // receiver.
                context.registerReceiver(new NotificationReceiver(),
                        new IntentFilter("com.garranix.push.SHOW_NOTIFICATION"), Common.BROADCAST_PERMISSION, null);
                Log.d(LOGTAG, "startService()... receiver registered");
            }
        }
    }
}
