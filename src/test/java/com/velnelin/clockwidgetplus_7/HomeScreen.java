/*
 * Runs the whole path a user takes, on Robolectric's shadows: it creates a widget instance, opens
 * the configuration activity for that id, sets its controls from system properties and presses OK.
 * It then fires the scheduled alarm and reads what the widget draws. The order matters, because
 * the alarm's redraw is what puts the stored choices into the widget's views, and the main looper
 * must be idled before those views are read. pressOk is static because WidgetConfigureTest and
 * WidgetTest reuse it.
 */
package com.velnelin.clockwidgetplus_7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: plays the home screen's part. It places a Widget, opens its configuration screen,
 * applies the choices given as -Dred, -Dgreen, -Dblue (0-255), -Dseconds and -Ddate (true/false),
 * presses OK, fires the once-a-second alarm and prints what the widget shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // createWidget registers an instance drawn from R.layout.widget and returns its id, which
        // the intent, the configuration keys and getViewFor below all depend on.
        int id = widgets.createWidget(Widget.class, R.layout.widget);

        Intent open = new Intent(context, WidgetConfigure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById is called on them.
        WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, open).setup().get();
        choose(screen, R.id.seekBarR, "red");
        choose(screen, R.id.seekBarG, "green");
        choose(screen, R.id.seekBarB, "blue");
        check(screen, R.id.show_seconds, "seconds");
        check(screen, R.id.show_date, "date");
        pressOk(screen);
        // Any result code other than RESULT_OK prints CANCELED.
        System.out.println("configuration result: " + (shadowOf(screen).getResultCode() == WidgetConfigure.RESULT_OK ? "OK" : "CANCELED"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // fireAlarm sends the alarm's pending broadcast, and the idle below lets the receiver run;
        // without it the views would still show what they showed before the tick.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        View shown = widgets.getViewFor(id);
        System.out.println("time:    " + text(shown, R.id.time));
        System.out.println("AM/PM:   " + text(shown, R.id.am_pm));
        System.out.println("seconds: " + text(shown, R.id.seconds));
        System.out.println("date:    " + text(shown, R.id.date));
        // %08X prints the ARGB colour as eight hex digits, so opaque pure red, 0xFFFF0000, prints
        // as #FFFF0000.
        System.out.printf("colour:  #%08X%n", ((TextView) shown.findViewById(R.id.time)).getCurrentTextColor());
    }

    /** Presses the screen's button labelled OK, as the user does. */
    static void pressOk(Activity screen) {
        ArrayList<View> found = new ArrayList<>();
        // TextView matches case-insensitively on contained text, and the first view found in tree
        // order is clicked. If nothing shows the OK string, get(0) throws
        // IndexOutOfBoundsException.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void choose(WidgetConfigure screen, int seekBar, String property) {
        // An unset property leaves the screen's default alone, and a value that is not a number
        // throws NumberFormatException. setProgress clamps to the bar's range, so -Dred=300 gives
        // 255 on a bar whose max is 255.
        String value = System.getProperty(property);
        if (value != null)
            ((SeekBar) screen.findViewById(seekBar)).setProgress(Integer.parseInt(value));
    }

    private static void check(WidgetConfigure screen, int checkBox, String property) {
        String value = System.getProperty(property);
        // parseBoolean gives true only for "true" in any case, so -Ddate=yes unchecks the box.
        if (value != null)
            ((CheckBox) screen.findViewById(checkBox)).setChecked(Boolean.parseBoolean(value));
    }

    private static String text(View shown, int id) {
        // The quotes make empty text visible as "" in the printout.
        return "\"" + ((TextView) shown.findViewById(id)).getText() + "\"";
    }
}
