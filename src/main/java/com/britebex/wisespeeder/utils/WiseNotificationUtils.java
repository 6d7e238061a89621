/*
 * Posts and cancels the app's status-bar notifications, each built by buildNotification and then
 * given a custom RemoteViews layout. The main notification uses the fixed id 100, which
 * cancelMainNotification depends on, and shows counts read from ApkUtils and RTConfig. Each
 * showCustomNotification overload first cancels any notification with the same id, then builds a
 * new one from a layout id or a ready RemoteViews and from an action string or an Intent.
 */
package com.britebex.wisespeeder.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.fensadex.tools.root.utils.ApkUtils;
import com.fensadex.utils.NotificationUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.MainActivity;
import com.britebex.wisespeeder.activity.SysappMainActivity;
import com.britebex.wisespeeder.common.Logging;
import com.britebex.wisespeeder.common.RTConfig;

import java.io.Serializable;

public class WiseNotificationUtils extends NotificationUtils {
    public static void showMainNotification(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Logging.e("WiseNotificationUtils", "showMainNotification");
        Intent intentMain = new Intent(context, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity in its task instead of
        // stacking another copy on top.
        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pMain = PendingIntent.getActivity(context, 100, intentMain,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // This PendingIntent shares the request code but targets a different activity, so it stays
        // separate from pMain.
        Intent intentSys = new Intent(context, SysappMainActivity.class);
        intentSys.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pSys = PendingIntent.getActivity(context, 100, intentSys,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Passing showDelete as false makes the main notification one that clearing all
        // notifications does not remove.
        Notification n = buildNotification(context, 100, intentMain, null, false);
        RemoteViews rvRed = new RemoteViews(context.getPackageName(), R.layout.notify_layout2);
        int sysCount = ApkUtils.getUninstalledSysAppCount(context);
        float saveHours = RTConfig.getBattryHours(context);

        // The default view is replaced by the custom layout, and tapping anywhere except the
        // detail text opens MainActivity.
        n.contentView = rvRed;
        n.contentIntent = pMain;
        n.contentView.setTextViewText(R.id.notify_detail, "有" + sysCount + "项可卸载系统应用");
        // Battery hours are shown with at most one decimal digit through getScoreStr.
        n.contentView.setTextViewText(R.id.notify_intercept_text, StringUtil.getScoreStr(saveHours));
        n.contentView.setTextViewText(R.id.notify_ad_text, RTConfig.getMomoryPercent(context) + "");
        // Tapping the detail line opens the system-app screen instead.
        n.contentView.setOnClickPendingIntent(R.id.notify_detail, pSys);
        nm.notify(100, n);
    }

    public static void cancelMainNotification(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Must use the same id, 100, that showMainNotification posts with.
        nm.cancel(100);
    }

    public static void showCustomNotification(Context context, int rvId, int id, String action,
                                              Serializable obj, boolean showDelete) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Cancelling first makes the new notification replace any old one with this id;
            // failures here are ignored.
            nm.cancel(id);
        } catch (Exception e) {
        }

        // buildNotification launches this through PendingIntent.getActivity, so the action has to
        // resolve to an activity.
        Intent intent = new Intent(action);
        Notification n = buildNotification(context, id, intent, obj, showDelete);
        RemoteViews rv = new RemoteViews(context.getPackageName(), rvId);
        n.contentView = rv;
        nm.notify(id, n);
    }

    public static void showCustomNotification(Context context, RemoteViews rView, int id,
                                              String action, Serializable obj, boolean showDelete) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            nm.cancel(id);
        } catch (Exception e) {
        }

        Intent intent = new Intent(action);
        Notification n = buildNotification(context, id, intent, obj, showDelete);
        n.contentView = rView;
        nm.notify(id, n);
    }

    public static void showCustomNotification(Context context, int rvId, int id, Intent intent,
                                              Serializable obj, boolean showDelete) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            nm.cancel(id);
        } catch (Exception e) {
        }
        // Replaces the content intent from buildNotification with one created with no flags for
        // the same request code and intent.
        PendingIntent pMain = PendingIntent.getActivity(context, id, intent, 0);
        Notification n = buildNotification(context, id, intent, obj, showDelete);
        n.contentIntent = pMain;
        RemoteViews rv = new RemoteViews(context.getPackageName(), rvId);
        n.contentView = rv;
        nm.notify(id, n);
    }

    public static void showCustomNotification(Context context, RemoteViews rView, int id,
                                              Intent intent, Serializable obj, boolean showDelete) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            nm.cancel(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Notification n = buildNotification(context, id, intent, obj, showDelete);
        n.contentView = rView;
        nm.notify(id, n);
    }

    public static Notification buildNotification(Context context, int id, Intent mIntent,
                                                 Serializable obj, boolean showDelete) {
        // The id, and the object when given, travel as extras so the opened activity can tell
        // which notification started it.
        if (mIntent != null) {
            mIntent.putExtra("id", id);
            if (obj != null) {
                mIntent.putExtra("object", obj);
            }
        }

        // Using the id as request code keeps PendingIntents of different notifications apart, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching one.
        PendingIntent pMain = PendingIntent.getActivity(context, id, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Uses the older constructor taking icon, ticker text and post time; callers set the
        // content view afterwards.
        Notification n = new Notification(R.drawable.app_icon, "安卓管理大师",
                System.currentTimeMillis());
        n.contentIntent = pMain;
        // Unless showDelete is true, FLAG_NO_CLEAR keeps the notification from being dismissed by
        // clearing all.
        if (!showDelete) {
            n.flags = n.flags | Notification.FLAG_NO_CLEAR;
        }
        return n;
    }
}
