/*
 * Drives one audio alert from tap to history. onCreate wires the helpers and starts location
 * updates; the record button toggles on whether recorder is null, so startRecording and
 * stopRecording alternate. stopRecording picks the next step: open location settings, send at once
 * if a fix exists, or run LocationTask to wait for one. sendAudio builds an AlertRecord and a
 * matching AlertPayload and hands the payload to StoreResourceTask, whose reply comes back through
 * onResult, which sets the record's id and status and saves it; alertRecord is the state shared
 * between those two calls.
 */
package ixvelor.algeriepolice.dz;

import app.main.AlertPayload;
import app.main.AlertRecord;
import app.main.HistoryStore;
import app.main.LocationTracker;
import app.main.MediaHelper;
import app.main.NoOpClickListener;
import app.main.PreferencesStore;
import app.main.ResultCallback;
import app.main.StoreResourceTask;
import device.DeviceInfo;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Audio alert: records a spoken message, then sends it with the citizen's details and the location,
 * and keeps it in history (FAILED when the send fails, so its detail screen can resend it).
 */
public class AudioRecorderActivity extends BaseActivity implements ResultCallback {
    /**
     * Sent as the payload's sdkVersion and stored as the record's sdkVersion.
     */
    public final int alertId = 1;
    public MediaHelper settingsHelper;
    public LocationTracker locationTracker;
    public PreferencesStore userInfoStore;
    public Button recordButton;
    /**
     * Set in startRecording and cleared after a stop or an IOException there; the click handler
     * starts when it is null and stops otherwise.
     */
    public MediaRecorder recorder;
    public File audioFile;
    /**
     * Built by sendAudio and completed by onResult once the server replies.
     */
    public AlertRecord alertRecord;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);
        getSupportActionBar().setTitle(R.string.title_activity_AudioRecorderActivity);
        settingsHelper = new MediaHelper(this);
        userInfoStore = new PreferencesStore(this);
        // Points HistoryStore's static preferences at this file before any send can reach onResult
        // and its saveHistory call.
        HistoryStore.prefs = getSharedPreferences("History_ALLO_P", Context.MODE_PRIVATE);
        // Started now, so a fix may arrive while the message is recorded.
        locationTracker = new LocationTracker(this);
        locationTracker.startLocationUpdates();
        recordButton = findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
    }

    public final void startRecording() {
        // Without the microphone permission nothing is recorded yet; onRequestPermissionsResult
        // calls startRecording again once the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        try {
            audioFile = File.createTempFile("AUDIO_", ".mp3", getExternalFilesDir(Environment.DIRECTORY_MUSIC));
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start; a different order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordButton.setText(R.string.btn_stop);
        } catch (IOException e) {
            // Cleared so the next tap tries to start again instead of calling stop on a recorder
            // that never started.
            recorder = null;
            Toast.makeText(this, R.string.title_send_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the recording, then sends it once a location fix is in hand.
     */
    public final void stopRecording() {
        recorder.stop();
        recorder.release();
        // Cleared after release so the next tap starts a fresh recording.
        recorder = null;
        recordButton.setText(R.string.btn_record);
        // With location off the user is sent to settings and this recording is not sent; the next
        // tap begins a new one.
        if (!settingsHelper.isLocationEnabled()) {
            try {
                settingsHelper.showLocationSettingsDialog();
            } catch (Exception e) {
                Toast.makeText(this, "Probl\u00e8me d'activation de votre localisation", Toast.LENGTH_SHORT).show();
            }
        } else if (locationTracker.hasLocation()) {
            sendAudio();
        } else {
            new LocationTask().execute();
        }
    }

    /**
     * Polls the tracker every 100 ms for up to a minute, as MainActivity.LocationWaitTask does.
     */
    public final class LocationTask extends AsyncTask<Boolean, Void, Boolean> {
        public ProgressDialog progressDialog;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Follows a provider turned on since the screen opened.
            locationTracker.startLocationUpdates();
            progressDialog = new ProgressDialog(AudioRecorderActivity.this);
            progressDialog.setMessage(getString(R.string.msg_gps_init));
            // Not cancelable, so the user waits for a fix or the timeout.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public final Boolean doInBackground(Boolean... params) {
            // 600 rounds of 100 ms make the one-minute limit; the loop returns true as soon as a
            // fix appears, checked after each sleep.
            for (long elapsed = 0; elapsed < 60000; elapsed += 100) {
                try {
                    // An interrupt only cuts one sleep short; the wait goes on.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                if (locationTracker.hasLocation()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public final void onPostExecute(Boolean hasLocation) {
            super.onPostExecute(hasLocation);
            progressDialog.dismiss();
            // On timeout the user chooses: yes goes to AudioRecorderLocationListener, no closes
            // the dialog and nothing is sent.
            if (!hasLocation) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AudioRecorderActivity.this);
                builder.setMessage(R.string.msg_gps_timeout);
                builder.setPositiveButton(R.string.btn_yes, new AudioRecorderLocationListener(AudioRecorderActivity.this));
                builder.setNegativeButton(R.string.btn_no, new NoOpClickListener());
                builder.show();
            } else {
                sendAudio();
            }
        }
    }

    public final void sendAudio() {
        // Taken from the tracker's latest fix; for example a latitude of 36.75 becomes the string
        // "36.75".
        String latitude = String.valueOf(locationTracker.latitude);
        String longitude = String.valueOf(locationTracker.longitude);
        String encodedAudio = null;
        try {
            // If the file can't be read, encodedAudio stays null and the send still goes ahead,
            // with no attachment1 key in the JSON.
            encodedAudio = settingsHelper.readFileEncoded(audioFile.getAbsolutePath());
        } catch (IOException ignored) {
        }
        // The stored details are copied into DeviceInfo's statics; a key never saved reads as an
        // empty string.
        DeviceInfo.lastName = userInfoStore.getString("nom");
        DeviceInfo.firstName = userInfoStore.getString("prenom");
        DeviceInfo.phone1 = userInfoStore.getString("telephone1");
        DeviceInfo.phone2 = userInfoStore.getString("telephone2");
        DeviceInfo.email = userInfoStore.getString("email");
        DeviceInfo.refresh(this);

        alertRecord = new AlertRecord();
        alertRecord.type = "title_activity_AudioRecorderActivity";
        alertRecord.attachment1 = audioFile.getAbsolutePath();
        alertRecord.attachmentType = "mp3";
        alertRecord.date = MediaHelper.currentDateTime().get(0);
        alertRecord.time = MediaHelper.currentDateTime().get(1);
        alertRecord.latitude = latitude;
        alertRecord.longitude = longitude;
        alertRecord.lastName = DeviceInfo.lastName;
        alertRecord.firstName = DeviceInfo.firstName;
        alertRecord.phone = DeviceInfo.phone1;
        alertRecord.email = DeviceInfo.email;
        alertRecord.deviceBrand = DeviceInfo.deviceId;
        alertRecord.deviceModel = "***";
        alertRecord.osVersion = "***";
        alertRecord.deviceId = "***";
        alertRecord.sdkVersion = alertId;

        // The payload joins both phones, so "0550" and "0661" become "0550 / 0661", while the
        // record keeps only the first; the null arguments are left out of the JSON.
        AlertPayload payload = new AlertPayload(encodedAudio, null, null, DeviceInfo.lastName, DeviceInfo.firstName,
                DeviceInfo.phone1 + " / " + DeviceInfo.phone2, DeviceInfo.email, null, null, null, latitude, longitude,
                DeviceInfo.deviceId, alertRecord.deviceModel, alertRecord.osVersion, alertRecord.deviceId, alertId, null, "mp3");
        StoreResourceTask task = new StoreResourceTask(this);
        task.callback = this;
        task.execute(payload);
    }

    /**
     * The server's id makes the record NEW under that id; any other reply keeps it FAILED under a
     * negative local id, which no server id can equal.
     */
    @Override
    public final void onResult(String result) {
        try {
            // A reply of "42" gives id 42; a reply like "HTTP 500", an exception text or even "42"
            // with a trailing newline throws NumberFormatException and lands in the failure
            // branch.
            alertRecord.id = Integer.parseInt(result);
            alertRecord.status = "NEW";
            Toast.makeText(this, R.string.msg_audio_sent, Toast.LENGTH_LONG).show();
        } catch (NumberFormatException e) {
            // generateViewId returns a positive value not handed out before in this process, so
            // its negation is a fresh negative id.
            alertRecord.id = -View.generateViewId();
            alertRecord.status = "FAILED";
            Toast.makeText(this, R.string.title_send_error, Toast.LENGTH_LONG).show();
        }
        // Reached in both branches, so every reply leaves one entry in history.
        HistoryStore.saveHistory(alertRecord);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, is treated as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            Toast.makeText(this, R.string.msg_permission_audio, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes the location requests so fixes stop reaching this screen's tracker after it is
        // gone.
        locationTracker.onDestroy();
    }
}
