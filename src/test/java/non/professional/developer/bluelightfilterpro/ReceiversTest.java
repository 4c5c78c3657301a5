/*
 * Checks the three broadcast receivers. Boot completion and the auto start and auto off alarms
 * each read a switch from the "data" preferences and, when it holds START, start Filter with START
 * or STOP; the two alarm receivers also show a toast. deliver returns the service intent a
 * receiver started, and overlaysAfterFilterRuns feeds that intent to a fresh Filter to show that
 * the intent really adds the overlay.
 */
package non.professional.developer.bluelightfilterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.WindowManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private static final String START = Constants.ACTION.START;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);

    /** Broadcasts as the system does, to the receivers that the manifest registers. */
    private Intent deliver(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // Idling runs the queued onReceive calls before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the receiver started no service, which the disabled cases assert.
        return shadowOf(app).getNextStartedService();
    }

    private int overlaysAfterFilterRuns(Intent started) {
        // A fresh service gets the intent as start id 1; the count covers all views now added to
        // the window manager.
        Robolectric.buildService(Filter.class, started).create().startCommand(0, 1);
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().size();
    }

    @Test
    public void bootStartsTheFilterWhenStartOnBootIsOn() {
        // startup_status is the key the settings screen's boot switch writes.
        data.edit().putString("startup_status", START).apply();
        Intent started = deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Filter.class.getName(), started.getComponent().getClassName());
        assertEquals(START, started.getAction());
        assertEquals(1, overlaysAfterFilterRuns(started));
    }

    @Test
    public void bootStartsNothingWhenStartOnBootIsOff() {
        assertNull(deliver(new Intent(Intent.ACTION_BOOT_COMPLETED)));
    }

    @Test
    public void autoStartAlarmStartsTheFilterWhenEnabled() {
        data.edit().putString("auto_start_state", START).apply();
        // An explicit intent reaches the receiver class just as the alarm's saved intent targets
        // it.
        Intent started = deliver(new Intent(app, Auto_Start_Reciever.class));
        assertEquals(START, started.getAction());
        assertEquals("Blue Light Filter Started", ShadowToast.getTextOfLatestToast());
        assertEquals(1, overlaysAfterFilterRuns(started));
    }

    @Test
    public void autoStartAlarmDoesNothingWhenDisabled() {
        // With auto_start_state unset, neither a service nor a toast appears.
        assertNull(deliver(new Intent(app, Auto_Start_Reciever.class)));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoOffAlarmStopsTheFilterWhenEnabled() {
        data.edit().putString("auto_off_state", START).apply();
        // Auto off reaches Filter through a STOP intent, the same action the main screen's switch
        // sends.
        Intent stopped = deliver(new Intent(app, Auto_Off_Reciever.class));
        assertEquals(Filter.class.getName(), stopped.getComponent().getClassName());
        assertEquals(Constants.ACTION.STOP, stopped.getAction());
        assertEquals("Blue Light Filter Stopped", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoOffAlarmDoesNothingWhenDisabled() {
        assertNull(deliver(new Intent(app, Auto_Off_Reciever.class)));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
