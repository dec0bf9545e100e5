/*
 * Tests Widget through the path the alarm uses. Each draw sends the update_all_widgets broadcast
 * straight to Widget and idles the main looper, and the drawn views are then read back through
 * ShadowAppWidgetManager. The tests cover settings kept per widget with defaults for an
 * unconfigured widget, the device's 12/24-hour setting, the repeating alarm and how it is
 * cancelled, and asUpperCaseFirstChar. The configuration screen is driven with HomeScreen.pressOk,
 * just as a user would press OK.
 */
package com.velnelin.clockwidgetplus_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void drawsEveryWidgetFromItsOwnSettings() {
        int configured = widgets.createWidget(Widget.class, R.layout.widget);
        // This instance is never configured, so it must draw with the defaults checked below:
        // green text, with seconds and date shown.
        int neverConfigured = widgets.createWidget(Widget.class, R.layout.widget);
        WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, new Intent(context, WidgetConfigure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, configured)).setup().get();
        ((SeekBar) screen.findViewById(R.id.seekBarG)).setProgress(0);
        ((SeekBar) screen.findViewById(R.id.seekBarB)).setProgress(0);
        ((CheckBox) screen.findViewById(R.id.show_seconds)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.show_date)).setChecked(false);
        HomeScreen.pressOk(screen);

        // A single broadcast redraws both instances, so each one must look up its own settings by
        // id.
        draw();

        assertShows(configured, 0xFFFF0000);
        assertEquals("", text(configured, R.id.seconds));
        assertEquals("", text(configured, R.id.date));
        assertShows(neverConfigured, 0xFF00FF00);
        // Two digits from 00 to 59, the seconds shown by default.
        assertTrue(text(neverConfigured, R.id.seconds).matches("[0-5]\\d"));
        // Expects a full weekday name, a comma, a full month name, a day with no leading zero, a
        // comma and a four-digit year.
        assertTrue(text(neverConfigured, R.id.date).matches("[A-Z][a-z]+day, [A-Z][a-z]+ \\d{1,2}, \\d{4}"));
    }

    @Test
    public void hourFollowsTheDevice12Or24HourSetting() {
        int id = widgets.createWidget(Widget.class, R.layout.widget);

        // The time is also formatted before the draw, and the result may match either the before
        // or the after time, so a minute that changes during the draw still passes.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        String before = new SimpleDateFormat("H:mm").format(new Date());
        draw();
        String shown = text(id, R.id.time);
        assertTrue(shown, shown.equals(before) || shown.equals(new SimpleDateFormat("H:mm").format(new Date())));
        // In 24-hour mode the AM/PM view is left empty.
        assertEquals("", text(id, R.id.am_pm));

        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        before = new SimpleDateFormat("h:mm").format(new Date());
        draw();
        shown = text(id, R.id.time);
        assertTrue(shown, shown.equals(before) || shown.equals(new SimpleDateFormat("h:mm").format(new Date())));
        // One to three characters with no spaces, such as the locale's AM or PM marker.
        assertTrue(text(id, R.id.am_pm).matches("\\S{1,3}"));
    }

    @Test
    public void alarmTicksEverySecondUntilTheLastWidgetIsRemoved() {
        int id = widgets.createWidget(Widget.class, R.layout.widget);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // RTC follows wall-clock time and does not wake the device; the alarm repeats every 1000
        // ms.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(1000, alarm.getIntervalMs());
        // getSavedIntent returns the intent wrapped in the PendingIntent. Its action and explicit
        // component show that the alarm calls Widget's own update path.
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("update_all_widgets", tick.getAction());
        assertEquals(Widget.class.getName(), tick.getComponent().getClassName());

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(id, R.id.time).matches("\\d{1,2}:\\d\\d"));

        // This is the broadcast the system sends when the last instance is removed. Sending it
        // explicitly to Widget and idling must leave no alarm scheduled.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(context, Widget.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void asUpperCaseFirstCharUpperCasesOnlyTheFirstChar() {
        // null and empty input both give an empty string rather than throwing.
        assertEquals("", Widget.asUpperCaseFirstChar(null));
        assertEquals("", Widget.asUpperCaseFirstChar(""));
        assertEquals("A", Widget.asUpperCaseFirstChar("a"));
        // Only the first character changes; the rest are kept as given.
        assertEquals("Monday", Widget.asUpperCaseFirstChar("monday"));
    }

    /** Sends the broadcast that the alarm sends every second. */
    private void draw() {
        // Naming Widget as the component delivers the broadcast to it alone. Broadcasts are
        // handled on the main looper, which is why idle follows.
        context.sendBroadcast(new Intent(context, Widget.class).setAction("update_all_widgets"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * All four text views must carry the widget's colour, not just the time.
     */
    private void assertShows(int id, int color) {
        for (int view : new int[] {R.id.time, R.id.am_pm, R.id.seconds, R.id.date})
            assertEquals(color, ((TextView) widgets.getViewFor(id).findViewById(view)).getCurrentTextColor());
    }

    private String text(int id, int view) {
        return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
    }
}
