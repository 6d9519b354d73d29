/*
 * Drives a voice alert end to end. MainActivity's audio button starts AudioRecorderActivity, a
 * simulated GPS fix arrives, and two presses of the record button start and stop a recording whose
 * file holds known bytes. With the server up, the alert arrives as base64 mp3, is kept in history
 * as NEW, and its detail shows the audio icon. With the server stopped, it is kept as FAILED and
 * the send-error toast shows.
 */
package ixvelor.algeriepolice.dz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;

import app.main.AlertRecord;
import app.main.HistoryStore;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

public class AudioRecorderTest extends AppTest {
    /**
     * Known bytes, so the test can compare them with what the server decodes from attachment1.
     */
    public static final byte[] VOICE = {1, 2, 3, 4, 5, 42};

    /** Opens the recorder through MainActivity's audio button, records VOICE with a fix in hand, stops. */
    public AudioRecorderActivity record() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.audioButton.performClick();
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.75);
        fix.setLongitude(3.05);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Recording begins only after the tracker reports the simulated fix at 36.75, 3.05.
        until(() -> recorder.locationTracker.hasLocation());
        recorder.recordButton.performClick();
        // Written between the start and stop presses, so the file holds VOICE when the second
        // press ends the recording.
        Files.write(recorder.audioFile.toPath(), VOICE);
        recorder.recordButton.performClick();
        return recorder;
    }

    @Test
    public void recordingIsSentAsMp3AndOpensInHistoryWithTheAudioIcon() throws Exception {
        AudioRecorderActivity recorder = record();
        // The first alert taken by this test's fresh server is expected under id 1.
        until(() -> HistoryStore.loadHistory(1) != null);
        JsonObject sent = server.alerts().get(0);
        assertArrayEquals(VOICE, Base64.decode(sent.get("attachment1").getAsString(), Base64.DEFAULT));
        assertEquals("mp3", sent.get("attachmentType").getAsString());
        AlertRecord record = HistoryStore.loadHistory(1);
        assertEquals("NEW", record.status);
        assertEquals("mp3", record.attachmentType);
        assertEquals("title_activity_AudioRecorderActivity", record.type);
        assertEquals(recorder.audioFile.getAbsolutePath(), record.attachment1);
        Intent intent = new Intent(recorder, DetailHistory.class).putExtra("History", new json.JsonHelper().toJson(record));
        DetailHistory detail = Robolectric.buildActivity(DetailHistory.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) detail.fileImage1.getDrawable()).getBitmap();
        // The expected icon is defilecast scaled to 140 by 140 with filtering, compared pixel by
        // pixel through sameAs.
        Bitmap icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(detail.getResources(), R.drawable.defilecast), 140, 140, true);
        assertTrue(icon.sameAs(shown));
    }

    @Test
    public void failedSendIsKeptAsFailed() throws Exception {
        server.stop();
        record();
        until(() -> !HistoryStore.prefs.getAll().isEmpty());
        // The failed record's key is unknown, so the first stored entry is read; the wait above
        // ensures one exists.
        AlertRecord record = new json.JsonHelper().fromJson((String) HistoryStore.prefs.getAll().values().iterator().next());
        assertEquals("FAILED", record.status);
        assertEquals("mp3", record.attachmentType);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_send_error), ShadowToast.getTextOfLatestToast());
    }
}
