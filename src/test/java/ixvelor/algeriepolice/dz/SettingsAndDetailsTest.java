package ixvelor.algeriepolice.dz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsAndDetailsTest extends AppTest {
    public static InfoCitoyenActivity details(String name, String email) {
        InfoCitoyenActivity info = Robolectric.buildActivity(InfoCitoyenActivity.class).setup().get();
        info.nameInput.setText(name);
        info.firstNameInput.setText("Amine");
        info.phone1Input.setText("0550123456");
        info.emailInput.setText(email);
        info.findViewById(R.id.citizen_info_next_btn).performClick();
        return info;
    }

    @Test
    public void citizenDetailsAreSavedAndReopenPrefilled() {
        InfoCitoyenActivity info = details("Benali", "amine.benali@mail.dz");
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        InfoCitoyenActivity reopened = Robolectric.buildActivity(InfoCitoyenActivity.class).setup().get();
        assertEquals("Benali", reopened.nameInput.getText().toString());
        assertEquals("Amine", reopened.firstNameInput.getText().toString());
        assertEquals("0550123456", reopened.phone1Input.getText().toString());
        assertEquals("amine.benali@mail.dz", reopened.emailInput.getText().toString());
    }

    @Test
    public void emptyNameAndMalformedEmailAreRefused() {
        InfoCitoyenActivity info = details(" ", "");
        assertEquals(info.getString(R.string.name_required_field), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
        info = details("Benali", "amine@mail");
        assertEquals(info.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
        assertEquals("", Robolectric.buildActivity(InfoCitoyenActivity.class).setup().get().nameInput.getText().toString());
    }

    @Test
    public void savedSwitchesReachMainActivity() {
        AlerteParameters settings = Robolectric.buildActivity(AlerteParameters.class).setup().get();
        settings.soundSwitch.performClick();
        settings.flashSwitch.performClick();
        settings.saveButton.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.shutterSoundEnabled);
        assertTrue(main.flashCameraEnabled);
    }
}
