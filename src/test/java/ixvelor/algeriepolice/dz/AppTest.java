package ixvelor.algeriepolice.dz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.main.StoreResourceTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Runs each test in Robolectric, with native graphics, the app's sounds registered and a fresh
 * stand-in server that the app's server setting points at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    public StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        serverUp();
        // The host's part: FileProvider keeps the roots it found for the process, and each test
        // has new app folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The host's part: Robolectric plays a raw sound only once it is registered.
        for (int sound : new int[]{R.raw.alert_sound, R.raw.dropping, R.raw.surprise}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse("android.resource://ixvelor.algeriepolice.dz/" + sound)), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Points the app's server setting at the stand-in server. */
    public void serverUp() {
        StoreResourceTask.serverUrl = "http://localhost:" + server.port();
    }

    /** Points the app's server setting at a port where nothing listens, as when the server is down. */
    public static void serverDown() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            StoreResourceTask.serverUrl = "http://localhost:" + socket.getLocalPort();
        }
    }

    /** Presses a button of the dialog on screen, once the main looper has shown it. */
    public static void pressDialogButton(int which) throws InterruptedException {
        until(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which) != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
