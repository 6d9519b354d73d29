package ixvelor.algeriepolice.dz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import app.main.AlertPayload;
import app.main.StoreResourceTask;

import network.StatusFetcher;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import repository.LocationRepository;

public class NetworkTest extends AppTest {
    public String reply;

    public void send() throws InterruptedException {
        StoreResourceTask task = new StoreResourceTask(RuntimeEnvironment.getApplication());
        task.callback = result -> reply = result;
        task.execute(new AlertPayload("cGhvdG8=", null, null, "Benali", "Amine", "0550 / ", "a@b.dz", "Alerte",
                null, null, "36.75", "3.05", "id", "***", "***", "***", 1, "500", "jpg"));
        until(() -> reply != null);
    }

    @Test
    public void storedAlertGetsItsIdAndStatus() throws Exception {
        send();
        assertEquals("1", reply);
        assertEquals("Benali", server.alerts().get(0).get("lastName").getAsString());
        assertEquals("NEW", StatusFetcher.fetchStatus(1));
        server.setStatus(1, "REJ");
        assertEquals("REJ", StatusFetcher.fetchStatus(1));
        assertThrows(IOException.class, () -> StatusFetcher.fetchStatus(2));
    }

    @Test
    public void withTheServerStoppedTheReplyIsNotAnId() throws Exception {
        server.stop();
        send();
        assertFalse(reply.matches("\\d+"));
    }

    @Test
    public void wilayasInCodeOrderAndCommunesOfTheOneAsked() throws Exception {
        List<String> french = LocationRepository.loadWilayas("fr");
        List<String> arabic = LocationRepository.loadWilayas("ar");
        assertEquals(58, french.size());
        assertEquals(58, arabic.size());
        assertEquals("Adrar", french.get(0));
        assertEquals("Alger", french.get(15));
        assertEquals("الجزائر", arabic.get(15));
        assertEquals("El Meniaa", french.get(57));
        assertEquals("Oran", LocationRepository.loadCommunes(31, "fr").get(0));
        assertEquals("وهران", LocationRepository.loadCommunes(31, "ar").get(0));
        assertThrows(IOException.class, () -> LocationRepository.loadCommunes(59, "fr"));
    }
}
