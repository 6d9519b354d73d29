/*
 * Settings screen with two switches for camera alert sound and flash. onCreate loads saved values
 * from the "ALLO_P" preferences. The switch listeners copy every toggle into soundEnabled and
 * flashEnabled. The save button and the back key both write those fields under switchSoundCamera
 * and switchFlashCamera, then start MainActivity.
 */
package ixvelor.algeriepolice.dz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import base.BaseActivity;

public class AlerteParameters extends BaseActivity {
    public SharedPreferences prefs;
    /**
     * Stays false when no value is stored; the switch then keeps its layout state until toggled.
     */
    public boolean soundEnabled = false;
    public boolean flashEnabled = false;

    public Switch soundSwitch;
    public Switch flashSwitch;
    public Button saveButton;

    @Override
    public final void onBackPressed() {
        // The writes still run after super returns, and commit stores them synchronously before
        // MainActivity starts.
        super.onBackPressed();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("switchSoundCamera", this.soundEnabled);
        edit.putBoolean("switchFlashCamera", this.flashEnabled);
        edit.commit();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerteparameters);
        getSupportActionBar().setTitle(R.string.param_alerts_menu);
        prefs = getSharedPreferences("ALLO_P", Context.MODE_PRIVATE);
        soundSwitch = findViewById(R.id.switchSound_camera);
        flashSwitch = findViewById(R.id.switchFlash_camera);
        saveButton = findViewById(R.id.btn_save_param);
        // With no stored key, the field and the switch are left as they are instead of false being
        // forced onto the switch.
        if (prefs.contains("switchSoundCamera")) {
            soundEnabled = prefs.getBoolean("switchSoundCamera", false);
            soundSwitch.setChecked(soundEnabled);
        }
        if (prefs.contains("switchFlashCamera")) {
            flashEnabled = prefs.getBoolean("switchFlashCamera", false);
            flashSwitch.setChecked(flashEnabled);
        }
        // Saves the same pair as onBackPressed; neither path calls finish on this activity.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("switchSoundCamera", soundEnabled);
                edit.putBoolean("switchFlashCamera", flashEnabled);
                edit.commit();
                startActivity(new Intent(AlerteParameters.this, MainActivity.class));
            }
        });
        // Listeners are attached after setChecked, so loading stored values does not fire them;
        // the fields were already set directly.
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                soundEnabled = isChecked;
            }
        });
        flashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                flashEnabled = isChecked;
            }
        });
    }

    @Override
    public final void onDestroy() {
        // Nothing is saved here; toggles reach storage only through the save button or the back
        // key.
        super.onDestroy();
    }
}
