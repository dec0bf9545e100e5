/*
 * Draws a clock widget and keeps it ticking: a repeating alarm set when the first instance is
 * enabled sends an update_all_widgets broadcast back to this receiver, which then redraws every
 * instance of the provider. Each redraw reads per-widget color, seconds and date settings from
 * default shared preferences under keys suffixed with the widget ID, the same keys WidgetConfigure
 * writes. The alarm is cancelled when the last instance is removed, using an equal PendingIntent
 * so the cancel matches the alarm.
 */
package com.velnelin.clockwidgetplus_7;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Widget extends AppWidgetProvider {
    /**
     * Action string that ties the alarm's PendingIntent to the check in onReceive; both sides must
     * use this value.
     */
    final String UPDATE_ALL_WIDGETS = "update_all_widgets";

    /**
     * Only delegates, so instances are drawn by the alarm broadcast rather than here.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Other broadcasts, such as the system's own widget updates, get only the superclass
        // handling.
        if (intent.getAction().equalsIgnoreCase(UPDATE_ALL_WIDGETS)) {
            // Looks up all instances of this provider class, so one broadcast refreshes every
            // placed widget.
            ComponentName thisAppWidget = new ComponentName(
                    context.getPackageName(), getClass().getName());
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
            for (int appWidgetID : ids) {
                updateWidget(context, appWidgetManager, appWidgetID);
            }
        }
    }

    /**
     * Capitalises only the first character: null or "" gives "", "monday" gives "Monday", and a
     * single character is upper-cased alone.
     */
    public static final String asUpperCaseFirstChar(final String target) {
        return (target == null || target.length() == 0) ? ""
                : ("" + Character.toUpperCase(target.charAt(0))) + (target.length() > 1 ? target.substring(1) : "");
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetID)
    {
        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // The default 0xFF00 is green with no alpha bits, so a widget never configured shows
        // green.
        int color = sp.getInt("widget_color"+appWidgetID, 0xFF00);
        boolean show_seconds = sp.getBoolean("show_seconds"+appWidgetID, true);
        boolean show_date = sp.getBoolean("show_date"+appWidgetID, true);

        // Forces full alpha, e.g. the default 0xFF00 becomes 0xFF00FF00, so a stored color lacking
        // alpha is not drawn transparent.
        color = color | 0xFF000000;
        views.setTextColor(R.id.time, color);
        views.setTextColor(R.id.am_pm, color);
        views.setTextColor(R.id.date, color);
        views.setTextColor(R.id.seconds, color);

        Date curDate = new Date();
        SimpleDateFormat dateFormat;

        // Follows the device's 12/24-hour setting; in 12-hour mode "h:mm" turns 14:05 into "2:05".
        boolean is24 =  DateFormat.is24HourFormat(context);
        if(!is24)
            dateFormat = new SimpleDateFormat("h:mm");
        else
            dateFormat =  new SimpleDateFormat("H:mm");
        String curTime =  dateFormat.format(curDate);
        views.setTextViewText(R.id.time, curTime);

        if(!is24) {
            dateFormat =  new SimpleDateFormat("a");
            curTime =  dateFormat.format(curDate);
            // Cuts the AM/PM marker to at most 3 characters; "PM" stays whole.
            if(curTime.length()>3)
                curTime = curTime.substring(0, 3);
            views.setTextViewText(R.id.am_pm, curTime);
        }
        else
            views.setTextViewText(R.id.am_pm, "");

        // When seconds are hidden, the empty pattern formats to "", which clears the seconds view.
        if(show_seconds)
            dateFormat =  new SimpleDateFormat("ss");
        else
            dateFormat =  new SimpleDateFormat("");
        curTime =  dateFormat.format(curDate);
        views.setTextViewText(R.id.seconds, curTime);

        if(show_date) {
            java.text.DateFormat df_loc = DateFormat.getLongDateFormat(context);
            curTime = df_loc.format(curDate);
            // Prefixes the weekday, giving e.g. "Monday, " followed by the locale's long date.
            dateFormat =  new SimpleDateFormat("EEEE, ");
            String weekday = dateFormat.format(curDate);
            views.setTextViewText(R.id.date, weekday+curTime);
        }
        else
            views.setTextViewText(R.id.date, "");

        // Pushes all text and colors in one RemoteViews update; nothing set above shows until this
        // call.
        appWidgetManager.updateAppWidget(appWidgetID, views);

    }

    private PendingIntent CreateWidgetUpdateIntent(Context context)
    {
        Intent intent = new Intent(context, Widget.class);
        intent.setAction(UPDATE_ALL_WIDGETS);
        // Request code 0 and the fixed action make every call return a matching PendingIntent,
        // which is what lets onDisabled cancel the alarm set in onEnabled.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // refresh all widgets once a second
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // INTERVAL_HOUR is 3,600,000 ms, so dividing by 3600 gives 1000 ms; the first fire is
        // immediate, and RTC does not wake a sleeping device.
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR / 3600, CreateWidgetUpdateIntent(context));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancels through a newly built but equal PendingIntent, which matches the one registered
        // in onEnabled.
        am.cancel(CreateWidgetUpdateIntent(context));
    }

}
