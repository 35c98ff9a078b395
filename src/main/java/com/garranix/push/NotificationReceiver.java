/*
 * Handles push-notification broadcasts. For the show action it parses the message JSON, then
 * either forwards a chat message to the app or stores a system message in the local database,
 * updating red dots in both cases. A system notification is shown only when the app's process is
 * not in the foreground.
 */
package com.garranix.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garranix.MyApplication;
import com.garranix.common.tools.GsonUtils;
import com.garranix.db.DbManager;

import java.util.List;

public final class NotificationReceiver extends BroadcastReceiver {

    private static final String LOGTAG = LogUtil
            .makeLogTag(NotificationReceiver.class);
    /**
     * Recreated from the received context on every onReceive call; used only in the default
     * branch.
     */
    private DbManager dbManager;

    public NotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOGTAG, "NotificationReceiver.onReceive()...");

        // Logging
        String action = intent.getAction();
        Log.d(LOGTAG, "action=" + action);

        // Built before the action check, so a DbManager is created even for actions this receiver
        // ignores.
        dbManager = new DbManager(context);

        // Fetching data
        if ("com.garranix.push.SHOW_NOTIFICATION".equals(action)) {
            // Reached only for the show-notification action; any other action does nothing further
            // after logging.
            String notificationId = intent
                    .getStringExtra("NOTIFICATION_ID");
            String notificationApiKey = intent
                    .getStringExtra("NOTIFICATION_API_KEY");
            String notificationTitle = intent
                    .getStringExtra("NOTIFICATION_TITLE");
            String notificationMessage = intent
                    .getStringExtra("NOTIFICATION_MESSAGE");
            String notificationUri = intent
                    .getStringExtra("NOTIFICATION_URI");

            Log.d(LOGTAG, "notificationId=" + notificationId);
            Log.d(LOGTAG, "notificationApiKey=" + notificationApiKey);
            Log.d(LOGTAG, "notificationTitle=" + notificationTitle);
            Log.d(LOGTAG, "notificationMessage=" + notificationMessage);
            Log.d(LOGTAG, "notificationUri=" + notificationUri);

            // The message extra holds JSON with a type and an inner JSON payload, which is parsed
            // again below according to the type.
            PushMessage message = GsonUtils.jsonTobean(notificationMessage, PushMessage.class);

            // Type 6 is parsed as a chat message; every other type is treated as a system message.
            switch (message.getMsg_type()) {
                case 6:
                    ChatMessage chatMessage = GsonUtils.jsonTobean(message.getMsg_json(), ChatMessage.class);
                    // 广播旅聊消息
                    Intent broadcastIntent = new Intent("com.garranix.RefreshMessageBroadcastReceiver");
                    // Limiting the broadcast to this package keeps it inside the app; the chat
                    // object travels as a Parcelable extra.
                    broadcastIntent.setPackage(context.getPackageName());
                    broadcastIntent.putExtra("chatMessage", chatMessage);
                    context.sendBroadcast(broadcastIntent);

                    // Records the sender id in the app-wide list; the contains check keeps each id
                    // to one entry.
                    if (!MyApplication.getInstance().message_list.contains(chatMessage.sender_id)) {
                        MyApplication.getInstance().message_list.add(chatMessage.sender_id);
                    }

                    // 刷新各模块的红点
                    visibleCircle(context);

                    // 刷新消息列表红点
                    Intent mIntent = new Intent("com.garranix.Circle_Visible_My_Message_lv_BraoadReceiver");
                    mIntent.setPackage(context.getPackageName());
                    mIntent.putExtra("chatMessage", chatMessage);
                    context.sendBroadcast(mIntent);
                    // Shown only when the app is not in the foreground, so a visible app relies on
                    // the broadcasts above instead.
                    if (!isAppOnForeground(context)) {
                        Notifier notifier = new Notifier(context);
                        notifier.notify(notificationId, notificationApiKey, "自驾中国",
                                notificationTitle, notificationUri);
                    }
                    break;

                default:
                    // The inner payload is parsed as a SysMessage, and its content, id, type and
                    // url are passed to the database insert.
                    SysMessage msg = GsonUtils.jsonTobean(message.getMsg_json(), SysMessage.class);
                    // 刷新各模块的红点
                    visibleCircle(context);

                    // 消息插入数据库
                    dbManager.insert(msg.msg_content, msg.msg_id, msg.msg_type,
                            msg.msg_url, "0");

                    // 刷新消息列表
                    Intent informIntent = new Intent("com.garranix.Circle_Visible_My_Inform_lv_BraoadReceiver");
                    // Tells the inform list to refresh after the insert, so the new row is already
                    // stored when listeners react.
                    context.sendBroadcast(informIntent);
                    // 程序不在前台时显示通知
                    if (!isAppOnForeground(context)) {
                        // Same foreground check and notification call as the chat branch.
                        Notifier notifier = new Notifier(context);
                        notifier.notify(notificationId, notificationApiKey, "自驾中国",
                                notificationTitle, notificationUri);
                    }

                    break;

            }

        }
    }

    /**
     * 程序是否在前台运行
     */
    private boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Compared below with each process name; by default the app's main process name equals its
        // package name.
        String packageName = context.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null list counts as not in the foreground, so the caller shows a notification.
        if (appProcesses == null)
            return false;

        // Returns true only for a process with the package name and foreground importance; a
        // matching process at a lower importance, such as visible, still counts as background.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends seven separate broadcasts, one per module's red dot, each carrying only an action and
     * no extras.
     */
    public void visibleCircle(Context context) {
        Intent intent1 = new Intent("com.garranix.Circle_Visible_BraoadReceiver");
        context.sendBroadcast(intent1);

        Intent Lineintent1 = new Intent("com.garranix.Circle_Visible_Line_BraoadReceiver");
        context.sendBroadcast(Lineintent1);

        Intent Leaderintent1 = new Intent("com.garranix.Circle_Visible_Leader_BraoadReceiver");
        context.sendBroadcast(Leaderintent1);

        Intent Myintent1 = new Intent("com.garranix.Circle_Visible_My_BraoadReceiver");
        context.sendBroadcast(Myintent1);

        Intent Screenageintent = new Intent("com.garranix.Circle_Visible_Screenage_BraoadReceiver");
        context.sendBroadcast(Screenageintent);

        Intent Gewaiintent = new Intent("com.garranix.Circle_Visible_Gewai_BraoadReceiver");
        context.sendBroadcast(Gewaiintent);

        Intent Settingintent = new Intent("com.garranix.Circle_Visible_Setting_BraoadReceiver");
        context.sendBroadcast(Settingintent);
    }
}
