/*
 * Checks PreferencesStore through separate instances on one context. A value put by one instance
 * is read by another, and a missing key reads as an empty string. The backing file
 * "secret_shared_prefs" holds neither the key nor the value as plain text.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PreferencesStoreTest {
    @Test
    public void detailsComeBackAndTheFileHoldsNoPlainText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new PreferencesStore(context).putString("telephone1", "0550123456");
        assertEquals("0550123456", new PreferencesStore(context).getString("telephone1"));
        assertEquals("", new PreferencesStore(context).getString("email"));
        // A commit through the same file writes it to disk at once.
        context.getSharedPreferences("secret_shared_prefs", 0).edit().commit();
        // Android keeps the file under the data folder's shared_prefs, named after the preferences
        // with ".xml" added.
        File file = new File(context.getDataDir(), "shared_prefs/secret_shared_prefs.xml");
        assertTrue(file.exists());
        String onDisk = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Both the key name and the number are searched for, so either one in clear fails the
        // test.
        assertFalse(onDisk.contains("telephone1"));
        assertFalse(onDisk.contains("0550123456"));
    }
}
