/*
 * Runs the main screen of a citizen alert app. A tap on the alert button walks a chain of
 * permission checks (location, camera, storage), waits for a location fix and shows a two-second
 * countdown before each photo: one from the back camera, then one from the front camera if the
 * device has one. It then sends the photos and coordinates in a background task and saves the
 * outcome to history. The steps run startAlert, checkCameraPermission, checkStoragePermission,
 * ensureLocationReady, startCaptureMode, openCamera, pictureCallback, sendAlert and onResult. When
 * a permission must be requested, onRequestPermissionsResult picks up the chain at the matching
 * step by request code. State passed between steps lives in fields: the two photo paths, the
 * front-camera flag, the coordinate strings, the current AlertRecord and the location tracker.
 */
package ixvelor.algeriepolice.dz;

import app.main.AlertPayload;
import app.main.AlertRecord;
import app.main.CameraPreview;
import app.main.EncryptedPrefsHolder;
import app.main.EnableButtonListener;
import app.main.HistoryStore;
import app.main.LocalizationListener;
import app.main.LocationPermissionListener;
import app.main.LocationTracker;
import app.main.MainConfirmListener;
import app.main.MainEnableListener;
import app.main.MainExitListener;
import app.main.MediaHelper;
import app.main.NoOpClickListener;
import app.main.PreferencesStore;
import app.main.ReleasePlayerListener;
import app.main.ResetCaptureListener;
import app.main.ResultCallback;
import app.main.SharedMediaState;
import app.main.StoreResourceTask;

import tasks.ApiClientHolder;
import tasks.ExecutorHolder;
import tasks.SuccessListener;
import tasks.TaskListener;
import tasks.UpdateTask;

import update.DeviceInfo;
import update.UpdateInfo;
import update.UpdateManager;
import update.UpdateOptions;

import provider.ClientFactory;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the ResultCallback for StoreResourceTask, so the server reply of each send arrives in
 * onResult.
 */
public class MainActivity extends BaseActivity implements ResultCallback {
    /**
     * photoPath1 and photoPath2 hold this alert's saved photo files in capture order. The decoded
     * fields hold what MediaHelper.encodeResizedImage returned for them in sendAlert.
     */
    public String photoPath1, photoPath2, decodedPhotoPath1, decodedPhotoPath2;
    public File photoFile;
    public TextView titleView, subtitleView, countdownText, privacyLinkView, footerView;
    /**
     * These image views are hidden by startCaptureMode and shown again by pictureCallback once
     * capture ends.
     */
    public ImageView gpsButton, alertButton, audioButton, helpButton, shareButton, emergency104Button, emergency1548Button, infoIcon;
    public CameraPreview cameraPreview;


    public LinearLayout previewContainer, buttonRow;
    /**
     * Holds the camera that is open now. pictureCallback sets it to null after each shot and
     * treats a null that stays null as the end of capture.
     */
    public Camera camera;
    public SharedPreferences prefs;

    public String language;

    public PreferencesStore userInfoStore;
    /**
     * Holds a tel: URI set by an emergency button. It is read both by dialPhone and, after
     * CALL_PHONE is granted, by request code 2, so it must still hold the number when the grant
     * comes back.
     */
    public String dialNumber;

    /**
     * The status saved for a send that does not follow a location failure.
     */
    public final String initialStatus = "NEW";
    /**
     * Sent both as the record's appVersion and as a field of the payload.
     */
    public final String defaultImageSize = "500";
    /**
     * Filled from the tracker in startCaptureMode, so they stay empty until the first capture
     * starts.
     */
    public String latitude = "", longitude = "";
    public final String alertType = "Alerte";
    public AlertPayload alertData;
    public UpdateManager updateManager;
    /**
     * Raw JPEG bytes of the most recent shot, decoded again by saveRotatedPicture.
     */
    public byte[] pictureBytes;

    /**
     * A new record is created on each alert-button tap. sendAlert fills it, and onResult and
     * updateAlertStatus give it an id and status before it goes to history.
     */
    public AlertRecord alertRequest;
    public MediaHelper mediaHelper;
    public LocationTracker locationTracker;
    /**
     * Sent as the record's sdkVersion and passed to the payload.
     */
    public final int alertId = 1;
    /**
     * The two switches are loaded from preferences in onCreate. cameraRestarted marks that the
     * front camera was already opened for this alert; resetPhotoPaths clears it.
     */
    public boolean shutterSoundEnabled = false, flashCameraEnabled = false, cameraRestarted = false;

    /**
     * With a 1000 ms tick the countdown shows whole seconds, because integer division turns a
     * remaining 1999 ms into 1.
     */
    public final int countdownMillis = 2000;
    /**
     * Used only when shutterSoundEnabled is set. RINGER_MODE_SILENT has the value 0, so the case
     * matches a notification volume of 0, and the click then does not play.
     */
    public final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            AudioManager audio = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
            switch (audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION)) {
                case AudioManager.RINGER_MODE_SILENT:
                    break;
                default:
                    MediaPlayer mediaPlayer = MediaPlayer.create(getApplication(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                    // MediaPlayer.create returns null when the file cannot be opened, so playback
                    // is skipped silently. The player is released once the click has played.
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnCompletionListener(new ReleasePlayerListener());
                        mediaPlayer.start();
                    }
                    break;
            }
        }
    };

    /**
     * Request code passed to startUpdateFlow in onCreate and onResume.
     */
    public final int intentSenderRequestCode = 1;
    /**
     * Read and cleared by updateAlertStatus. While it is true, the next saved record is marked
     * FAILED.
     */
    public boolean locationFailed = false;
    /**
     * Returns the index of the first front-facing camera, or -1 when there is none.
     * pictureCallback uses -1 to tell whether a second shot is possible.
     */
    public static int findFrontCamera() {
        int cameraId = -1;
        //Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }


    /**
     * onClick of privacyLinkView uses the Arabic address when language is "ar" and the French one
     * for any other value.
     */
    public final String privacyUrlAr = "https://policy.example/privacy-ar";
    public final String privacyUrlFr = "https://policy.example/privacy-fr";

    /**
     * The tracker is created once and then reused by later alerts until onResult replaces it or
     * openFaitSaillant lets it go. The alert button is disabled before capture so a second tap
     * cannot open the camera twice.
     */
    public final void ensureLocationReady() {
        // With location off, only the settings dialog is shown and this call returns without
        // starting capture.
        if (!mediaHelper.isLocationEnabled()) {
            try {
                mediaHelper.showLocationSettingsDialog();
            } catch (Exception e) {
                Toast.makeText(this, "Problème d'activation de votre localisation", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (locationTracker == null) {
                locationTracker = new LocationTracker(this);
                locationTracker.startLocationUpdates();
            }
            if (locationTracker.hasLocation()) {
                alertButton.setEnabled(false);
                startCaptureMode();
            } else {

                // No fix yet, so LocationWaitTask polls in the background, then starts capture or
                // shows a timeout dialog.
                new LocationWaitTask().execute();
            }
        }
    }

    /**
     * Waits for a first fix off the UI thread, with a blocking progress dialog shown meanwhile.
     */
    public final class LocationWaitTask extends android.os.AsyncTask<Boolean, Void, Boolean> {
        public ProgressDialog progressDialog;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(getString(R.string.msg_gps_init));
            // The dialog cannot be dismissed, so the user cannot reach the screen while the wait
            // runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public final Boolean doInBackground(Boolean... params) {
            boolean hasLocation = false;
            long elapsed = 0;
            // 60000 ms checked every 100 ms gives at most 600 polls before giving up.
            long waitTime = 60000;
            int checkInterval = 100;
            while (elapsed < waitTime) {
                // elapsed counts sleep intervals rather than clock time, so the real wait can run
                // past 60 s.
                elapsed += checkInterval;
                try {
                    Thread.sleep(checkInterval);
                    // The tracker is read from the background thread, and the loop breaks on the
                    // first poll that reports a fix.
                    if (locationTracker.hasLocation()) {
                        hasLocation = true;
                        break;
                    }
                } catch (Exception e) {
                }
            }
            return hasLocation;
        }

        @Override
        public final void onPostExecute(Boolean hasLocation) {
            super.onPostExecute(hasLocation);
            progressDialog.dismiss();
            // On timeout, Yes goes to MainLocationListener and No to ResetCaptureListener. The
            // alert button is enabled again so a new attempt is possible.
            if (!hasLocation) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msg_gps_timeout);
                builder.setPositiveButton(R.string.btn_yes, new MainLocationListener(MainActivity.this));
                builder.setNegativeButton(R.string.btn_no, new ResetCaptureListener(MainActivity.this));
                builder.show();
                alertButton.setEnabled(true);
            } else {
                // onPostExecute runs on the UI thread, so startCaptureMode can change views
                // directly.
                startCaptureMode();
            }
        }
    }

    @Override
    public final void onResult(String result) {
        boolean numericResult = true;
        try {
            Long.parseLong(result);
        } catch (NumberFormatException e) {
            numericResult = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_send_error);
            builder.setMessage(R.string.msg_send_error);
            // Yes goes to MainConfirmListener and No to MainEnableListener.
            builder.setPositiveButton(R.string.btn_yes, new MainConfirmListener(this));
            builder.setNegativeButton(R.string.btn_no, new MainEnableListener(this));
            builder.show();
        }
        if (numericResult) {
            alertRequest.id = Integer.parseInt(result);
            // The status is saved to history before the photo paths are cleared, and the record is
            // not changed after that.
            updateAlertStatus();
            resetPhotoPaths();
            View layout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_container));
            ((TextView) layout.findViewById(R.id.toast_text)).setText(R.string.msg_alert_sent);
            Toast toast = new Toast(getApplicationContext());
            // Centres the custom toast vertically and shifts it 350 px down.
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 350);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            MediaPlayer alertSound = MediaPlayer.create(this, R.raw.alert_sound);
            alertSound.setOnCompletionListener(new ReleasePlayerListener());
            alertSound.start();
            // The button is enabled again only on success; on failure the dialog's listeners take
            // over.
            alertButton.setEnabled(true);
        }
        // After every reply, success or not, the tracker is replaced with a new one so the next
        // alert gets a new fix. Updates start only when the new tracker reports locationAvailable.
        if (mediaHelper.isLocationEnabled()) {
            if (locationTracker != null) {
                locationTracker.onDestroy();
            }
            locationTracker = new LocationTracker(this);
            if (locationTracker.locationAvailable) {
                locationTracker.startLocationUpdates();
            }
        }
    }

    /**
     * Each capture fills photoPath1 first, then photoPath2. After the first shot the back camera
     * is released and the front camera is opened once. The alert is sent after the last shot, the
     * second one or the only one when the device has no front camera, with the photos saved.
     */
    public final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Keeps the bytes in a field before saveRotatedPicture decodes them.
            pictureBytes = data;
            try {
                // photoFile must be created first, because saveRotatedPicture writes to this field
                // rather than to a parameter.
                photoFile = mediaHelper.createImageFile();
                // The path is recorded only after the rotated file is written. If saving throws,
                // the path stays null and an error toast is shown.
                saveRotatedPicture(pictureBytes);
                // Sauvegarde du chemin de la photo
                if(photoPath1 == null)
                    photoPath1 = photoFile.getAbsolutePath();
                else if ( photoPath2 == null )
                    photoPath2 = photoFile.getAbsolutePath();
            } catch (Exception error) {
                Toast.makeText(MainActivity.this, "Erreur de capture de photo", Toast.LENGTH_LONG).show();
            }
            // Arret de la camera apres la capture.
            if (MainActivity.this.camera != null) {
                // Releasing the camera here lets the front camera be opened next, since only one
                // camera is kept open at a time.
                MainActivity.this.camera.stopPreview();
                MainActivity.this.camera.release();
                MainActivity.this.camera = null;
            }
            cameraPreview.restartPreview(camera);
            // On ne reactive la camera qu'une seule fois, apres la capture de la premiere image.
            if (findFrontCamera() != -1 && !cameraRestarted) {
                openCamera(MainActivity.findFrontCamera());
                cameraRestarted = true;
            }
            // No camera is open any more after the last shot: the second one, or the first when
            // findFrontCamera returns -1 because no front camera exists. Capture mode then ends,
            // the main screen comes back, and the alert goes with the photos that could be saved.
            if (MainActivity.this.camera == null) {
                previewContainer.removeAllViews();
                previewContainer.setVisibility(View.GONE);
                countdownText.setVisibility(View.GONE);
                gpsButton.setVisibility(View.VISIBLE);
                alertButton.setVisibility(View.VISIBLE);
                buttonRow.setVisibility(View.VISIBLE);
                infoIcon.setVisibility(View.VISIBLE);
                privacyLinkView.setVisibility(View.VISIBLE);
                helpButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                audioButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                subtitleView.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                // The network is checked again at send time. Offline, Confirm goes to
                // MainConfirmListener and Cancel goes to EnableButtonListener.
                if (mediaHelper.isNetworkAvailable()) {
                    sendAlert();
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                    builder1.setTitle(R.string.title_connection);
                    builder1.setMessage(R.string.msg_connection_recommend);
                    builder1.setPositiveButton(R.string.btn_confirm, new MainConfirmListener(MainActivity.this));
                    builder1.setNegativeButton(R.string.btn_cancel, new EnableButtonListener(MainActivity.this));
                    builder1.show();
                }
            }
        }
    };

    @SuppressLint("MissingPermission")
    public final void sendAlert() {

        // Encoding failures are dropped, and the payload is built with whatever encodings of this
        // alert's photos succeeded.
        decodedPhotoPath1 = null;
        decodedPhotoPath2 = null;
        // Both encodings share one try, so if the first throws, the second is not attempted.
        try {
            if (photoPath1 != null)
                decodedPhotoPath1 = MediaHelper.encodeResizedImage(photoPath1);

            if (photoPath2 != null)
                decodedPhotoPath2 = MediaHelper.encodeResizedImage(photoPath2);

        } catch (Exception ignored) {
        }

        // The static DeviceInfo profile fields are refreshed from the stored user data on every
        // send.
        DeviceInfo.name = userInfoStore.getString("nom");
        DeviceInfo.firstName = userInfoStore.getString("prenom");
        DeviceInfo.phone1 = userInfoStore.getString("telephone1");
        DeviceInfo.phone2 = userInfoStore.getString("telephone2");
        DeviceInfo.email = userInfoStore.getString("email");
        userInfoStore.getString("adressePostale");
        alertRequest.lastName = DeviceInfo.name;
        alertRequest.firstName = DeviceInfo.firstName;
        alertRequest.phone = DeviceInfo.phone1;
        alertRequest.email = DeviceInfo.email;

        alertRequest.deviceModel = "***";
        alertRequest.osVersion = "***";
        alertRequest.deviceId = "***";
        alertRequest.attachmentType = "jpg";
        alertRequest.appVersion = defaultImageSize;
        // attachment1 keeps the file path and may be null. attachment2 is set only when a second
        // photo exists.
        alertRequest.attachment1 = photoPath1;

        if (photoPath2 != null) {
            alertRequest.attachment2 = photoPath2;
        }

        alertRequest.type = "message_list_Alerte";

        // Date et Heure pour l'Historique
        alertRequest.date = MediaHelper.currentDateTime().get(0);
        alertRequest.time = MediaHelper.currentDateTime().get(1);
        alertRequest.latitude = latitude;
        alertRequest.longitude = longitude;
        alertRequest.sdkVersion = alertId;
        // Construction de l'objet AlertData
        alertData = new AlertPayload(decodedPhotoPath1, decodedPhotoPath2, null,
                DeviceInfo.name, DeviceInfo.firstName, DeviceInfo.phone1 + " / " + DeviceInfo.phone2,
                DeviceInfo.email, alertType, null,
                null, latitude, longitude, DeviceInfo.deviceId, alertRequest.deviceModel, alertRequest.osVersion, alertRequest.deviceId, alertId,
                defaultImageSize, "jpg");
        // callback must be set before execute so the reply reaches onResult.
        StoreResourceTask storeResourceTask = new StoreResourceTask(MainActivity.this);
        storeResourceTask.callback = this;
        storeResourceTask.execute(alertData);
    }

    @Override
    public final void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.msg_exit);
        alert.setPositiveButton(R.string.btn_yes, new MainExitListener(this));
        alert.setNegativeButton(R.string.btn_no, new NoOpClickListener());
        alert.create();
        alert.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        ApiClientHolder apiClientHolder;
        // Creates the shared update component once per process, guarded by the DeviceInfo class
        // lock. Later onCreate calls reuse it.
        synchronized (DeviceInfo.class) {
            if (DeviceInfo.updateComponent == null) {
                Context applicationContext = getApplicationContext();
                // Prefers the application context and falls back to this activity when it is null.
                ApiClientHolder contextHolder = new ApiClientHolder(applicationContext == null ? this : applicationContext);
                DeviceInfo.updateComponent = new ApiClientHolder(contextHolder);
            }
            apiClientHolder = DeviceInfo.updateComponent;
        }
        updateManager = (UpdateManager) ((ClientFactory) apiClientHolder.factory).create();
        UpdateTask task = updateManager.requestUpdateInfo();
        SuccessListener onSuccessListener = new SuccessListener() {

            @Override
            public final void onSuccess(Object result) {

                UpdateInfo updateInfo = (UpdateInfo) result;

                // The update flow starts only when availability equals 2 and the update info
                // returns an intent for the default options.
                if (updateInfo.availability == 2 && updateInfo.intentFor(UpdateOptions.defaults()) != null) {
                    try {
                        updateManager.startUpdateFlow(updateInfo, MainActivity.this, intentSenderRequestCode);
                    } catch (IntentSender.SendIntentException ignored) {

                    }
                }
            }
        };

        // The success listener is added with ExecutorHolder.mainThread as its executor before
        // notifyListeners is called.
        task.listeners.add(new TaskListener(ExecutorHolder.mainThread, onSuccessListener));
        task.notifyListeners();
        // Copies every entry of the plain "ALLO_P" file into the encrypted store by type. Only
        // String, Integer, Boolean, Float and Long values are copied.
        EncryptedPrefsHolder encryptedPrefsHolder = new EncryptedPrefsHolder(this);


        // Création de la préférence normal
        SharedPreferences sharedPref = getSharedPreferences("ALLO_P", Context.MODE_PRIVATE);


        // Migration des données non chiffrées
        SharedPreferences.Editor sharedEditor = sharedPref.edit();
        SharedPreferences.Editor encryptedEditor = encryptedPrefsHolder.encryptedPrefs.edit();

        Map<String, ?> allPrefs = sharedPref.getAll();
        for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof String) {
                encryptedEditor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                encryptedEditor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                encryptedEditor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                encryptedEditor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                encryptedEditor.putLong(key, (Long) value);
            }
            sharedEditor.remove(key);
        }

        // apply writes the encrypted copies in the background without blocking onCreate.
        encryptedEditor.apply();
        userInfoStore = new PreferencesStore(this);
        mediaHelper = new MediaHelper(this);
        // prefs points at the same plain "ALLO_P" file, which holds the language and the camera
        // switches read below.
        prefs = getSharedPreferences("ALLO_P", Context.MODE_PRIVATE);
        HistoryStore.prefs = getSharedPreferences("History_ALLO_P", Context.MODE_PRIVATE);


        // The locale is applied before setContentView so the layout inflates with strings in the
        // chosen language.
        if (prefs.contains("lang")) {
            language = prefs.getString("lang" ,null);
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } else {
            // With no stored choice, the language is recorded as "fr" and the device locale is
            // left as it is.
            language = "fr";
        }
        setContentView(R.layout.main_activity);
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().setTitle(R.string.title_activity_main);

        // Each switch is read only when stored, so an absent key leaves the field false.
        if (prefs.contains("switchSoundCamera")) shutterSoundEnabled = prefs.getBoolean("switchSoundCamera", false);
        if (prefs.contains("switchFlashCamera")) flashCameraEnabled = prefs.getBoolean("switchFlashCamera", false);


        titleView = findViewById(R.id.titleView);
        subtitleView = findViewById(R.id.subtitleView);
        footerView = findViewById(R.id.footerView);
        gpsButton = findViewById(R.id.gpsButton);
        alertButton = findViewById(R.id.alertButton);
        audioButton = findViewById(R.id.audioButton);
        buttonRow = findViewById(R.id.buttonRow);
        emergency104Button = findViewById(R.id.emergency104Button);
        emergency1548Button = findViewById(R.id.emergency1548Button);
        infoIcon = findViewById(R.id.infoIcon);
        countdownText = findViewById(R.id.countdownText);
        previewContainer = findViewById(R.id.previewContainer);
        // Underlines the whole privacy title, from index 0 to its length.
        SpannableString content = new SpannableString(getString(R.string.privacy_policy_title));
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        privacyLinkView = findViewById(R.id.privacyLinkView);
        privacyLinkView.setText(content);
        Linkify.addLinks(privacyLinkView, Linkify.WEB_URLS);
        helpButton = findViewById(R.id.helpButton);

        // Builds the help dialog in code, with the text inside a ScrollView for long content. It
        // cannot be cancelled and closes only with OK.
        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                alert.setIcon(R.drawable.help);
                alert.setTitle(R.string.title_help);

                LinearLayout layout = new LinearLayout(MainActivity.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(20, 20, 20, 20);

                // Texte explicatif
                TextView textView = new TextView(MainActivity.this);
                textView.setText(R.string.help_content);
                layout.addView(textView);

                ScrollView scrollView = new ScrollView(MainActivity.this);
                scrollView.addView(layout);
                alert.setView(scrollView);
                alert.setCancelable(false);
                alert.setPositiveButton(R.string.btn_ok, new NoOpClickListener());
                alert.show();

            }
        });


        emergency1548Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The number is stored before dialPhone because a permission grant returns later
                // and reads it from the field.
                dialNumber = "tel:1548";
                dialPhone();
            }
        });

        emergency104Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialNumber = "tel:104";
                dialPhone();
            }
        });

        privacyLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is opened in whatever app handles ACTION_VIEW for the address.
                String url = "ar".equals(language) ? privacyUrlAr : privacyUrlFr;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        alertButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new record on each tap keeps an earlier alert's id and status out of this one.
                alertRequest = new AlertRecord();

                MainActivity.this.startAlert();
            }
        });

        gpsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Vérification de la connectivité
                if (!mediaHelper.isNetworkAvailable()) {
                    mediaHelper.showInfoDialog();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.msg_adress_by_gps);
                    builder.setPositiveButton(R.string.btn_yes, new LocationPermissionListener(MainActivity.this));
                    builder.setNegativeButton(R.string.btn_no, new LocalizationListener(MainActivity.this));
                    builder.create();
                    builder.show();
                }
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the recorder directly. Request code 200 leads to the same activity after a
                // grant.
                MainActivity.this.startActivity(new Intent(getApplicationContext(), AudioRecorderActivity.class));
            }
        });

        shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shares a plain-text store address for this app's package through the system
                // chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Insert Subject here");
                String app_url = "https://play.google.com/store/apps/details?id=" + "ixvelor.algeriepolice.dz";
                sendIntent.putExtra(Intent.EXTRA_TEXT, app_url);
                Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
                startActivity(shareIntent);
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);
        // Any language other than "ar" checks the French item.
        menu.findItem(this.language.equals("ar") ? R.id.arabe : R.id.francais).setChecked(true);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.francais: {
                // commit writes at once, so the restarted activity reads the new language in
                // onCreate. finish removes the old instance from the back stack.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("lang", "fr");
                editor.commit();
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return true;
            }
            case R.id.arabe: {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("lang", "ar");
                edit.commit();
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return true;
            }
            // History, alert settings and citizen info each open their own activity and leave this
            // one running.
            case R.id.history: {

                startActivity(new Intent(getApplicationContext(), HistoryActivity.class));

                return true;
            }
            case R.id.alert_parameters: {

                startActivity(new Intent(getApplicationContext(), AlerteParameters.class));

                return true;
            }
            case R.id.a_info_citoyen: {

                startActivity(new Intent(getApplicationContext(), InfoCitoyenActivity.class));

                return true;
            }
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startAlert();
                } else {
                    Toast.makeText(this, R.string.msg_permission_alert, Toast.LENGTH_LONG).show();
                }
                return;
            case 2:
                // Only the first result is checked, and an empty grantResults array counts as a
                // denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.msg_permission_call, Toast.LENGTH_LONG).show();
                } else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callIntent.setData(Uri.parse(dialNumber));
                    startActivity(callIntent);
                }
                return;
            case 3:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.msg_permission_image, Toast.LENGTH_LONG).show();
                } else
                    checkStoragePermission();
                return;
            case 4:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.msg_permission_phone, Toast.LENGTH_LONG).show();
                } else
                    checkCameraPermission();
                return;
            case 6:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.msg_permission_internet, Toast.LENGTH_LONG).show();
                }
                return;
            case 7:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.msg_permission_storage, Toast.LENGTH_LONG).show();
                } else
                    ensureLocationReady();
                return;
            case 9:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.msg_permission_phone, Toast.LENGTH_LONG).show();
                } else
                    openFaitSaillant();
                return;
            case 200:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.msg_permission_phone, Toast.LENGTH_LONG).show();
                } else
                    startActivity(new Intent(getApplicationContext(), AudioRecorderActivity.class));
                return;
            default:
                break;
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
        UpdateTask task = updateManager.requestUpdateInfo();
        SuccessListener onSuccessListener = new SuccessListener() {
            @SuppressLint("SuspiciousIndentation")
            @Override
            public final void onSuccess(Object result) {
                UpdateInfo updateInfo = (UpdateInfo) result;
                try {
                    updateManager.startUpdateFlow(updateInfo, MainActivity.this, intentSenderRequestCode);
                } catch (IntentSender.SendIntentException ignored) {

                }
            }
        };
        task.listeners.add(new TaskListener(ExecutorHolder.mainThread, onSuccessListener));
        task.notifyListeners();


    }

    public final void dialPhone() {

        // With the permission missing and a rationale due, only a toast is shown and no request is
        // made. Otherwise code 2 is requested, and its grant places the call.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                Toast.makeText(this, R.string.msg_permission_call, Toast.LENGTH_SHORT).show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 2);
            }
        } else {
            // ACTION_CALL places the call directly, without stopping in the dialer first.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.setData(Uri.parse(dialNumber));
            startActivity(callIntent);
        }

    }


    /**
     * Location is checked a second time after the settings dialog, and the activity opens only
     * when location is on. The tracker is stopped and let go first so the next activity does not
     * share its updates, and the next alert starts a new one.
     */
    public final void openFaitSaillant() {
        if (!mediaHelper.isLocationEnabled()) {
            try {
                mediaHelper.showLocationSettingsDialog();
            } catch (Exception e) {
                Toast.makeText(this, "Problème d'activation de votre localisation", Toast.LENGTH_SHORT).show();
            }
        }
        if (mediaHelper.isLocationEnabled()) {
            if (locationTracker != null) {
                locationTracker.stopLocationUpdates();
                locationTracker.onDestroy();
                locationTracker = null;
            }
            Intent intent = new Intent(getApplicationContext(), FaitSaillantActivity.class);
            // FaitSaillantActivity is started with the extra addressGPS set to true.
            intent.putExtra("addressGPS", true);
            startActivity(intent);
        }
    }

    public final void checkCameraPermission() {

        // Same pattern as dialPhone: a rationale toast, or a request with code 3. When already
        // granted, it goes on to the storage check.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted

            if(ActivityCompat.shouldShowRequestPermissionRationale(this,  Manifest.permission.CAMERA)) {
                Toast.makeText(this, R.string.msg_permission_image, Toast.LENGTH_SHORT).show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
            }
        } else {
            // Permission has already been granted
            checkStoragePermission();
        }
    }

    public final void checkStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // TIRAMISU (API 33) et plus : pas besoin de permission WRITE_EXTERNAL_STORAGE
            ensureLocationReady();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted

            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.msg_permission_storage, Toast.LENGTH_SHORT).show();
            }
            else {
                // Request code 7 brings the chain back to ensureLocationReady once the permission
                // is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
            }
        } else {
            // Permission has already been granted
            // Lancement de l'activité de localisation au besoin puis de l'activité de capture
            ensureLocationReady();
        }
    }

    @SuppressLint("MissingPermission")
    public final void startAlert() {
        // On API 29 and above, DeviceInfo.deviceId is set to a prefixed ANDROID_ID. Below that
        // level it keeps whatever value it already had.
        if (Build.VERSION.SDK_INT >= 29) {
            DeviceInfo.deviceId = "Device ID for (Android 10 +) : "
                    + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Clears both photo paths and the front-camera flag so this alert starts again from the
        // back camera.
        resetPhotoPaths();
        // Réinitialisation de l'état partagé avant une nouvelle alerte
        SharedMediaState.photoPath = null;
        SharedMediaState.photoUri1 = null;
        SharedMediaState.photoUri2 = null;
        SharedMediaState.photoUri3 = null;
        SharedMediaState.captureMode = 0;
        SharedMediaState.captureCount = 0;
        SharedMediaState.captureIndex = 0;
        SharedMediaState.selectedIds.clear();
        SharedMediaState.pendingIds.clear();
        // Offline, only the info dialog is shown and the chain stops. Online, a missing location
        // permission is requested with code 4, and a granted one goes straight on to the camera
        // check.
        if (mediaHelper.isNetworkAvailable()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(this, R.string.msg_permission_phone, Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
                }
            } else {
                checkCameraPermission();
            }
        } else {
            mediaHelper.showInfoDialog();
        }
    }



    /**
     * Besides clearing the paths, this resets cameraRestarted so the next alert opens the front
     * camera again. It runs at alert start and after a successful send.
     */
    public final void resetPhotoPaths() {
        if (photoPath1 != null) {
            photoPath1 = null;
        }
        if (photoPath2 != null) {
            photoPath2 = null;
        }
        cameraRestarted = false;
    }

    /**
     * Updates stop before the snapshot so the coordinates cannot change between this point and the
     * send. When location is null, the tracker's previously stored values are used as they
     * are.
     */
    public final void startCaptureMode() {
        locationTracker.stopLocationUpdates();

        // Récuperation des coordanées géographique.

        if (locationTracker.location != null) {
            locationTracker.latitude = locationTracker.location.getLatitude();
        }
        double latitude = locationTracker.latitude;

        if (locationTracker.location != null) {
            locationTracker.longitude = locationTracker.location.getLongitude();
        }
        double longitude = locationTracker.longitude;

        // The doubles are stored as decimal strings, so 36.75 becomes "36.75".
        MainActivity.this.latitude = String.valueOf(latitude);
        MainActivity.this.longitude = String.valueOf(longitude);
        // Hides the main screen so only the preview and countdown show. pictureCallback shows the
        // same views again, so the two lists must be kept in step.
        gpsButton.setVisibility(View.GONE);
        alertButton.setVisibility(View.GONE);
        buttonRow.setVisibility(View.GONE);
        infoIcon.setVisibility(View.GONE);
        previewContainer.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.VISIBLE);
        privacyLinkView.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        audioButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        try {
            int camId = -1;
            int ncams = Camera.getNumberOfCameras();
            for (int i = 0; i < ncams; i++) {
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, camInfo);
                // The back camera is opened first. If none is found, camId stays -1, Camera.open
                // throws, and the catch below reports it.
                if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camId = i;
                    break;
                }
            }
            openCamera(camId);

        } catch (Exception e) {
            // The camera can't be used: a message, then the main screen is built anew.
            Toast.makeText(this, "Erreur de capture de photo", Toast.LENGTH_LONG).show();
            // recreate rebuilds the activity, so the views return to their state from the layout.
            recreate();
        }
    }

    /**
     * Opens the given camera, places a new preview in the container, and takes one picture when a
     * two-second countdown ends.
     */
    public final void openCamera(int camId) {
        // Clearing the container first keeps only one preview on screen.
        previewContainer.removeAllViews();
        camera = Camera.open(camId);
        // Torch mode is set only when the device reports a flash, the user setting is on and this
        // camera has a torch; most front cameras have none, and setParameters throws for it.
        if (this.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            if (flashCameraEnabled) {
                Camera.Parameters params = camera.getParameters();
                if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                }
            }
        }
        // The preview gets the camera and its id, and the static CameraPreview.activity field is
        // pointed at this activity.
        CameraPreview cameraPreview = new CameraPreview(getApplicationContext());
        cameraPreview.cameraId = camId;
        cameraPreview.camera = camera;
        CameraPreview.activity = this;
        SurfaceHolder holder = cameraPreview.getHolder();
        cameraPreview.holder = holder;
        holder.addCallback(cameraPreview);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.cameraPreview = cameraPreview;
        previewContainer.addView(cameraPreview);

        new CountDownTimer(countdownMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setTextSize(70);
                // Shows the remaining whole seconds in large text; onFinish sets the text back to
                // small and empty.
                countdownText.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                countdownText.setTextSize(20);
                countdownText.setText("");
                try {
                    // With the sound switch on, the three-argument form passes shutterCallback.
                    // Otherwise the four-argument form is called with no shutter, raw or postview
                    // callback.
                    if (shutterSoundEnabled)
                        camera.takePicture(shutterCallback, null, pictureCallback);
                    else
                        camera.takePicture(null, null, null, pictureCallback);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Erreur de capture de photo", Toast.LENGTH_LONG).show();
                }
            }
        }.start();
    }

    /**
     * Decodes the shot, scales it to the screen size, rotates it in portrait, and writes it to
     * photoFile as JPEG at quality 90. Any exception goes to pictureCallback, which then leaves
     * the photo path unset.
     */
    public final void saveRotatedPicture(byte[] jpeg) throws IOException {
        int orientation = cameraPreview.getCameraOrientation();

        int previewWidth = getResources().getDisplayMetrics().widthPixels;
        int previewHeight = getResources().getDisplayMetrics().heightPixels;

        // Null data is decoded with a length of 0 instead of reading the length of null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, (jpeg != null) ? jpeg.length : 0);

        // Rotate and save the bitmap
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the screen sides are swapped before rotating. A 1080x2340 screen scales
            // the bitmap to 2340x1080, and a 90-degree rotation turns it into 1080x2340.
            bitmap = Bitmap.createScaledBitmap(bitmap,previewHeight, previewWidth, true);
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate( orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, matrix, true);
        } else {
            // In landscape the bitmap is scaled to the screen size and not rotated.
            bitmap = Bitmap.createScaledBitmap(bitmap,previewWidth, previewHeight, true);
        }

        FileOutputStream out = new FileOutputStream(photoFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * A send that followed a location failure is saved as FAILED. It gets a negative local id, which
     * no server id can equal, and the flag is cleared so the next alert starts as NEW. Either
     * way the record is saved to history.
     */
    public final void updateAlertStatus() {
        if (locationFailed) {
            alertRequest.status = "FAILED";
            alertRequest.id = -View.generateViewId();
            locationFailed = false;
        } else {
            alertRequest.status = initialStatus;
        }
        // Saved in both cases, so history keeps failed sends as well as successful ones.
        HistoryStore.saveHistory(alertRequest);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The camera and the location updates go with the screen.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (locationTracker != null) {
            locationTracker.stopLocationUpdates();
        }
    }


}
