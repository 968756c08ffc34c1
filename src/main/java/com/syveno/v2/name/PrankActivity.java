package com.syveno.v2.name;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Prank settings: the score that the next test of the given prank type shows. Kept in the default
 * preferences under "<prankType>.res_1_enabled" and "<prankType>.res_1_value".
 */
public class PrankActivity extends Activity {
    private SharedPreferences prefs = null;
    private String prankType = null;
    private CheckBox enabled = null;
    private SeekBar value = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prank_layout);

        prankType = getIntent().getStringExtra("prankType");
        findViewById(R.id.prank_root).setBackgroundResource(
                getIntent().getIntExtra("background", R.drawable.background_name_test));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        enabled = (CheckBox) findViewById(R.id.prank_enabled);
        enabled.setChecked(prefs.getBoolean(prankType + ".res_1_enabled", false));
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                save();
            }
        });

        final TextView valueText = (TextView) findViewById(R.id.prank_value_text);
        value = (SeekBar) findViewById(R.id.prank_value);
        value.setProgress(prefs.getInt(prankType + ".res_1_value", 100));
        valueText.setText(String.valueOf(value.getProgress()));
        value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                save();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Stores both controls, so the value shown is the value used. */
    private void save() {
        prefs.edit()
                .putBoolean(prankType + ".res_1_enabled", enabled.isChecked())
                .putInt(prankType + ".res_1_value", value.getProgress())
                .commit();
    }

    /**
     * Moves on to the next result of the prank type. With res_1 the only one, the override is
     * turned off, so it is used once.
     */
    public static void nextResult(Context context, String prankType) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(prankType + ".res_1_enabled", false).commit();
    }
}
