/*
 * Checks the settings activity: its toolbar and up navigation, the notification style check boxes,
 * and the notification and start-on-boot switches, each of which saves to the "data" preferences.
 * Each call to open builds a new activity, which must show what the previous one saved.
 */
package non.professional.developer.bluelightfilterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SharedPreferences data =
            RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);

    private static Settings open() {
        // A new activity each time, so state can only come back through preferences.
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    private static boolean ticked(Settings screen, int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    @Test
    public void toolbarIsTheActionBarAndUpGoesBackToTheMainScreen() {
        Settings screen = open();
        // The toolbar serves as the support action bar, which shows the up arrow.
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up is handled only when the manifest names a parent to go back to.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(Blue_Light_Filter_Pro_Main.class.getName(),
                screen.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void styleCheckBoxesActAsOneGroupAndAreRestored() {
        Settings screen = open();
        // Normal is ticked by default; ticking big stores "big" and unticks normal, and medium
        // then unticks big, so only one box is ticked at a time.
        assertTrue(ticked(screen, R.id.normal_notification_cb));
        screen.findViewById(R.id.big_notification_cb).performClick();
        assertEquals("big", data.getString("notification_type", null));
        assertFalse(ticked(screen, R.id.normal_notification_cb));
        screen.findViewById(R.id.medium_notification_cb).performClick();
        assertEquals("medium", data.getString("notification_type", null));
        assertFalse(ticked(screen, R.id.big_notification_cb));

        // A new activity restores medium from preferences.
        screen = open();
        assertTrue(ticked(screen, R.id.medium_notification_cb));
        assertFalse(ticked(screen, R.id.normal_notification_cb));
    }

    @Test
    public void unknownStoredStyleTicksNormal() {
        // An unrecognised style falls back to normal, and the stored value is overwritten with it.
        data.edit().putString("notification_type", "huge").apply();
        Settings screen = open();
        assertTrue(ticked(screen, R.id.normal_notification_cb));
        assertEquals("normal", data.getString("notification_type", null));
    }

    @Test
    public void switchesSaveAndRestoreTheirValues() {
        Settings screen = open();
        SwitchCompat notification = screen.findViewById(R.id.show_notification);
        SwitchCompat boot = screen.findViewById(R.id.statup);
        // Notifications default on and start on boot off; one click each stores STOP under
        // notification_permission and START under startup_status, which Filter and the boot
        // receiver read.
        assertTrue(notification.isChecked());
        assertFalse(boot.isChecked());
        notification.performClick();
        boot.performClick();
        assertEquals(Constants.ACTION.STOP, data.getString("notification_permission", null));
        assertEquals(Constants.ACTION.START, data.getString("startup_status", null));

        screen = open();
        assertFalse(((SwitchCompat) screen.findViewById(R.id.show_notification)).isChecked());
        assertTrue(((SwitchCompat) screen.findViewById(R.id.statup)).isChecked());
    }
}
