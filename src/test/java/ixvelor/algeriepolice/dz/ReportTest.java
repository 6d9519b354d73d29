package ixvelor.algeriepolice.dz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.Spinner;
import android.os.Looper;

import app.main.AlertRecord;
import app.main.HistoryStore;
import app.main.MediaHelper;
import app.main.StoreResourceTask;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportTest extends AppTest {
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        FaitSaillantActivity.firstPhotoPath = FaitSaillantActivity.secondPhotoPath = FaitSaillantActivity.thirdPhotoPath = null;
    }

    /** Answers the main screen's "address by GPS?" dialog and builds the screen it opens. */
    public static Activity fromMainScreen(int which) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.gpsButton.performClick();
        pressDialogButton(which);
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    public static Localization loadedLocalization() throws Exception {
        Localization localization = (Localization) fromMainScreen(AlertDialog.BUTTON_NEGATIVE);
        until(() -> localization.wilayaSpinner.getCount() > 1);
        return localization;
    }

    @Test
    public void localizationWithoutWilayaShowsToast() throws Exception {
        Localization localization = loadedLocalization();
        localization.submitButton.performClick();
        assertEquals(localization.getString(R.string.no_wilaya_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(localization).getNextStartedActivity());
    }

    /** Runs the main looper for half a second of real time, while background tasks go on. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void failedLoadsAreRetriedAfterAPauseAndNotOnceTheScreenIsDestroyed() throws Exception {
        // A server whose first wilaya list and every commune list fail.
        AtomicInteger wilayaLoads = new AtomicInteger(), communeLoads = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] wilayas = "[\"Adrar\"]".getBytes(StandardCharsets.UTF_8);
            if (!exchange.getRequestURI().getPath().equals("/wilayas")) {
                communeLoads.incrementAndGet();
                exchange.sendResponseHeaders(503, -1);
            } else if (wilayaLoads.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(503, -1);
            } else {
                exchange.sendResponseHeaders(200, wilayas.length);
                exchange.getResponseBody().write(wilayas);
            }
            exchange.close();
        });
        failing.start();
        StoreResourceTask.serverUrl = "http://localhost:" + failing.getAddress().getPort();
        try {
            ActivityController<Localization> screen = Robolectric.buildActivity(Localization.class).setup();
            settle();
            assertEquals(1, wilayaLoads.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            until(() -> screen.get().wilayaSpinner.getCount() == 2);
            // The user picks the wilaya once (Robolectric's setSelection tells the listener twice).
            Spinner wilaya = screen.get().wilayaSpinner;
            wilaya.getOnItemSelectedListener().onItemSelected(wilaya, null, 1, 1);
            settle();
            assertEquals(1, communeLoads.get());
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
            assertEquals(1, communeLoads.get());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void gpsReportWithNoFixGoesOnByAddressWithItsCommentAndPhotos() throws Exception {
        FaitSaillantActivity report = (FaitSaillantActivity) fromMainScreen(AlertDialog.BUTTON_POSITIVE);
        File picked = new File(report.getCacheDir(), "pick.jpg");
        Files.write(picked.toPath(), MainActivityTest.jpeg());
        report.photoDialogButton.performClick();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        report.photoDialogButton.performClick();
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // The camera app's part: it writes its shot to the Uri the file provider gave.
        Intent camera = shadowOf(report).getNextStartedActivity();
        Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xffcc3333);
        try (OutputStream out = report.getContentResolver().openOutputStream(camera.getParcelableExtra("output"))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
        String first = FaitSaillantActivity.firstPhotoPath, second = FaitSaillantActivity.secondPhotoPath;
        report.commentField.setText("Vol de voiture");
        report.submitButton.performClick();
        // No fix comes: LocationWaitTask waits its minute, then "Non" opens the manual address.
        Thread.sleep(60000);
        until(() -> !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        Intent manual = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Localization localization = Robolectric.buildActivity(Localization.class, manual).setup().get();
        until(() -> localization.wilayaSpinner.getCount() > 1);
        assertEquals("Adrar", localization.wilayaSpinner.getItemAtPosition(1));
        localization.wilayaSpinner.setSelection(16);
        until(() -> localization.communeSpinner.getCount() == 4);
        assertEquals("Bab El Oued", localization.communeSpinner.getItemAtPosition(2));
        localization.communeSpinner.setSelection(2);
        localization.streetInput.setText("Rue Larbi");
        localization.submitButton.performClick();
        FaitSaillantActivity byAddress = Robolectric.buildActivity(FaitSaillantActivity.class,
                shadowOf(localization).getNextStartedActivity()).setup().get();

        assertEquals("Vol de voiture", byAddress.commentField.getText().toString());
        assertNotNull(byAddress.firstPhotoView.getDrawable());
        assertNotNull(byAddress.secondPhotoView.getDrawable());
        assertNull(byAddress.thirdPhotoView.getDrawable());
        byAddress.submitButton.performClick();
        until(() -> HistoryStore.loadHistory(1) != null);
        JsonObject sent = server.alerts().get(0);
        assertEquals("Vol de voiture", sent.get("description").getAsString());
        assertEquals("Alger", sent.get("postalAddress").getAsString());
        assertEquals("Rue Larbi Bab El Oued Alger", sent.get("address").getAsString());
        assertEquals(MediaHelper.encodeResizedImage(first), sent.get("attachment1").getAsString());
        assertEquals(MediaHelper.encodeResizedImage(second), sent.get("attachment2").getAsString());
        AlertRecord record = HistoryStore.loadHistory(1);
        assertEquals("NEW", record.status);
        assertEquals("title_activity_FaitSaillantActivity", record.type);
        assertEquals("Vol de voiture", record.description);
        assertEquals("Rue Larbi Bab El Oued Alger", record.address);
    }

    @Test
    public void emptyCommentShowsToastAndSendsNothing() throws Exception {
        FaitSaillantActivity report = Robolectric.buildActivity(FaitSaillantActivity.class).setup().get();
        report.commentField.setText("  ");
        report.submitButton.performClick();
        assertEquals(report.getString(R.string.toast_publish_enter_comment), ShadowToast.getTextOfLatestToast());
        assertNull(report.alertRecord);
        assertTrue(server.alerts().isEmpty());
    }

    @Test
    public void gpsReportSendsTheCoordinates() throws Exception {
        FaitSaillantActivity report = (FaitSaillantActivity) fromMainScreen(AlertDialog.BUTTON_POSITIVE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.75);
        fix.setLongitude(3.05);
        shadowOf((LocationManager) report.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        until(() -> report.locationHelper.hasLocation());
        report.commentField.setText("Accident");
        report.submitButton.performClick();
        until(() -> !server.alerts().isEmpty());
        assertEquals("36.75", server.alerts().get(0).get("latitude").getAsString());
        assertEquals("3.05", server.alerts().get(0).get("longitude").getAsString());
    }
}
