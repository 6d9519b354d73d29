/*
 * Collects an incident report made of a free-text comment, up to three photos and a location,
 * sends it, and records the outcome in a local history. Photos come from the gallery picker or the
 * camera and go into the first empty slot of three. Each slot keeps a URI, a file path and a
 * thumbnail, and is emptied by its clear icon or by dragging its thumbnail out. The addressGPS
 * extra picks the location source: street, commune and wilaya intent extras, or a GPS fix from
 * LocationTracker. submitForm checks the input and the location, sendRequest builds and encodes
 * the payload for StoreResourceTask, and onResult handles the reply.
 */
package ixvelor.algeriepolice.dz;

import app.main.AlertPayload;
import app.main.AlertRecord;
import app.main.NoOpClickListener;
import app.main.FaitSaillantSendListener;
import app.main.FaitSaillantViewListener;
import app.main.HistoryStore;
import app.main.LocalizationOpenListener;
import app.main.LocationSettingsListener;
import app.main.LocationTracker;
import app.main.MediaHelper;
import app.main.ReleasePlayerListener;
import app.main.PreferencesStore;
import app.main.ResultCallback;
import app.main.SharedMediaState;
import app.main.StoreResourceTask;
import device.DeviceInfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements ResultCallback so that StoreResourceTask can pass the server reply back to onResult
 * on this same instance.
 */
public class FaitSaillantActivity extends BaseActivity implements ResultCallback {
    // region Constants
    public final String formVersion = "15";
    /**
     * Status given to history records whose send did not fail; saveToHistory uses FAILED for the
     * others.
     */
    public final String defaultStatus = "NEW";
    // endregion

    public int gpsMode;
    /**
     * Disabled in the GPS branch of submitForm while a send is prepared; onResult and a timed-out
     * location wait enable it again.
     */
    public Button submitButton;
    /**
     * Built for each send; onResult puts the returned id into it, and saveToHistory stores it and
     * then sets it to null.
     */
    public AlertRecord alertRecord;
    /**
     * The photo URIs and paths are static, so their values outlive an instance. onCreate resets
     * only this first URI before restoring it from SharedMediaState. resetPhotoState and the clear
     * listeners reset all of them.
     */
    public static Uri firstPhotoUri;
    public MediaHelper fileHelper;
    public EditText commentField;
    public PreferencesStore preferences;
    public AlertPayload submission;
    /**
     * Output target handed to the camera app; onActivityResult copies it into the slot that
     * receives the capture.
     */
    public static Uri cameraOutputUri;
    public static Uri secondPhotoUri;
    public static Uri thirdPhotoUri;
    public String description;
    public LocationTracker locationHelper;
    public String latitude;
    public String longitude;
    /**
     * Read from the addressGPS extra in onCreate. True takes coordinates from locationHelper;
     * false takes the address from intent extras.
     */
    public static boolean addressGpsMode;
    public String address;
    /**
     * Set from the wilaya extra in address mode and sent as the postal address; resetPhotoState
     * clears it.
     */
    public String wilaya = null;
    /**
     * Encoded photo strings that sendRequest builds for the payload; a slot left null goes into
     * the payload as null.
     */
    public String firstPhotoEncoded;
    public String secondPhotoEncoded = null;
    public String thirdPhotoEncoded = null;
    public ImageButton photoDialogButton;
    public ImageView firstPhotoView;
    public ImageView secondPhotoView;
    public ImageView thirdPhotoView;
    public ImageView firstPhotoClearView;
    public ImageView secondPhotoClearView;
    public ImageView thirdPhotoClearView;
    /**
     * File created by the latest camera launch; onActivityResult uses its absolute path for the
     * slot that receives the capture.
     */
    public File cameraFile = null;

    // A handler is created on construction but not kept
    {
        new Handler();
    }

    /**
     * A flag is true while its slot shows no thumbnail. The flags pick which slot a new photo
     * fills and whether the photo dialog opens.
     */
    public boolean firstPhotoEmpty = true;
    public boolean secondPhotoEmpty = true;
    public boolean thirdPhotoEmpty = true;
    public static String firstPhotoPath;
    public static String secondPhotoPath;
    public static String thirdPhotoPath;
    /**
     * Read by saveToHistory, which marks the record FAILED and then sets the flag back to false.
     */
    public boolean failed = false;

    // region ResultCallback
    @Override
    public final void onResult(String result) {
        // A reply that parses as a long counts as success and is taken as the record id. Any other
        // text, null included, since Long.parseLong rejects null with NumberFormatException, shows
        // the retry dialog instead.
        boolean isStringLong = false;

        try {
            Long.parseLong(result);
            isStringLong = true;
        } catch (NumberFormatException e) {
            // Do nothing
        }

        if (isStringLong) {
            // Stored before saveToHistory so that the history entry carries the server id.
            alertRecord.id = Integer.parseInt(result);
            saveToHistory();
            // Inflates the custom toast layout into a long Toast, placed 350 pixels off the
            // vertical centre.
            View layout = getLayoutInflater().inflate(R.layout.toast_layout, ((ViewGroup) findViewById(R.id.toast_layout_root)));
            TextView text = ((TextView) layout.findViewById(R.id.text));
            text.setText(R.string.toast_publish_success);
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 350);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            // MediaPlayer.create returns a prepared player, so start can follow at once; the
            // completion listener is attached first.
            MediaPlayer sound = MediaPlayer.create(FaitSaillantActivity.this, R.raw.dropping);
            sound.setOnCompletionListener(new ReleasePlayerListener());
            sound.start();
            // Empties the three slots, the comment and the shared media state so that the form is
            // ready for another report.
            resetPhotoState();
        } else {
            // Any non-numeric reply opens this dialog; its two buttons run listener classes that
            // each receive this activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.publish_alert_title);
            builder.setMessage(R.string.publish_alert_body);
            builder.setPositiveButton(R.string.alert_regain, new FaitSaillantSendListener(this));
            builder.setNegativeButton(R.string.model_no_button, new FaitSaillantViewListener(this));
            builder.show();
        }
        // Runs on both outcomes and undoes the disable done in the GPS branch of submitForm.
        submitButton.setEnabled(true);

        // In GPS mode the tracker is destroyed and rebuilt so the next report gets a fresh fix;
        // updates start only if the new tracker reports that location is available.
        if (fileHelper.isLocationEnabled()) {
            if (FaitSaillantActivity.addressGpsMode) {
                locationHelper.onDestroy();
                locationHelper = new LocationTracker(this);

                if (locationHelper.locationAvailable)
                    locationHelper.startLocationUpdates();
            }
        }
    }
    // endregion

    // region On Creation
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the layout because the restore steps below and every later photo and
        // network step use it.
        fileHelper = new MediaHelper(this);
        setContentView(R.layout.activity_fait_saillant);
        getSupportActionBar().setTitle(R.string.title_activity_FaitSaillantActivity);
        // Cleared here and then refilled below if SharedMediaState still holds a first photo.
        firstPhotoUri = null;
        commentField = findViewById(R.id.report);
        photoDialogButton = findViewById(R.id.photoDialogButton);
        firstPhotoView = findViewById(R.id.firstPicture);
        secondPhotoView = findViewById(R.id.secondPicture);
        thirdPhotoView = findViewById(R.id.thirdPicture);
        firstPhotoClearView = findViewById(R.id.clearFirstPicture);
        secondPhotoClearView = findViewById(R.id.clearSecondPicture);
        thirdPhotoClearView = findViewById(R.id.clearThirdPicture);
        submitButton = findViewById(R.id.submitFaitSaillantReport);
        Intent intent = this.getIntent();
        // Defaults to false, so a launch without the extra uses the address mode.
        addressGpsMode = intent.getBooleanExtra("addressGPS", false);
        this.getSharedPreferences("ALLO_P", Context.MODE_PRIVATE);
        preferences = new PreferencesStore(this);
        // HistoryStore keeps its preferences in a static field, so saveToHistory needs this
        // assignment to have run.
        HistoryStore.prefs = getSharedPreferences("History_ALLO_P", Context.MODE_PRIVATE);

        // A comment held in SharedMediaState.photoPath is put back into the comment field.
        if (SharedMediaState.photoPath != null) {
            commentField.setText(SharedMediaState.photoPath);
        }

        // Restores the first slot. A captureMode of 1313, the marker launchCamera sets, means a
        // camera file whose URI path is used as is; any other value resolves the path through
        // MediaHelper. If anything fails, such as an image that cannot be decoded, the slot flag
        // stays empty.
        if (SharedMediaState.photoUri1 != null) {
            try {
                firstPhotoUri = SharedMediaState.photoUri1;

                if (SharedMediaState.captureMode == 1313) {
                    firstPhotoPath = firstPhotoUri.getPath();
                } else {
                    firstPhotoPath = fileHelper.getPathFromUri(firstPhotoUri);
                }
                firstPhotoView.setImageBitmap(loadScaledBitmap(firstPhotoUri));
                firstPhotoClearView.setVisibility(View.VISIBLE);
                firstPhotoEmpty = false;
            } catch (Exception e) {
                // Do nothing
            }
        }

        // Second slot, restored the same way, with captureCount as its marker.
        if (SharedMediaState.photoUri2 != null) {
            try {
                secondPhotoUri = SharedMediaState.photoUri2;

                if (SharedMediaState.captureCount == 1313) {
                    secondPhotoPath = secondPhotoUri.getPath();
                } else {
                    secondPhotoPath = fileHelper.getPathFromUri(secondPhotoUri);
                }
                secondPhotoView.setImageBitmap(loadScaledBitmap(secondPhotoUri));
                secondPhotoClearView.setVisibility(View.VISIBLE);
                secondPhotoEmpty = false;
            } catch (Exception e) {
                // Do nothing
            }
        }

        // Third slot, restored the same way, with captureIndex as its marker.
        if (SharedMediaState.photoUri3 != null) {
            try {
                thirdPhotoUri = SharedMediaState.photoUri3;

                if (SharedMediaState.captureIndex == 1313) {
                    thirdPhotoPath = thirdPhotoUri.getPath();
                } else {
                    thirdPhotoPath = fileHelper.getPathFromUri(thirdPhotoUri);
                }
                thirdPhotoView.setImageBitmap(loadScaledBitmap(thirdPhotoUri));
                thirdPhotoClearView.setVisibility(View.VISIBLE);
                thirdPhotoEmpty = false;
            } catch (Exception e) {
                // Do nothing
            }
        }

        // Tracking starts at once in GPS mode so that a fix may be ready by the time the user
        // submits. If location is off, a dialog offers the location settings instead.
        if (addressGpsMode) {
            locationHelper = new LocationTracker(this);

            if (locationHelper.locationAvailable)
                locationHelper.startLocationUpdates();
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(locationHelper.context);
                builder.setTitle("Configuration de localisation");
                builder.setMessage("Localisation est d\u00e9sactiv\u00e9e. Voulez vous acc\u00e9der au param\u00e8tres de localisation?");
                builder.setPositiveButton("Param\u00e8tres", new LocationSettingsListener(locationHelper));
                builder.setNegativeButton("Annuler", new NoOpClickListener());
                builder.show();
            }
        }
        photoDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                // Dialog 100, built by onCreateDialog, opens only when at least one slot is still
                // free. With all three holding a photo, a toast is shown instead.
                if (firstPhotoEmpty || secondPhotoEmpty || thirdPhotoEmpty) {
                    showDialog(100);

                } else
                    Toast.makeText(FaitSaillantActivity.this, R.string.toast_publish_select_photo, Toast.LENGTH_SHORT).show();
            }
        });
        // Touching a thumbnail starts a drag of it; the drag listener below empties the slot only
        // when the drag leaves the view and then ends.
        firstPhotoView.setOnTouchListener(new PrimaryPhotoTouchListener());
        firstPhotoView.setOnDragListener(new View.OnDragListener() {
            public boolean draggedOut = false;

            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                // Leaving the view hides it and its clear icon and arms the removal; entering
                // again disarms it. Ending while armed empties the slot and shows the blank view
                // again, then falls through to disarm. Returning true for every event keeps the
                // drag events coming to this listener.
                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DRAG_EXITED:
                        draggedOut = true;
                        view.setVisibility(View.INVISIBLE);
                        firstPhotoClearView.setVisibility(View.INVISIBLE);
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // A drag that ends without leaving the view, or after coming back in,
                        // keeps the photo.
                        if (!draggedOut) break;
                        firstPhotoEmpty = true;
                        firstPhotoUri = null;
                        firstPhotoPath = null;
                        firstPhotoClearView.setVisibility(View.INVISIBLE);
                        firstPhotoView.setImageBitmap(null);
                        view.setVisibility(View.VISIBLE);
                        // falls through
                    case DragEvent.ACTION_DRAG_ENTERED:
                        draggedOut = false;
                        break;
                }
                return true;
            }
        });
        secondPhotoView.setOnTouchListener(new SecondaryPhotoTouchListener());
        // Same removal logic as the first slot, applied to the second slot's fields.
        secondPhotoView.setOnDragListener(new View.OnDragListener() {
            public boolean draggedOut = false;

            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DRAG_EXITED:
                        draggedOut = true;
                        view.setVisibility(View.INVISIBLE);
                        secondPhotoClearView.setVisibility(View.INVISIBLE);
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        if (!draggedOut) break;
                        secondPhotoEmpty = true;
                        secondPhotoUri = null;
                        secondPhotoPath = null;
                        secondPhotoClearView.setVisibility(View.INVISIBLE);
                        secondPhotoView.setImageBitmap(null);
                        view.setVisibility(View.VISIBLE);
                        // falls through
                    case DragEvent.ACTION_DRAG_ENTERED:
                        draggedOut = false;
                        break;
                }
                return true;
            }
        });
        thirdPhotoView.setOnTouchListener(new TertiaryPhotoTouchListener());
        // Same removal logic as the first slot, applied to the third slot's fields.
        thirdPhotoView.setOnDragListener(new View.OnDragListener() {
            public boolean draggedOut = false;

            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DRAG_EXITED:
                        draggedOut = true;
                        view.setVisibility(View.INVISIBLE);
                        thirdPhotoClearView.setVisibility(View.INVISIBLE);
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        if (!draggedOut) break;
                        thirdPhotoEmpty = true;
                        thirdPhotoUri = null;
                        thirdPhotoPath = null;
                        thirdPhotoClearView.setVisibility(View.INVISIBLE);
                        thirdPhotoView.setImageBitmap(null);
                        view.setVisibility(View.VISIBLE);
                        // falls through
                    case DragEvent.ACTION_DRAG_ENTERED:
                        draggedOut = false;
                        break;
                }
                return true;
            }
        });
        // Empties the slot's URI, path, encoded data and thumbnail and hides the icon itself.
        // resetPhotoState runs this through callOnClick.
        firstPhotoClearView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                firstPhotoUri = null;
                firstPhotoPath = null;
                firstPhotoEncoded = null;
                firstPhotoEmpty = true;
                firstPhotoView.setImageBitmap(null);
                firstPhotoClearView.setVisibility(View.INVISIBLE);
            }
        });
        // Same reset as the first clear icon, for the second slot.
        secondPhotoClearView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                secondPhotoUri = null;
                secondPhotoPath = null;
                secondPhotoEncoded = null;
                secondPhotoEmpty = true;
                secondPhotoView.setImageBitmap(null);
                secondPhotoClearView.setVisibility(View.INVISIBLE);
            }
        });
        // Same reset as the first clear icon, for the third slot.
        thirdPhotoClearView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                thirdPhotoUri = null;
                thirdPhotoPath = null;
                thirdPhotoEncoded = null;
                thirdPhotoEmpty = true;
                thirdPhotoView.setImageBitmap(null);
                thirdPhotoClearView.setVisibility(View.INVISIBLE);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // description is what the payload sends as the report text; the record reads the
                // field again separately.
                description = commentField.getText().toString();

                // On Android 10 and later, DeviceInfo.deviceId becomes a labelled ANDROID_ID
                // string before submitForm runs.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String id = "Device ID for (Android 10 +) : " +
                            Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    DeviceInfo.deviceId = id;
                }
                FaitSaillantActivity.this.submitForm();
            }
        });
    }
    // endregion

    // region Reset
    public final void resetPhotoState() {
        // Sets the paths, encoded strings, wilaya and URIs to null, then lets the clear listeners
        // reset flags and thumbnails.
        if (firstPhotoPath != null) {
            firstPhotoPath = null;
        }

        if (FaitSaillantActivity.secondPhotoPath != null) {
            secondPhotoPath = null;
        }

        if (FaitSaillantActivity.thirdPhotoPath != null) {
            thirdPhotoPath = null;
        }
        firstPhotoEncoded = null;
        secondPhotoEncoded = null;
        thirdPhotoEncoded = null;
        wilaya = null;
        firstPhotoUri = null;
        secondPhotoUri = null;
        thirdPhotoUri = null;
        // callOnClick runs each clear listener directly, so the flags return to true even though
        // nothing was tapped.
        firstPhotoClearView.callOnClick();
        secondPhotoClearView.callOnClick();
        thirdPhotoClearView.callOnClick();
        commentField.setText(null);
        // The shared state is cleared too, including the three capture markers. The next onCreate
        // then restores nothing, and the next pick or capture marks captureMode first.
        SharedMediaState.photoPath = null;
        SharedMediaState.photoUri1 = null;
        SharedMediaState.photoUri2 = null;
        SharedMediaState.photoUri3 = null;
        SharedMediaState.captureMode = 0;
        SharedMediaState.captureCount = 0;
        SharedMediaState.captureIndex = 0;
        SharedMediaState.selectedIds.clear();
        SharedMediaState.pendingIds.clear();
    }
    // endregion

    // region Submission
    public final void loadUserData() {
        // Copies the saved identity fields from preferences into the static DeviceInfo fields,
        // where sendRequest reads them.
        DeviceInfo.lastName = preferences.getString("nom");
        DeviceInfo.firstName = preferences.getString("prenom");
        DeviceInfo.phone1 = preferences.getString("telephone1");
        DeviceInfo.phone2 = preferences.getString("telephone2");
        DeviceInfo.email = preferences.getString("email");
        preferences.getString("adressePostale");
    }

    public final Uri getResourceUri() {
        Resources resources = getResources();
        try {
            Uri imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    resources.getResourcePackageName(R.drawable.nophoto) + '/' +
                    resources.getResourceTypeName(R.drawable.nophoto) + '/' +
                    resources.getResourceEntryName(R.drawable.nophoto));

            return imageUri;

        } catch (Resources.NotFoundException e) {
        }

        return null;
    }

    @SuppressLint("MissingPermission")
    public final void pickImageFromGallery()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // Sets the first marker still at 0 to 1, for a gallery pick, so a later onCreate resolves
        // that slot's path through MediaHelper. For example, after one capture set captureMode to
        // 1313, a pick sets captureCount to 1. Request code 1 routes the result in
        // onActivityResult.
        if (SharedMediaState.captureMode == 0) {
            SharedMediaState.captureMode = 1;
        } else if (SharedMediaState.captureCount == 0) {
            SharedMediaState.captureCount = 1;
        } else if (SharedMediaState.captureIndex == 0) {
            SharedMediaState.captureIndex = 1;
        }
        startActivityForResult(intent, 1);
    }

    @SuppressLint("MissingPermission")
    public final void submitForm() {
        // Without network, only the info dialog appears and nothing is sent.
        if (!fileHelper.isNetworkAvailable()) {
            fileHelper.showInfoDialog();
        } else {
            // A comment of only whitespace counts as empty and stops the send before any state
            // changes.
            if (commentField.getText().toString().trim().length() == 0) {
                Toast.makeText(this, R.string.toast_publish_enter_comment, Toast.LENGTH_SHORT).show();
                return;
            }
            loadUserData();
            alertRecord = new AlertRecord();

            // Same device id step as the submit button, so a direct call to submitForm sets it as
            // well.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String id = "Device ID for (Android 10 +) : " +
                        Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                DeviceInfo.deviceId = id;
            }

            // Address mode joins rue, commune and wilaya with spaces; for example rue A, commune B
            // and wilaya C give "A B C". String concatenation turns a missing extra into the text
            // null. gpsMode comes from its extra, with 0 as the default.
            if (!FaitSaillantActivity.addressGpsMode) {

                Intent intent = getIntent();
                wilaya = intent.getStringExtra("wilaya");
                address = intent.getStringExtra("rue") + " " + intent.getStringExtra("commune") + " " + intent.getStringExtra("wilaya");
                gpsMode = intent.getIntExtra("gpsMode", 0);
            } else {

                // If a fix is already held, the button is disabled, updates stop and the
                // coordinates are read. The tracker's latitude and longitude are refreshed from
                // its Location when there is one; otherwise their previous values are sent.
                // String.valueOf makes text of them, so 36.75 becomes "36.75".
                if (locationHelper.hasLocation()) {
                    submitButton.setEnabled(false);
                    gpsMode = 1;
                    locationHelper.stopLocationUpdates();
                    LocationTracker tracker = locationHelper;
                    Location location = tracker.location;
                    if (location != null) {
                        tracker.latitude = location.getLatitude();
                    }
                    double latitude = tracker.latitude;
                    location = tracker.location;
                    if (location != null) {
                        tracker.longitude = location.getLongitude();
                    }
                    double longitude = tracker.longitude;
                    this.latitude = String.valueOf(latitude);
                    this.longitude = String.valueOf(longitude);
                } else {
                    // With no fix yet, LocationWaitTask polls for up to a minute and calls
                    // sendRequest itself, so this path returns without sending.
                    new LocationWaitTask().execute();
                    return;
                }
            }
            sendRequest();
        }
    }

    public final void sendRequest() {
        // Builds the history record and the payload from DeviceInfo, the form fields and the photo
        // paths, then hands the payload to StoreResourceTask, whose reply comes back through
        // onResult.
        loadUserData();
        alertRecord = new AlertRecord();
        alertRecord.deviceBrand = DeviceInfo.deviceId;
        alertRecord.lastName = DeviceInfo.lastName;
        alertRecord.firstName = DeviceInfo.firstName;
        alertRecord.phone = DeviceInfo.phone1;
        alertRecord.email = DeviceInfo.email;
        // Model, OS version and device id go into the record and the payload masked as three
        // asterisks.
        alertRecord.deviceModel = "***";
        alertRecord.osVersion = "***";
        alertRecord.deviceId = "***";
        alertRecord.attachmentType = "jpg";
        alertRecord.appVersion = formVersion;
        // The first path is copied even when null; the second and third are copied only when set.
        alertRecord.attachment1 = firstPhotoPath;

        if (secondPhotoPath != null) {
            alertRecord.attachment2 = secondPhotoPath;
        }

        if (thirdPhotoPath != null) {
            alertRecord.attachment3 = thirdPhotoPath;
        }
        alertRecord.type = "title_activity_FaitSaillantActivity";
        alertRecord.description = this.commentField.getText().toString();
        getPackageName();
        // Date and time come from two separate currentDateTime calls, taking elements 0 and 1.
        alertRecord.date = MediaHelper.currentDateTime().get(0);
        alertRecord.time = MediaHelper.currentDateTime().get(1);

        // Address mode fills the postal address and address fields; GPS mode fills the coordinates
        // instead.
        if (!addressGpsMode) {
            alertRecord.postalAddress = this.wilaya;
            alertRecord.address = this.address;
        } else {
            alertRecord.latitude = this.latitude;
            alertRecord.longitude = this.longitude;
        }
        // gpsMode is kept in the record's sdkVersion field.
        alertRecord.sdkVersion = this.gpsMode;

        // Encodes each photo that has a path, then shifts encodings forward when the first slot is
        // empty. With photos in slots two and three only, they end up first and third with second
        // null. With slot three only, it moves to second, and the first is filled below. An
        // exception stops this step and keeps what was done so far.
        try {
            if (secondPhotoPath != null) {
                secondPhotoEncoded = MediaHelper.encodeResizedImage(secondPhotoPath);
            }
            if (thirdPhotoPath != null) {
                thirdPhotoEncoded = MediaHelper.encodeResizedImage(thirdPhotoPath);
            }
            if (firstPhotoPath != null) {
                firstPhotoEncoded = MediaHelper.encodeResizedImage(firstPhotoPath);
            } else {
                if (secondPhotoPath != null) {
                    firstPhotoEncoded = secondPhotoEncoded;
                    secondPhotoEncoded = null;
                }

                if (secondPhotoPath == null && thirdPhotoPath != null) {
                    secondPhotoEncoded = thirdPhotoEncoded;
                    thirdPhotoEncoded = null;
                }
            }
        } catch (Exception e) {
        }
        try {
            // With no first encoding, the nophoto drawable is encoded in its place; a failure
            // leaves it null.
            if (firstPhotoEncoded == null) {
                Uri noPhotoUri = getResourceUri();
                String noPhotoPath = fileHelper.getPathFromUri(noPhotoUri);
                firstPhotoEncoded = MediaHelper.encodeResizedImage(noPhotoPath);
            }
        } catch (Exception e) {
        }

        DeviceInfo.refresh(this);

        // Both phones go in as one string joined by " / ", so A and B become "A / B"; attachment
        // type is jpg.
        submission = new AlertPayload(firstPhotoEncoded, secondPhotoEncoded, thirdPhotoEncoded, DeviceInfo.lastName, DeviceInfo.firstName, DeviceInfo.phone1 + " / " + DeviceInfo.phone2, DeviceInfo.email,
                description, wilaya, address, latitude, longitude, DeviceInfo.deviceId, alertRecord.deviceModel, alertRecord.osVersion, alertRecord.deviceId, gpsMode, formVersion, "jpg");

        StoreResourceTask task = new StoreResourceTask(this);
        // The task reports through callback, which is this activity's onResult.
        task.callback = this;
        task.execute(submission);
    }
    // endregion

    // region State Management
    public final void saveToHistory() {
        // A failed send has no server id, so the negative of View.generateViewId gives a local one
        // that no server id can equal, and the flag resets. alertRecord is cleared afterwards so
        // one record is saved once.
        if (failed) {
            alertRecord.status = "FAILED";
            alertRecord.id = -View.generateViewId();
            failed = false;
        } else {
            alertRecord.status = defaultStatus;
        }
        HistoryStore.saveHistory(alertRecord);
        alertRecord = null;
    }
    // endregion

    // region Location Tracking
    public final class LocationWaitTask extends AsyncTask<Boolean, Void, Boolean> {
        /**
         * Created and shown in onPreExecute and dismissed in onPostExecute; AsyncTask runs both on
         * the main thread.
         */
        public ProgressDialog progressDialog;

        @Override
        public final Boolean doInBackground(Boolean... args) {
            // Checks every 100 ms for up to 60000 ms, which is 600 checks, and returns whether
            // locationHelper gained a fix. An exception during a check, such as an interrupted
            // sleep, is ignored and the loop goes on.
            long remainingWaitTime = 60000;
            long checkInterval = 100;
            boolean locationAcquired = false;

            while (remainingWaitTime > 0) {
                remainingWaitTime -= checkInterval;
                try {
                    Thread.sleep(checkInterval);

                    if (locationHelper.hasLocation()) {
                        locationAcquired = true;
                        break;
                    }
                } catch (Exception e) {
                }
            }
            return locationAcquired;
        }

        @Override
        public final void onPostExecute(Boolean locationWaitResult) {
            super.onPostExecute(locationWaitResult);
            // Dismissed first so the dialog closes on both outcomes.
            this.progressDialog.dismiss();

            // On timeout a dialog offers a retry through FaitSaillantRetryListener or the
            // LocalizationOpenListener action. The button is enabled again and nothing is sent.
            if (!locationWaitResult) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FaitSaillantActivity.this);
                builder.setMessage(R.string.alert_location_not_available);
                builder.setPositiveButton(R.string.alert_regain, new FaitSaillantRetryListener(FaitSaillantActivity.this));
                builder.setNegativeButton(R.string.model_no_button, new LocalizationOpenListener(FaitSaillantActivity.this));
                builder.show();
                submitButton.setEnabled(true);
                return;
            }
            // Same coordinate read as the ready-fix branch of submitForm, followed by the send.
            FaitSaillantActivity.this.gpsMode = 1;
            FaitSaillantActivity.this.locationHelper.stopLocationUpdates();
            LocationTracker tracker = locationHelper;
            Location location = tracker.location;
            if (location != null) {
                tracker.latitude = location.getLatitude();
            }
            double latitude = tracker.latitude;
            location = tracker.location;
            if (location != null) {
                tracker.longitude = location.getLongitude();
            }
            double longitude = tracker.longitude;
            FaitSaillantActivity.this.latitude = String.valueOf(latitude);
            FaitSaillantActivity.this.longitude = String.valueOf(longitude);
            FaitSaillantActivity.this.sendRequest();
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FaitSaillantActivity.this);
            progressDialog.setMessage(FaitSaillantActivity.this.getString(R.string.progress_acquire_location));
            // Not cancelable, so the wait ends only with a fix or the timeout.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    // endregion

    // region Photo Viewing & Editing

    public final Bitmap loadScaledBitmap(Uri imageUri) throws IOException {
        // The thumbnail is always 150 by 100 pixels, so aspect ratio is not kept. Throws
        // FileNotFoundException when the URI cannot be opened or holds no image.
        InputStream inputStream;
        inputStream = getContentResolver().openInputStream(imageUri);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        // Closed before the null check so the stream is released even when no image decodes.
        inputStream.close();
        if (bitmap == null) {
            throw new FileNotFoundException("no image in " + imageUri);
        }
        return Bitmap.createScaledBitmap(bitmap, 150, 100, true);
    }

    /**
     * Loads a thumbnail only into the first slot whose flag is empty, which is the slot
     * onActivityResult has just filled, and marks it full. An IOException leaves the slot empty;
     * with all three full it does nothing.
     */
    public final void refreshPhotoViews() {
        try {

            if (firstPhotoEmpty) {
                firstPhotoView.setImageBitmap(loadScaledBitmap(firstPhotoUri));
                firstPhotoClearView.setVisibility(View.VISIBLE);
                firstPhotoEmpty = false;
                return;
            }

            if (secondPhotoEmpty) {
                secondPhotoView.setImageBitmap(loadScaledBitmap(secondPhotoUri));
                secondPhotoClearView.setVisibility(View.VISIBLE);
                secondPhotoEmpty = false;
                return;
            }

            if (thirdPhotoEmpty) {
                thirdPhotoView.setImageBitmap(loadScaledBitmap(thirdPhotoUri));
                thirdPhotoClearView.setVisibility(View.VISIBLE);
                thirdPhotoEmpty = false;
                return;
            }
        } catch (IOException e) {
        }
    }
    // endregion

    // region Camera & Midia

    @SuppressLint("MissingPermission")
    public final void launchCamera()
    {
        // Creates the output file and wraps it in a URI the camera app can write to. Before
        // Android 7 that is a plain file URI; from Android 7 on it is a FileProvider URI under
        // this app's authority, since file URIs passed to other apps are rejected there. Any
        // exception means no launch.
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            cameraFile = fileHelper.createImageFile();

            if (cameraFile != null) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    cameraOutputUri = Uri.fromFile(cameraFile);
                } else {
                    cameraOutputUri = FileProvider.getUriForFile(this, "ixvelor.algeriepolice.dz.provider", cameraFile);
                }
                intent.putExtra("output", cameraOutputUri);

                // Sets the first marker still at 0 to 1313, so a later onCreate takes that slot's
                // path straight from its URI. Request code 1313 routes the result.
                if (SharedMediaState.captureMode == 0) {
                    SharedMediaState.captureMode = 1313;
                } else if (SharedMediaState.captureCount == 0) {
                    SharedMediaState.captureCount = 1313;
                } else if (SharedMediaState.captureIndex == 0) {
                    SharedMediaState.captureIndex = 1313;
                }
                startActivityForResult(intent, 1313);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);

        // Cancelled or failed captures and picks change nothing.
        if (response == RESULT_OK) {
            Uri photoUri;

            // Camera result: the captured file goes to the first empty slot. The three conditions
            // read flags that refreshPhotoViews has not yet changed, so at most one slot is
            // chosen.
            if (request == 1313) {
                if (firstPhotoEmpty) {
                    firstPhotoPath = cameraFile.getAbsolutePath();
                    firstPhotoUri = cameraOutputUri;
                }

                if (secondPhotoEmpty && !firstPhotoEmpty) {
                    secondPhotoPath = cameraFile.getAbsolutePath();
                    secondPhotoUri = cameraOutputUri;
                }

                if (!secondPhotoEmpty && !firstPhotoEmpty && thirdPhotoEmpty) {
                    thirdPhotoPath = cameraFile.getAbsolutePath();
                    thirdPhotoUri = cameraOutputUri;
                }
                refreshPhotoViews();
            }

            // Gallery result: the URI is kept as picked, and the path points to a temporary copy
            // made by MediaHelper. A failed copy leaves the path as it was, but refreshPhotoViews
            // still shows the image from the URI.
            if (request == 1) {
                photoUri = data.getData();

                if (firstPhotoEmpty) {
                    firstPhotoUri = photoUri;
                    try {
                        firstPhotoPath = fileHelper.copyToTempFile(fileHelper.getPathFromUri(photoUri));
                    } catch (IOException e) {
                    }
                    try {
                        fileHelper.createImageFile();
                    } catch (IOException e) {
                    }
                }

                if (secondPhotoEmpty && !firstPhotoEmpty) {
                    secondPhotoUri = photoUri;

                    try {
                        secondPhotoPath = fileHelper.copyToTempFile(fileHelper.copyToTempFile(fileHelper.getPathFromUri(photoUri)));
                    } catch (IOException e) {
                    }
                }

                if (!secondPhotoEmpty && !firstPhotoEmpty && thirdPhotoEmpty) {
                    thirdPhotoUri = photoUri;
                    try {
                        thirdPhotoPath = fileHelper.copyToTempFile(fileHelper.getPathFromUri(photoUri));
                    } catch (IOException e) {
                    }
                }
                refreshPhotoViews();
            }
        }
    }
    // endregion

    // region Navigation
    @Override
    public final void onBackPressed() {
        // Stops and destroys the tracker when there is one, clears all form and shared state, and
        // opens MainActivity.
        super.onBackPressed();

        if (locationHelper != null) {
            locationHelper.stopLocationUpdates();
            locationHelper.onDestroy();
        }
        resetPhotoState();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        finish();
    }
    // endregion

    // region Permissions Management

    public final void openCameraWithPermission() {
        // From Android 13 the camera launches without a storage check. Before that,
        // WRITE_EXTERNAL_STORAGE must be granted: after a refusal a toast shows when a rationale
        // is due, and otherwise a request goes out with code 7.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            launchCamera();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, R.string.permission_capture, Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                }
            } else
                launchCamera();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int request, String[] permissions, int[] grantResults) {
        // Request code 1 retries submitForm, 3 the camera path, 6 the gallery picker and 7 the
        // camera launch. An empty grantResults, as on a cancelled request, counts as denial.
        switch (request) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    submitForm();
                    return;
                } else {
                    Toast.makeText(this, R.string.permission_location, Toast.LENGTH_LONG).show();
                    return;
                }
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraWithPermission();
                    return;
                } else {
                    Toast.makeText(this, R.string.permission_camera, Toast.LENGTH_LONG).show();
                    return;
                }
            case 6:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery();
                    return;
                } else {
                    Toast.makeText(this, R.string.permission_file_picker, Toast.LENGTH_LONG).show();
                    return;
                }
            case 7:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                    return;
                } else {
                    Toast.makeText(this, R.string.permission_capture, Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                return;
        }
    }
    // endregion

    // region On Create Dialog

    @Override
    public final Dialog onCreateDialog(int id) {
        // Builds the photo source dialog for any id, with the gallery on the positive button and
        // the camera on the negative one. It is not cancelable, so the user must pick one of the
        // two.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.toast_select_photo_mode).setCancelable(false).setPositiveButton(R.string.toast_select_photo_gallery, new DialogInterface.OnClickListener() {

            @Override
            @TargetApi(19)
            public void onClick(DialogInterface dialog, int id) {
                // From Android 13 the picker opens directly. Earlier versions need
                // READ_EXTERNAL_STORAGE, requested with code 6, and a grant reopens the picker.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    pickImageFromGallery();
                else {
                    if (ContextCompat.checkSelfPermission(FaitSaillantActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(FaitSaillantActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Toast.makeText(FaitSaillantActivity.this, R.string.permission_file_picker, Toast.LENGTH_SHORT).show();
                        } else {
                            ActivityCompat.requestPermissions(FaitSaillantActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 6);
                        }
                    } else
                        pickImageFromGallery();
                }
            }
        }).setNegativeButton(R.string.toast_select_photo_capture, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Without CAMERA, a toast ends the flow when a rationale is due; otherwise a
                // request goes out with code 3, and a grant leads to openCameraWithPermission.
                if (ContextCompat.checkSelfPermission(FaitSaillantActivity.this.getApplicationContext(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(FaitSaillantActivity.this, Manifest.permission.CAMERA)) {
                        Toast.makeText(FaitSaillantActivity.this, "Vous avez d\u00e8ja refusez l'acc\u00e8s \u00e0 la Cam\u00e9ra", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ActivityCompat.requestPermissions(FaitSaillantActivity.this, new String[]{Manifest.permission.CAMERA}, 3);
                } else if (ContextCompat.checkSelfPermission(FaitSaillantActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(FaitSaillantActivity.this, Manifest.permission.CAMERA)) {
                        Toast.makeText(FaitSaillantActivity.this, R.string.permission_camera, Toast.LENGTH_SHORT).show();
                    } else {
                        ActivityCompat.requestPermissions(FaitSaillantActivity.this, new String[]{Manifest.permission.CAMERA}, 3);
                    }
                } else {
                    FaitSaillantActivity.this.openCameraWithPermission();
                }
            }
        });

        return builder.create();
    }
    // endregion
}
