/*
 * Exercises the alert history against the test server. Records saved through HistoryStore, each
 * with a photo file, are listed by HistoryActivity newest first by date and then time, with a
 * status text per row. A tap opens DetailHistory. Other tests cover the status loader marking a
 * row deleted, photo-less reports kept as FAILED while the server is down, resending from the
 * detail screen, and opening attachments through the content provider as audio or image.
 */
package ixvelor.algeriepolice.dz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.AlertPayload;
import app.main.AlertRecord;
import app.main.HistoryStore;
import app.main.StoreResourceTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

public class HistoryTest extends AppTest {
    public Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HistoryStore.prefs = app.getSharedPreferences("History_ALLO_P", 0);
    }

    /** Stores a record with a photo file in the app's external pictures folder. */
    public AlertRecord saved(int id, String status, String date) throws Exception {
        AlertRecord r = new AlertRecord();
        r.id = id;
        r.status = status;
        r.date = date;
        r.time = "10:00:00";
        r.type = "message_list_Alerte";
        r.attachmentType = "jpg";
        r.description = "Vol " + id;
        r.address = "Rue " + id + ", Alger";
        r.lastName = "Benali";
        // Each record gets its own p<id>.jpg, so id 7 writes p7.jpg and records never share a
        // file.
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "p" + id + ".jpg");
        Files.write(photo.toPath(), MainActivityTest.jpeg());
        r.attachment1 = photo.getPath();
        HistoryStore.saveHistory(r);
        return r;
    }

    /** Sends a report with no photo through the report form. */
    public static void report(String comment) {
        // The three photo paths are static and are cleared here, so the report goes out with no
        // photo.
        FaitSaillantActivity.firstPhotoPath = FaitSaillantActivity.secondPhotoPath = FaitSaillantActivity.thirdPhotoPath = null;
        FaitSaillantActivity report = Robolectric.buildActivity(FaitSaillantActivity.class).setup().get();
        report.commentField.setText(comment);
        report.submitButton.performClick();
    }

    public static DetailHistory detail(AlertRecord r) {
        return Robolectric.buildActivity(DetailHistory.class, new Intent(RuntimeEnvironment.getApplication(),
                DetailHistory.class).putExtra("History", new json.JsonHelper().toJson(r))).setup().get();
    }

    public static String statusOf(HistoryActivity list, int row) {
        // A row's first child is its top line; the status text is the second view of that line's
        // third child.
        LinearLayout top = (LinearLayout) ((LinearLayout) list.mainContenerLayout.getChildAt(row)).getChildAt(0);
        return ((TextView) ((LinearLayout) top.getChildAt(2)).getChildAt(1)).getText().toString();
    }

    @Test
    public void listShowsNewestFirstWithStatusTexts() throws Exception {
        // With these dates the expected order is record 2 (03-02-2024), then 3 (02-02-2024), then
        // 1, whatever the status.
        saved(1, "NEW", "01-02-2024");
        saved(2, "FAILED", "03-02-2024");
        saved(3, "DEL", "02-02-2024");
        // A dialog or another window takes the focus for a moment: paused, resumed, not stopped.
        HistoryActivity list = Robolectric.buildActivity(HistoryActivity.class).setup().pause().resume().get();
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) {
            // Each row's view id is its record's id, so the ids read off give the row order.
            ids[i] = list.mainContenerLayout.getChildAt(i).getId();
        }
        assertArrayEquals(new int[]{2, 3, 1}, ids);
        assertEquals(app.getString(R.string.status_failed), statusOf(list, 0));
        assertEquals(app.getString(R.string.status_del), statusOf(list, 1));
        assertEquals(app.getString(R.string.status_transfered), statusOf(list, 2));
    }

    @Test
    public void loaderTurnsRowDeletedWhenServerSaysDel() throws Exception {
        StoreResourceTask task = new StoreResourceTask(app);
        // The callback does nothing; only the id returned by get() is used.
        task.callback = result -> { };
        // get() blocks until the server has answered and returns the new alert's id as text.
        String id = task.execute(new AlertPayload("", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", 35, "", "jpg")).get();
        saved(Integer.parseInt(id), "NEW", "01-02-2024");
        // The record is stored as NEW while the server now reports DEL, so only the list's loader
        // can change it.
        server.setStatus(Integer.parseInt(id), "DEL");
        HistoryActivity list = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The loader works in the background, so the main looper runs until row 0 shows the
        // deleted text; the stored record must read DEL too.
        until(() -> app.getString(R.string.status_del).equals(statusOf(list, 0)));
        assertEquals("DEL", HistoryStore.loadHistory(Integer.parseInt(id)).status);
    }

    @Test
    public void tappingRowOpensItsDetail() throws Exception {
        saved(1, "NEW", "01-02-2024");
        AlertRecord r = saved(2, "FAILED", "03-02-2024");
        HistoryActivity list = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        list.mainContenerLayout.getChildAt(0).performClick();
        DetailHistory d = Robolectric.buildActivity(DetailHistory.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(r.date, d.etatAlertTextId1.getText().toString());
        assertEquals(r.description, d.descriptionTextId.getText().toString());
        assertEquals(r.address, d.posChercheTextId.getText().toString());
    }

    @Test
    public void timesAreOnThe24HourClockAndOrderTheDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now 15:xx, which a 12-hour clock shows as 03.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12)));
        try {
            report("Vol");
        } finally {
            // The zone is restored even if report throws, so later tests run in the usual zone.
            TimeZone.setDefault(zone);
        }
        until(() -> HistoryStore.loadHistory(1) != null);
        AlertRecord sent = HistoryStore.loadHistory(1);
        // A 12-hour clock gives 01 to 12, so 13 or more shows the 24-hour form; the time itself is
        // the failure message.
        assertTrue(sent.time, Integer.parseInt(sent.time.substring(0, 2)) >= 13);
        saved(2, "NEW", sent.date);
        // Same date as the sent record, with record 2 at 10:00:00 and record 3 moved to 12:30:00,
        // so the order is 1 (15:xx), then 3, then 2.
        AlertRecord noon = saved(3, "NEW", sent.date);
        noon.time = "12:30:00";
        HistoryStore.saveHistory(noon);
        HistoryActivity list = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(1, list.mainContenerLayout.getChildAt(0).getId());
        assertEquals(3, list.mainContenerLayout.getChildAt(1).getId());
    }

    @Test
    public void failedReportWithoutPhotoIsResent() throws Exception {
        serverDown();
        report("Accident");
        // The report fails with nothing listening, and its dialog is answered with the negative
        // button before the record is checked.
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        AlertRecord failed = new json.JsonHelper().fromJson((String) HistoryStore.prefs.getAll().values().iterator().next());
        assertEquals("FAILED", failed.status);
        serverUp();
        detail(failed).btAuthoriseId.performClick();
        // The resend is stored under History1, and the single entry checked below shows the FAILED
        // record was not kept beside it.
        until(() -> HistoryStore.prefs.contains("History1"));
        assertEquals("Accident", server.alerts().get(0).get("description").getAsString());
        assertEquals("", server.alerts().get(0).get("attachment1").getAsString());
        assertEquals(1, HistoryStore.prefs.getAll().size());
    }

    @Test
    public void failedResendAnsweredNoStaysFailed() throws Exception {
        server.stop();
        DetailHistory d = detail(saved(7, "FAILED", "01-02-2024"));
        d.btAuthoriseId.performClick();
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // After the negative answer, the latest dialog carries alert_notsend_msg, and both the
        // record and the detail screen keep the failed status.
        assertEquals(app.getString(R.string.alert_notsend_msg),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertEquals("FAILED", HistoryStore.loadHistory(7).status);
        assertEquals(app.getString(R.string.status_failed), d.localisationTextId.getText().toString());
    }

    @Test
    public void attachmentOpensThroughProvider() throws Exception {
        AlertRecord r = saved(7, "NEW", "01-02-2024");
        DetailHistory d = detail(r);
        d.attachmentLayoutId1.performClick();
        Intent view = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        // The photo is offered through a content URI of the app's provider authority rather than a
        // file path, and reading it back gives the same bytes.
        assertEquals("content", uri.getScheme());
        assertEquals("ixvelor.algeriepolice.dz.provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(r.attachment1).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void audioRecordOpensItsSoundAsAudioAndItsPhotoAsImage() throws Exception {
        AlertRecord r = saved(7, "NEW", "01-02-2024");
        // For mp3 records, attachment1 is the sound and attachment2 the photo, so the two
        // attachment views must open as audio and as image.
        r.attachmentType = "mp3";
        r.attachment2 = r.attachment1;
        r.attachment1 = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "a.mp3").getPath();
        DetailHistory d = detail(r);
        d.attachmentLayoutId1.performClick();
        assertEquals("audio/*", shadowOf(d).getNextStartedActivity().getType());
        d.attachmentLayoutId2.performClick();
        assertEquals("image/*", shadowOf(d).getNextStartedActivity().getType());
    }
}
