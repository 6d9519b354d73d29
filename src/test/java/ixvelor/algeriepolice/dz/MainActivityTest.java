/*
 * Runs MainActivity in Robolectric against the test server from AppTest. Most tests drive the
 * alert flow: tapping the alert button, simulating a GPS fix, handing JPEG bytes to the activity's
 * picture callback, then reading back what the server received and what HistoryStore kept. The
 * other tests cover the no-network dialog, the emergency call, the Arabic restart, the menu, help,
 * privacy, share and exit. setUp seeds the citizen's details in the encrypted preferences and
 * registers a back and a front camera before any activity is built.
 */
package ixvelor.algeriepolice.dz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;

import app.main.AlertRecord;
import app.main.HistoryStore;
import app.main.PreferencesStore;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

public class MainActivityTest extends AppTest {
    public Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE);
        // These keys feed the alert's details: the send and the history record are checked for
        // "Benali" and "0550123456".
        PreferencesStore store = new PreferencesStore(app);
        store.putString("nom", "Benali");
        store.putString("prenom", "Amine");
        store.putString("telephone1", "0550123456");
        // With sensor orientation 90 and display rotation 0, CameraPreview.displayOrientation
        // gives (90 - 0 + 360) % 360 = 90 for the back camera and (360 - 90) % 360 = 270 for the
        // front one.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /**
     * A 640x480 solid-colour JPEG; MediaHelper.encodeResizedImage would scale it by 500/640 to
     * 500x375.
     */
    public static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Taps the alert button, gives a location fix, and hands a photo to each camera shot. */
    public MainActivity alertUntilSend() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        alertUntilCamera(activity, 36.75);
        // Two shots fill attachment1 and attachment2 of the send.
        activity.pictureCallback.onPictureTaken(jpeg(), activity.camera);
        activity.pictureCallback.onPictureTaken(jpeg(), activity.camera);
        return activity;
    }

    /** Taps the alert button and gives a location fix at this latitude, until the camera is open. */
    public void alertUntilCamera(MainActivity activity, double latitude) throws Exception {
        activity.alertButton.performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(3.05);
        // simulateLocation delivers the fix to the location listeners; until then waits, polling
        // the main looper every 10 ms for up to 1000 rounds, until the activity has opened its
        // camera.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        until(() -> activity.camera != null);
    }

    @Test
    public void alertAfterTheGpsReportTakesANewFixAndSendsOnlyThePhotoItSaved() throws Exception {
        MainActivity activity = alertUntilSend();
        // The server's first id is 1, so the record under id 1 shows the send has been answered
        // and stored.
        until(() -> HistoryStore.loadHistory(1) != null);
        activity.gpsButton.performClick();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(FaitSaillantActivity.class.getName(), started(activity));
        alertUntilCamera(activity, 36.8);
        // The first shot comes as the host's empty JPEG, which can't be saved.
        activity.pictureCallback.onPictureTaken(new byte[0], activity.camera);
        activity.pictureCallback.onPictureTaken(jpeg(), activity.camera);
        // Only one good shot is given, yet the send goes out, which shows a failed capture does
        // not block it.
        until(() -> server.alerts().size() == 2);
        assertTrue(ShadowToast.showedToast("Erreur de capture de photo"));
        assertEquals(View.VISIBLE, activity.alertButton.getVisibility());
        JsonObject sent = server.alerts().get(1);
        assertEquals("36.8", sent.get("latitude").getAsString());
        assertFalse(sent.get("attachment1").getAsString().isEmpty());
        // Gson leaves out null fields by default, so an unfilled second slot is missing from the
        // JSON rather than empty.
        assertNull(sent.get("attachment2"));
    }

    @Test
    public void alertSendsBothPhotosWithDetailsAndKeepsItInHistory() throws Exception {
        alertUntilSend();
        until(() -> HistoryStore.loadHistory(1) != null);
        JsonObject sent = server.alerts().get(0);
        assertFalse(sent.get("attachment1").getAsString().isEmpty());
        assertFalse(sent.get("attachment2").getAsString().isEmpty());
        assertEquals("Benali", sent.get("lastName").getAsString());
        assertEquals("36.75", sent.get("latitude").getAsString());
        assertEquals("3.05", sent.get("longitude").getAsString());
        AlertRecord record = HistoryStore.loadHistory(1);
        assertEquals("NEW", record.status);
        assertEquals("message_list_Alerte", record.type);
        assertEquals("jpg", record.attachmentType);
        assertEquals("Benali", record.lastName);
        assertEquals("0550123456", record.phone);
        assertEquals("36.75", record.latitude);
        assertFalse(record.attachment2.isEmpty());
    }

    @Test
    public void failedSendAnsweredNoIsKeptBesideTheSentOneAndResentUnderTheServersId() throws Exception {
        alertUntilSend();
        until(() -> HistoryStore.loadHistory(1) != null);
        serverDown();
        // With nothing listening on the server port, the send fails and the activity shows a
        // dialog; the negative answer must turn the alert button back on.
        MainActivity activity = alertUntilSend();
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.alertButton.isEnabled());
        // The sent alert and the failed one sit side by side, and the sent one keeps its NEW
        // status.
        assertEquals(2, HistoryStore.prefs.getAll().size());
        assertEquals("NEW", HistoryStore.loadHistory(1).status);
        HistoryActivity list = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The row order is not fixed, so the failed row is whichever one does not carry id 1.
        View failedRow = list.mainContenerLayout.getChildAt(list.mainContenerLayout.getChildAt(0).getId() == 1 ? 1 : 0);
        // An id below 1 keeps the failed record from clashing with any id the server hands out.
        assertTrue("the server's ids count from 1", failedRow.getId() < 1);
        assertEquals("FAILED", HistoryStore.loadHistory(failedRow.getId()).status);
        failedRow.performClick();
        // The detail screen is built from the intent that the click on the history row started.
        DetailHistory detail = Robolectric.buildActivity(DetailHistory.class, shadowOf(list).getNextStartedActivity()).setup().get();
        serverUp();
        detail.btAuthoriseId.performClick();
        // The server answers the resend with id 2, so its record appears under the key "History2".
        until(() -> HistoryStore.prefs.contains("History2"));
        // Still two entries: the resent alert replaces the failed record instead of being added
        // beside it.
        assertEquals(2, HistoryStore.prefs.getAll().size());
        assertEquals("NEW", HistoryStore.loadHistory(2).status);
        // The resent photo must still decode as an image, so the resend carries the photo's bytes.
        byte[] photo = Base64.decode(server.alerts().get(1).get("attachment1").getAsString(), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(photo, 0, photo.length));
    }

    @Test
    public void withoutNetworkTheInfoDialogShowsAndNothingIsSent() throws Exception {
        // A null active network makes MediaHelper.isNetworkAvailable return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.alertButton.performClick();
        until(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.msg_no_connection),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // The server received nothing, so the no-network check comes before any send.
        assertTrue(server.alerts().isEmpty());
    }

    @Test
    public void emergencyButtonCalls1548() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.emergency1548Button.performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1548", call.getDataString());
    }

    @Test
    public void choosingArabicRestartsInArabic() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.arabe);
        // The choice is stored under "lang" before the activity restarts itself.
        assertEquals("ar", activity.prefs.getString("lang", null));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // Building a new activity from the restart intent shows the language in effect after the
        // restart.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertNotNull(restarted.getActionBar().getTitle());
        assertEquals(restarted.getString(R.string.title_activity_main), restarted.getActionBar().getTitle().toString());
        // The range U+0600 to U+06FF is the Unicode Arabic block, so the title must contain Arabic
        // letters.
        assertTrue(restarted.getActionBar().getTitle().toString().matches(".*[\\u0600-\\u06FF].*"));
    }

    /**
     * Each call consumes the next started intent, so calls made in sequence check the launches in
     * the order they happened.
     */
    public static String started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuOpensHistorySettingsAndDetails() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.history);
        assertEquals(HistoryActivity.class.getName(), started(activity));
        shadowOf(activity).clickMenuItem(R.id.alert_parameters);
        assertEquals(AlerteParameters.class.getName(), started(activity));
        shadowOf(activity).clickMenuItem(R.id.a_info_citoyen);
        assertEquals(InfoCitoyenActivity.class.getName(), started(activity));
    }

    @Test
    public void helpPrivacyShareAndExit() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.helpButton.performClick();
        until(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.title_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        activity.privacyLinkView.performClick();
        // The privacy link opens the French address here, since the tests run without the Arabic
        // setting.
        assertEquals(activity.privacyUrlFr, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.shareButton.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Back does not close at once: it shows a dialog, and only its positive button finishes
        // the activity.
        activity.onBackPressed();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
