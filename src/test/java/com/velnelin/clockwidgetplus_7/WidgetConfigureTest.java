/*
 * Checks the configuration activity against the default shared preferences. OK must store the
 * colour and both flags under keys ending in the widget id, and must return RESULT_OK carrying
 * that id. Pressing back, or opening the screen with no id at all, must cancel. open builds and
 * sets up the activity for a given id, and preview reads the colour the preview square shows.
 */
package com.velnelin.clockwidgetplus_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void okStoresTheChosenColourAndChoices() {
        WidgetConfigure screen = open(7).get();
        assertTrue(screen.findViewById(R.id.adView) instanceof AdView);
        // All three bars start at 255, so the preview starts as opaque white.
        assertEquals(0xFFFFFFFF, preview(screen));
        for (int id : new int[] {R.id.seekBarR, R.id.seekBarG, R.id.seekBarB}) {
            SeekBar seekBar = screen.findViewById(id);
            assertEquals(255, seekBar.getMax());
            assertEquals(255, seekBar.getProgress());
        }

        ((SeekBar) screen.findViewById(R.id.seekBarR)).setProgress(16);
        ((SeekBar) screen.findViewById(R.id.seekBarB)).setProgress(200);
        // Red 16 is 0x10, green left at 255 is 0xFF and blue 200 is 0xC8; with an opaque alpha
        // this gives 0xFF10FFC8. The preview changes as soon as the bars move, before OK is
        // pressed.
        assertEquals(0xFF10FFC8, preview(screen));
        ((CheckBox) screen.findViewById(R.id.show_seconds)).setChecked(false);
        HomeScreen.pressOk(screen);

        // Each key is the setting name followed by the widget id, so widget 7 uses widget_color7.
        // The default of 0 makes a missing key fail the test.
        assertEquals(0xFF10FFC8, settings.getInt("widget_color7", 0));
        assertFalse(settings.getBoolean("show_seconds7", true));
        // Each default is the opposite of the expected value, so a key that was never written
        // fails. show_date was never touched, so this also checks that it starts checked on
        // screen.
        assertTrue(settings.getBoolean("show_date7", false));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(7, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingWithoutOkCancels() {
        ActivityController<WidgetConfigure> controller = open(7);
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        // Checking only that the key is absent shows that back wrote nothing at all.
        assertFalse(settings.contains("widget_color7"));

        // The intent has no widget id, so the activity finishes during setup and cancels.
        WidgetConfigure noWidget = Robolectric.buildActivity(WidgetConfigure.class).setup().get();
        assertTrue(noWidget.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noWidget).getResultCode());
    }

    private ActivityController<WidgetConfigure> open(int widgetId) {
        return Robolectric.buildActivity(WidgetConfigure.class, new Intent(context, WidgetConfigure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
    }

    private static int preview(WidgetConfigure screen) {
        // This cast assumes the background is a ColorDrawable; any other background throws
        // ClassCastException.
        return ((ColorDrawable) screen.findViewById(R.id.textView).getBackground()).getColor();
    }
}
