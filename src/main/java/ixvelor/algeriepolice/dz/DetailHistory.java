/*
 * Shows one stored alert and lets the user resend it when its status is FAILED. onStart fills the
 * screen from the JSON in the History intent extra, or, once a send has begun, reloads it from
 * HistoryStore by editingEntry's id. The resend button calls uploadRecord, which encodes the
 * attachments, builds an AlertPayload and runs a StoreResourceTask with this activity as its
 * callback. onResult treats a numeric reply as the record's new id: it moves the stored entry to
 * that id and redraws the status through refreshStatus. Any other reply offers a retry dialog. The
 * History_ALLO_P preferences are shared with HistoryActivity through the static
 * HistoryStore.prefs.
 */
package ixvelor.algeriepolice.dz;

import app.main.AlertPayload;
import app.main.AlertRecord;
import app.main.DetailHistoryRefreshListener;
import app.main.DetailHistoryRetryListener;
import app.main.HistoryStore;
import app.main.MediaHelper;
import app.main.ReleasePlayerListener;
import app.main.ResultCallback;
import app.main.StoreResourceTask;

import device.DeviceInfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import base.BaseActivity;

import json.JsonHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DetailHistory extends BaseActivity implements ResultCallback {

    public ImageView fileImage1, fileImage2, fileImage3, imageAlert, posChercheImage;
    public TextView attachmentTextId1, attachmentTextId2, attachmentTextId3, alertTypeTextId,
            etatAlertTextId1, etatAlertTextId2, localisationTextId, posChercheTextId, descriptionTextId;
    public LinearLayout attachmentLayoutId1, attachmentLayoutId2, attachmentLayoutId3;

    /**
     * newAlert is the record on screen. editingEntry stays null until uploadRecord points it at
     * the same object, and onStart uses that null test to choose between the intent extra and
     * HistoryStore.
     */
    public AlertRecord newAlert, editingEntry;
    public Button btAuthoriseId;
    public MediaHelper smpMedia;
    public SharedPreferences smpHistory;
    /**
     * Status written by refreshStatus after a successful send. It is fixed to NEW in the
     * constructor, and statusText shows NEW as transferred because it falls to the default case.
     */
    public final String defaultStatus;
    /**
     * When true, the next refreshStatus marks the entry FAILED instead of defaultStatus, then
     * clears the flag so the refresh after it uses defaultStatus again.
     */
    public boolean retryPending = false;

    public DetailHistory() {
        defaultStatus = "NEW";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, starts HistoryActivity so the list is rebuilt from
        // preferences and includes any status saved here.
        startActivity(new Intent(this, HistoryActivity.class));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_history);
        getSupportActionBar().setTitle(R.string.menu_item3);

        //--- Déclarer les preferences et attachés tous les composants graphiques ---
        smpHistory = getSharedPreferences("History_ALLO_P", Context.MODE_PRIVATE);
        alertTypeTextId = findViewById(R.id.alertTypeTextId);
        etatAlertTextId1 = findViewById(R.id.alertDateTextId);
        etatAlertTextId2 = findViewById(R.id.alertTimeTextId);
        localisationTextId = findViewById(R.id.localisationTextId);
        posChercheTextId = findViewById(R.id.poschercheTextId);
        descriptionTextId = findViewById(R.id.descriptionTextId);
        fileImage1 = findViewById(R.id.fileImage1);  // Photo 1
        fileImage2 = findViewById(R.id.fileImage2);  // Photo 2
        fileImage3 = findViewById(R.id.fileImage3);  // Photo 3
        imageAlert = findViewById(R.id.imageAlert);  // Etat Alerte
        posChercheImage = findViewById(R.id.posChercheImage);  // Point Geo
        attachmentTextId1 = findViewById(R.id.attachmentTextId1); //Nom Photo 1
        attachmentTextId2 = findViewById(R.id.attachmentTextId2);//Nom Photo 2
        attachmentTextId3 = findViewById(R.id.attachmentTextId3);//Nom Photo 3
        attachmentLayoutId1 = findViewById(R.id.attachmentLayoutId1);
        attachmentLayoutId2 = findViewById(R.id.attachmentLayoutId2);
        attachmentLayoutId3 = findViewById(R.id.attachmentLayoutId3);
        btAuthoriseId = findViewById(R.id.btAuthoriseId);

        attachmentLayoutId1.setVisibility(View.GONE); // Cacher layout pour Nom Photo 1
        attachmentLayoutId2.setVisibility(View.GONE); // Cacher layout pour Nom Photo 2
        attachmentLayoutId3.setVisibility(View.GONE); // Cacher layout pour Nom Photo 3
        btAuthoriseId.setVisibility(View.GONE);//Cacher Le bouton si le send était OK

        smpMedia = new MediaHelper(this);
        // HistoryStore reads and writes through this static field, so it must be set before
        // onStart or onResult call loadHistory or saveHistory.
        HistoryStore.prefs = smpHistory;

        // Each attachment row opens its own path. The rows stay hidden unless onStart finds a
        // non-empty path for them, so a click always comes with a path to open.
        attachmentLayoutId1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Attachement 1
                openAttachment(DetailHistory.this, newAlert.attachment1);
            }
        });
        attachmentLayoutId2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Attachement2
                openAttachment(DetailHistory.this, newAlert.attachment2);
            }
        });
        attachmentLayoutId3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Attachement3
                openAttachment(DetailHistory.this, newAlert.attachment3);
            }
        });
        posChercheImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String laltitude = newAlert.latitude;
                String longitude = newAlert.longitude;

                // The geo URI searches the stored latitude,longitude pair, with the label in
                // parentheses; for 36.7 and 3.05 the query becomes 36.7,3.05(ICI).
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + laltitude + "," + longitude + "(ICI)");
                Intent mInetent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mInetent.setPackage("com.google.android.apps.maps");

                // A failure to start the maps app, such as the app not being installed, is
                // swallowed and nothing is shown.
                try {
                    startActivity(mInetent);
                } catch (Exception ex) {
                }
            }
        });//end of posChercheImage.setOnClickListener

        btAuthoriseId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both catch branches show the same send-error toast; failures while encoding the
                // attachments end up here.
                try {
                    uploadRecord();
                } catch (FileNotFoundException e) {
                    Toast.makeText(DetailHistory.this, R.string.title_send_error, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(DetailHistory.this, R.string.title_send_error, Toast.LENGTH_SHORT).show();
                }
            }
        });//end of btAuthoriseId.setOnClickListener
    }

    // Opens an attachment through the FileProvider, as audio for the sound of an mp3 record,
    // otherwise as image
    public static void openAttachment(DetailHistory history, String path) {
        // Called from the row listeners after onStart has loaded newAlert, since the mime choice
        // reads newAlert.attachmentType and attachment1.
        File file = new File(path);
        // The authority must match a FileProvider declared for the app, otherwise getUriForFile
        // throws IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(history, "ixvelor.algeriepolice.dz.provider", file);
        // Only the first attachment of an "mp3" record is the sound; the other two are photos.
        String mime = history.newAlert.attachmentType.equals("mp3") && path.equals(history.newAlert.attachment1) ? "audio/*" : "image/*";
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.setDataAndType(contentUri, mime);
        // These flags give the receiving viewer temporary access to the content URI, since the
        // file is shared by URI and not by path.
        openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        history.startActivity(openIntent);
    }

    /**
     * Needs newAlert loaded by onStart. With no network it only shows the info dialog. Below
     * Android 10 without storage permission it only shows a rationale or requests the permission,
     * so the user must press the button again after granting it.
     */
    @SuppressLint("MissingPermission")
    public void uploadRecord() throws  IOException {

        // From Android 10 DeviceInfo.deviceId is ANDROID_ID with a label prefix, and the
        // attachments are read without storage permission.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            DeviceInfo.deviceId = "Device ID for (Android 10 +) : " + Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        }

        if (smpMedia.isNetworkAvailable()) {

            // Below Android 10 attachments are read only with storage permission. Otherwise a
            // rationale toast is shown, or the permission is requested with request code 7.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                // Sharing one object lets onResult and refreshStatus update the record on screen,
                // and makes later onStart calls reload it from HistoryStore.
                editingEntry = newAlert;

                String pFileImage1 = "";
                String pFileImage2 = "";
                String pFileImage3 = "";

                // An mp3 record sends its first attachment as the encoded file, unchanged. Photos
                // are resized before encoding, and an empty path stays an empty string in the
                // payload.
                if (newAlert.attachmentType.equals("mp3")) {
                    pFileImage1 = smpMedia.readFileEncoded(newAlert.attachment1);
                } else if (!newAlert.attachment1.equals("")) {
                    pFileImage1 = smpMedia.encodeResizedImage(newAlert.attachment1);
                }
                if (!newAlert.attachment2.equals("")) {
                    pFileImage2 = smpMedia.encodeResizedImage(newAlert.attachment2);
                }
                if (!newAlert.attachment3.equals("")) {
                    pFileImage3 = smpMedia.encodeResizedImage(newAlert.attachment3);
                }

                AlertPayload alertUpload = new AlertPayload(pFileImage1, pFileImage2, pFileImage3, newAlert.lastName, newAlert.firstName, (newAlert.phone + " / " + newAlert.phone), newAlert.email,
                        newAlert.description, newAlert.postalAddress, newAlert.address, newAlert.latitude,
                        newAlert.longitude, newAlert.deviceBrand, newAlert.deviceModel, newAlert.osVersion, newAlert.deviceId,
                        newAlert.sdkVersion, newAlert.appVersion, newAlert.attachmentType);

                // This activity is registered as the task's ResultCallback, whose onResult below
                // handles the reply.
                StoreResourceTask task = new StoreResourceTask(this);
                task.callback = this;
                task.execute(alertUpload);

            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.acc_reason_file, Toast.LENGTH_SHORT).show();
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);

            }
        } else {

            smpMedia.showInfoDialog();

        }

    }// end Upload Record method

    /**
     * A result that parses as a long is taken as the id the server gave the alert. Anything else,
     * such as an error text, opens a dialog whose buttons are handled by
     * DetailHistoryRetryListener and DetailHistoryRefreshListener.
     */
    @Override
    public void onResult(String result) {
        boolean isNumber = true;

        try {
            Long.parseLong(result);
        } catch (NumberFormatException e) {
            isNumber = false;
        }

        if (!isNumber) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.alert_transfred_title);
            builder.setMessage(R.string.alert_notsend_msg);
            builder.setPositiveButton(R.string.alert_ok_retry, new DetailHistoryRetryListener(this));
            builder.setNegativeButton(R.string.no_thanks, new DetailHistoryRefreshListener(this));
            builder.show();

        } else {

            // Read before the id changes: editingEntry and newAlert are the same object, so after
            // the next line jId is the only copy of the old id whose History key is removed below.
            int jId = editingEntry.id;
            newAlert.id = Integer.parseInt(result);
            refreshStatus();

            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.toast_layout,
                    (ViewGroup) findViewById(R.id.toast_layout_root));

            // set a message
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(R.string.alert_transfred_msg);

            // Toast...
            Toast toast = new Toast(getApplicationContext());
            // Centred vertically, then moved 350 pixels down by the y offset.
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 350);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            toast.show();

            MediaPlayer mp = MediaPlayer.create(DetailHistory.this, R.raw.surprise);
            mp.setOnCompletionListener(new ReleasePlayerListener());
            mp.start();

            // Removes the entry stored under the old key, for example History7 when the server
            // returned 42. refreshStatus then hands the record, now carrying id 42, to
            // HistoryStore.saveHistory.
            SharedPreferences.Editor editor = HistoryStore.prefs.edit();
            editor.remove("History" + Integer.toString(jId));
            editor.commit();
            editingEntry.id = Integer.parseInt(result);
            refreshStatus();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        Intent i = getIntent();

        //--- Utilisation d'un helper JSON pour charger l'objet JSON ---
        JsonHelper mapper = new JsonHelper();

        // On first start the record comes as JSON from the list screen. After a send, editingEntry
        // is set and the record is reloaded by id, so the status saved by refreshStatus is shown.
        if (editingEntry == null) {//Get JSON responce
            String extraJsonResponce = i.getStringExtra("History");
            newAlert = mapper.fromJson(extraJsonResponce);
        } else {
            Log.i("showDetailFromExtra", String.valueOf(editingEntry.id));
            newAlert = HistoryStore.loadHistory(editingEntry.id);
        }


        // newAlert.type must be the name of a string resource in this package; an unknown name
        // gives id 0, and getString then throws.
        alertTypeTextId.setText(getString(getResources().getIdentifier(newAlert.type, "string", getPackageName())));
        etatAlertTextId1.setText(newAlert.date);
        etatAlertTextId2.setText(newAlert.time);
        localisationTextId.setText(statusText(newAlert.status));

        imageAlert.setImageBitmap(statusImage(newAlert.status));

        // The map icon is hidden for records without coordinates; only latitude is tested.
        if (newAlert.latitude.equals("")) {
            posChercheImage.setVisibility(View.GONE);
        }

        // Only FAILED records show the resend button, which onCreate hides at first.
        if (newAlert.status.equals("FAILED")) {
            btAuthoriseId.setVisibility(View.VISIBLE); //Affich bouton authorisation
        }

        if (newAlert.description.equals("")) {
            descriptionTextId.setText("/");
        } else {
            descriptionTextId.setText(newAlert.description);
        }

        if (newAlert.address.equals("")) {
            posChercheTextId.setText("/");
        } else {
            posChercheTextId.setText(newAlert.address);
        }

        if (!newAlert.attachment1.equals("")) {//Mettri Déscription "Attachment1" si non null

            attachmentLayoutId1.setVisibility(View.VISIBLE); // Afficher layout pour Photo 1
            File afile1 = new File(newAlert.attachment1);
            String cFichierformated1 = afile1.getName();

            attachmentTextId1.setText(cFichierformated1);
            // An mp3 first attachment is not an image, so a fixed 140 by 140 icon is shown instead
            // of a thumbnail.
            if (newAlert.attachmentType.equals("mp3")) {
                // Create scaled versions of the bitmap
                Bitmap fileImage1Bm = BitmapFactory.decodeResource(getResources(), R.drawable.defilecast);
                fileImage1.setImageBitmap(Bitmap.createScaledBitmap(fileImage1Bm, 140, 140, true));
            } else {
                // Create a bitmap from the file path
                fileImage1.setImageBitmap(loadThumbnail(newAlert.attachment1));
            }
        }

        if (!newAlert.attachment2.equals("")) {//Mettri Déscription "Attachment2" si non null
            attachmentLayoutId2.setVisibility(View.VISIBLE); // Afficher layout pour Photo 2
            File afile2 = new File(newAlert.attachment2);
            String cFichierformated2 = afile2.getName();
            attachmentTextId2.setText(cFichierformated2);
            fileImage2.setImageBitmap(loadThumbnail(newAlert.attachment2));
        }

        if (!newAlert.attachment3.equals("")) {//Mettri Déscription diagnostic "Attachment3" si non null
            attachmentLayoutId3.setVisibility(View.VISIBLE); // Afficher layout pour Photo 3
            File afile3 = new File(newAlert.attachment3);
            String cFichierformated3 = afile3.getName();
            attachmentTextId3.setText(cFichierformated3);
            fileImage3.setImageBitmap(loadThumbnail(newAlert.attachment3));

        }

    }

    /**
     * DEL and REJ show the deleted text, FAILED shows the failed text, and every other value,
     * including NEW, shows the transferred text.
     */
    public String statusText(String status) {
        switch (status) {
            case "DEL":
            case "REJ":
                return getString(R.string.status_del);
            case "FAILED":
                return getString(R.string.status_failed);
            default:
                return getString(R.string.status_transfered);
        }
    }

    /**
     * Same three-way mapping as statusText, giving the badge drawn next to the status.
     */
    public Bitmap statusImage(String status) {
        switch (status) {
            case "DEL":
            case "REJ":
                return BitmapFactory.decodeResource(getResources(), R.drawable.toast_badge);
            case "FAILED":
                return BitmapFactory.decodeResource(getResources(), R.drawable.btfailed);
            default:
                return BitmapFactory.decodeResource(getResources(), R.drawable.btjustofftrash);
        }
    }

    //Static method to decode images
    public static Bitmap loadThumbnail(@NonNull String path) {
        // Returns null when the file is missing, which leaves the ImageView empty. An existing
        // file is decoded at full size, then scaled to 100 by 100 without keeping its aspect
        // ratio.
        File thumbFile = new File(path);
        if (thumbFile.exists()) {
            return Bitmap.createScaledBitmap(BitmapFactory.decodeFile(thumbFile.getAbsolutePath()), 100, 100, true);
        }
        return null;
    }

    /**
     * Sets the status from retryPending, stamps the current date and time from MediaHelper,
     * redraws the status views and saves editingEntry. editingEntry must already be set, as it is
     * after uploadRecord.
     */
    public void refreshStatus() {
        if (retryPending) {
            editingEntry.status = "FAILED";
            retryPending = false;
        } else {
            editingEntry.status = defaultStatus;
            // A successful send hides the resend button, which is shown only for FAILED records.
            btAuthoriseId.setVisibility(View.GONE);
        }
        editingEntry.date = smpMedia.currentDateTime().get(0);
        editingEntry.time = smpMedia.currentDateTime().get(1);
        localisationTextId.setText(statusText(editingEntry.status));
        imageAlert.setImageBitmap(statusImage(editingEntry.status));
        etatAlertTextId1.setText(editingEntry.date);
        etatAlertTextId2.setText(editingEntry.time);
        HistoryStore.saveHistory(editingEntry);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        newAlert = null;
        editingEntry = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}//End Class
