/*
 * Checks the saved-state registry of AlerteParameters under Robolectric. A bundle from a
 * registered provider comes back after the activity is recreated, and it is carried through a
 * second recreation that registers no provider. A restore asked for after setup is refused with an
 * IllegalStateException.
 */
package androidx.savedstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import ixvelor.algeriepolice.dz.AlerteParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {
    @Test
    public void providerBundleSurvivesRecreations() {
        ActivityController<AlerteParameters> controller = Robolectric.buildActivity(AlerteParameters.class).setup();
        Bundle state = new Bundle();
        state.putString("draft", "vol");
        // putIfAbsent registers the provider under "form"; its bundle is what recreate saves and
        // what the new instance finds in restoredState.
        controller.get().savedStateController.registry.components.putIfAbsent("form", () -> state);
        controller.recreate();
        assertEquals("vol", controller.get().savedStateController.registry.restoredState.getBundle("form").getString("draft"));
        // No provider now: the restored state is saved again as it was.
        controller.recreate();
        assertEquals("vol", controller.get().savedStateController.registry.restoredState.getBundle("form").getString("draft"));
    }

    @Test
    public void restoreAfterInitializationThrows() {
        AlerteParameters activity = Robolectric.buildActivity(AlerteParameters.class).setup().get();
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> activity.savedStateController.performRestore(new Bundle()));
        assertEquals("Restarter must be created only during owner's initialization stage", e.getMessage());
    }
}
