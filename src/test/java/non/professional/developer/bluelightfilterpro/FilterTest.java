/*
 * Drives the Filter service through Robolectric as startService would, sending one action per
 * start command. Each test then checks what the action leaves behind: overlay views added to the
 * window manager and their background colour, the foreground notification and its remote views,
 * toasts, broadcasts, started activities and values in the "data" preferences. The tests also
 * write those preferences to set up each case. send is the single entry point and keeps one
 * service instance per test, so later actions reach a service that earlier ones already started.
 * Robolectric gives each test a fresh application, so preferences and window views start empty.
 */
package non.professional.developer.bluelightfilterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    private static final String START = Constants.ACTION.START;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same preferences file the service reads, so writing here before send sets the opacity,
     * colour, notification style and notification switch that the next action sees.
     */
    private final SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);
    private ServiceController<Filter> filter;
    /**
     * Counts start commands sent so far; send raises it before each one, so the first command gets
     * 1 and startWithoutIntentOrActionToasts can hand-deliver 2.
     */
    private int startId;

    /** Delivers the action to the service as startService does, creating it on the first call. */
    private Filter send(String action) {
        Intent intent = new Intent(app, Filter.class).setAction(action);
        // The first call creates the service with this intent; later calls only swap the intent,
        // so state held by the running service carries over between actions.
        if (filter == null) {
            filter = Robolectric.buildService(Filter.class, intent).create();
        } else {
            filter.withIntent(intent);
        }
        filter.startCommand(0, ++startId);
        return filter.get();
    }

    private List<View> overlays() {
        // Views the service has added through the window manager, in the order added; empty once
        // it removes its overlay.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private int tint() {
        // Reads the first overlay only, so it throws if none is present; callers use it only after
        // START has added one.
        return ((ColorDrawable) overlays().get(0).getBackground()).getColor();
    }

    private Notification notification() {
        return shadowOf(filter.get()).getLastForegroundNotification();
    }

    private static View shown(RemoteViews views) {
        // Inflates the remote views against the application with no parent, as when the
        // notification is drawn, so their children can be queried.
        return views.apply(RuntimeEnvironment.getApplication(), null);
    }

    private static int image(View panel, int id) {
        // Returns the resource id the image's drawable was created from, which lets tests tell a
        // ticked colour icon from a plain one.
        return shadowOf(((ImageView) panel.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    @Test
    public void startAddsTheTintedOverlayAndTheNotification() {
        // Opacity 100 gives alpha 0x64 in the black tint, and 100/255 = 39.2 is shown truncated as
        // 39 %.
        data.edit().putInt("opacity", 100).apply();
        send(START);
        assertEquals(START, data.getString("status", null));
        assertEquals(1, overlays().size());
        assertEquals(Color.parseColor("#64000000"), tint());

        Notification shown = notification();
        // The service runs in the foreground under notification id 101.
        assertEquals(101, shadowOf(filter.get()).getLastForegroundNotificationId());
        assertEquals(R.layout.custom_bar_normal, shown.contentView.getLayoutId());
        View big = shown(shown.bigContentView);
        assertEquals("39 %", text(big, R.id.textView_current_opacity_level));
        // With no colour stored, the default button is the ticked one.
        assertEquals(R.drawable.default_ticked, image(big, R.id.imageButton_sb_default));
        // The default notification style keeps the colour choice row visible in the expanded view.
        assertEquals(View.VISIBLE, big.findViewById(R.id.linearLayout_sb_color_choosing_layout).getVisibility());
    }

    @Test
    public void stopRemovesTheOverlayAndStopsTheService() {
        send(START);
        send(Constants.ACTION.STOP);
        assertEquals(Constants.ACTION.STOP, data.getString("status", null));
        assertTrue(overlays().isEmpty());
        // STOP removes the overlay and the service calls stopSelf on itself.
        assertTrue(shadowOf(filter.get()).isStoppedBySelf());
    }

    @Test
    public void destroyRemovesTheOverlay() {
        send(START);
        // Destroying the service without a STOP action still takes the overlay off the window.
        filter.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void increaseAndDecreaseStepWithinTheirCaps() {
        // The default colour steps up by 25 to a cap of 225: 200 becomes 225 (alpha 0xE1, and
        // 225/255 shows as 88 %), and a further step leaves 225.
        data.edit().putInt("opacity", 200).apply();
        send(START);
        send(Constants.ACTION.INCREASE_OPACTTY);
        assertEquals(225, data.getInt("opacity", 0));
        assertEquals(Color.parseColor("#E1000000"), tint());
        assertEquals("88 %", text(shown(notification().bigContentView), R.id.textView_current_opacity_level));
        send(Constants.ACTION.INCREASE_OPACTTY);
        assertEquals(225, data.getInt("opacity", 0));

        // With red the cap is 175: 150 steps to 175, yet the tint alpha is 0xAA (170), the same as
        // red at 242 in firstPaintAndRepaintGiveTheSameTint.
        data.edit().putString("color", Constants.COLORS.COLOR_RED).putInt("opacity", 150).apply();
        send(Constants.ACTION.INCREASE_OPACTTY);
        assertEquals(175, data.getInt("opacity", 0));
        assertEquals(Color.parseColor("#AA49000A"), tint());
        // No toast yet, which also shows that the capped step at 225 earlier in this test raised
        // none; only the red cap below toasts.
        assertNull(ShadowToast.getTextOfLatestToast());
        send(Constants.ACTION.INCREASE_OPACTTY);
        assertEquals(175, data.getInt("opacity", 0));
        assertEquals("Reached Maximum", ShadowToast.getTextOfLatestToast());

        // Decrease steps down by 25 with a floor of 25: 50 becomes 25 and a second step leaves it
        // there.
        data.edit().putInt("opacity", 50).apply();
        send(Constants.ACTION.DECREASE_OPACITY);
        assertEquals(25, data.getInt("opacity", 0));
        send(Constants.ACTION.DECREASE_OPACITY);
        assertEquals(25, data.getInt("opacity", 0));
    }

    @Test
    public void notificationColourButtonsRecolourAndTick() {
        // Green at opacity 128 is drawn at alpha 0x80, the stored value unchanged since it is
        // below the 0xAA seen for colours at higher opacities.
        data.edit().putInt("opacity", 128).apply();
        send(START);
        // One colour action both stores the colour and repaints the overlay and notification in
        // the same command.
        send(Constants.ACTION.CHANGE_GREEN_COLOR);
        assertEquals(Constants.COLORS.COLOR_GREEN, data.getString("color", null));
        assertEquals(Color.parseColor("#806FBE44"), tint());
        View big = shown(notification().bigContentView);
        assertEquals(R.drawable.green_ticked, image(big, R.id.imageButton_sb_green));
        // Choosing green clears the tick from the default button.
        assertEquals(R.drawable.default_image, image(big, R.id.imageButton_sb_default));
    }

    @Test
    public void settingsButtonClosesTheShadeAndOpensSettings() {
        send(START);
        send(Constants.ACTION.SETTINGS);
        // Closing the shade is the first broadcast sent; the settings screen is started with
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a
        // service context.
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, shadowOf(app).getBroadcastIntents().get(0).getAction());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void mainScreenChangesRepaintOverlayAndNotification() {
        send(START);
        // Main-screen changes reach the service only as preferences plus an action;
        // OPACITY_CHANGED rereads opacity 200, giving alpha 0xC8 and 78 %.
        data.edit().putInt("opacity", 200).apply();
        send(Constants.ACTION.OPACITY_CHANGED);
        assertEquals(Color.parseColor("#C8000000"), tint());
        assertEquals("78 %", text(shown(notification().bigContentView), R.id.textView_current_opacity_level));

        // CHANGE_COLOR rereads the colour; pink at opacity 200 is drawn at alpha 0xAA, as red is
        // above 170.
        data.edit().putString("color", Constants.COLORS.COLOR_PINK).apply();
        send(Constants.ACTION.CHANGE_COLOR);
        assertEquals(Color.parseColor("#AAFE8C03"), tint());
        assertEquals(R.drawable.pink_ticked, image(shown(notification().bigContentView), R.id.imageButton_sb_pink));
    }

    @Test
    public void firstPaintAndRepaintGiveTheSameTint() {
        // Red at 242 is drawn at 0xAA both when START first paints and when OPACITY_CHANGED
        // repaints; switching back to the default colour uses the full 242 as 0xF2.
        data.edit().putString("color", Constants.COLORS.COLOR_RED).putInt("opacity", 242).apply();
        send(START);
        assertEquals(Color.parseColor("#AA49000A"), tint());
        send(Constants.ACTION.OPACITY_CHANGED);
        assertEquals(Color.parseColor("#AA49000A"), tint());

        data.edit().putString("color", Constants.COLORS.COLOR_DEFAULT).apply();
        send(Constants.ACTION.OPACITY_CHANGED);
        assertEquals(Color.parseColor("#F2000000"), tint());
    }

    @Test
    public void opacityBelowSixteenTintsWithItsOwnAlpha() {
        // A value that fits one hex digit still gives alpha 0x0A, the stored 10 unchanged.
        data.edit().putString("color", Constants.COLORS.COLOR_BLUE).putInt("opacity", 10).apply();
        send(START);
        assertEquals(Color.parseColor("#0A4420FC"), tint());
    }

    @Test
    public void eachNotificationStyleShowsItsViews() {
        // medium keeps the normal collapsed layout but hides the colour row in the expanded view;
        // small drops the expanded view; big puts the extended layout in the collapsed slot and
        // has no separate expanded view.
        data.edit().putString("notification_type", "medium").apply();
        send(START);
        assertEquals(R.layout.custom_bar_normal, notification().contentView.getLayoutId());
        assertEquals(View.GONE, shown(notification().bigContentView)
                .findViewById(R.id.linearLayout_sb_color_choosing_layout).getVisibility());

        data.edit().putString("notification_type", "small").apply();
        // OPACITY_CHANGED rebuilds the notification, so a style change takes effect without
        // another START.
        send(Constants.ACTION.OPACITY_CHANGED);
        assertEquals(R.layout.custom_bar_normal, notification().contentView.getLayoutId());
        assertNull(notification().bigContentView);

        data.edit().putString("notification_type", "big").apply();
        send(Constants.ACTION.OPACITY_CHANGED);
        assertEquals(R.layout.custom_status_bar_extended, notification().contentView.getLayoutId());
        assertNull(notification().bigContentView);
    }

    @Test
    public void withNotificationsOffStartOnlyToasts() {
        // STOP under notification_permission, which the settings screen writes when its
        // notification switch is turned off, still lets the overlay be added but posts no
        // foreground notification, only a toast.
        data.edit().putString("notification_permission", Constants.ACTION.STOP).apply();
        send(START);
        assertEquals(1, overlays().size());
        assertNull(notification());
        assertEquals("Enable Notification by Going to Settings", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWithoutIntentOrActionToasts() {
        // An intent whose action is null is refused with a toast.
        send(null);
        assertEquals("Unable to start Please try again", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A sticky restart delivers no intent at all.
        assertEquals(android.app.Service.START_STICKY, filter.get().onStartCommand(null, 0, 2));
        // Start id 2 follows the 1 that send used; both the null action and the null intent end in
        // the same toast and add no overlay.
        assertEquals("Unable to start Please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(overlays().isEmpty());
    }
}
