/*
 * Configuration screen shown when a widget is placed: three seek bars mix an opaque RGB color,
 * previewed live as a text view's background, and checkboxes choose whether seconds and the date
 * are shown. On confirm it stores these under keys suffixed with the widget ID, commits them, and
 * returns RESULT_OK with that ID so the host keeps the widget; otherwise the result stays
 * cancelled.
 */
package com.velnelin.clockwidgetplus_7;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class WidgetConfigure extends Activity  implements SeekBar.OnSeekBarChangeListener {
    /**
     * Stays 0 when the intent has no extras, and 0 equals INVALID_APPWIDGET_ID.
     */
    public int widgetID = 0;
    private AdView adView;

    SeekBar seekBarR;
    SeekBar seekBarG;
    SeekBar seekBarB;
    TextView tw;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_configure);

        // extract widget ID from intent
        setResult(RESULT_CANCELED);

        Intent configIntent = getIntent();
        Bundle extras = configIntent.getExtras();
        if (extras != null)
            widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID)
            finish();

        // 0xffffff starts all three bars at 255, giving a white preview.
        int color = 0xffffff;

        seekBarR = (SeekBar)findViewById(R.id.seekBarR);
        seekBarR.setProgress(Color.red(color));

        seekBarG = (SeekBar)findViewById(R.id.seekBarG);
        seekBarG.setProgress(Color.green(color));

        seekBarB = (SeekBar)findViewById(R.id.seekBarB);
        seekBarB.setProgress(Color.blue(color));

        tw = (TextView)findViewById(R.id.textView);

        // Listeners are attached only after setProgress, so the initial preview has to be drawn
        // explicitly here.
        UpdateColor();
        seekBarR.setOnSeekBarChangeListener(this);
        seekBarG.setOnSeekBarChangeListener(this);
        seekBarB.setOnSeekBarChangeListener(this);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Recomputes from all three bars, whichever one moved.
        UpdateColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public int GetColor()
    {
        // Alpha is fixed at 255 and each bar supplies one channel, e.g. 255, 128, 0 gives
        // 0xFFFF8000.
        return Color.argb(255, seekBarR.getProgress(), seekBarG.getProgress(), seekBarB.getProgress());
    }

    public void UpdateColor()
    {
        tw.setBackgroundColor(GetColor());
    }

    public void onClick(View v)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("widget_color"+widgetID, GetColor());

        CheckBox chb = (CheckBox) findViewById(R.id.show_seconds);
        editor.putBoolean("show_seconds"+widgetID, chb.isChecked());

        chb = (CheckBox) findViewById(R.id.show_date);
        editor.putBoolean("show_date"+widgetID, chb.isChecked());

        // commit writes synchronously, so the values are stored before the widget's next redraw
        // reads them.
        editor.commit();

        Intent resultValue = new Intent();
        // The host expects the widget ID back in the result; without RESULT_OK the placed widget
        // is dropped.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        setResult(RESULT_OK, resultValue);

        finish();
    }
}
