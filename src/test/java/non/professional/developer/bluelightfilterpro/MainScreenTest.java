/*
 * Drives the main activity through Robolectric: its splash, filter switch, opacity and brightness
 * bars, colour buttons, refresh loop, navigation drawer with its time dialogs and links, and
 * native ad. Most tests build the screen with open, act on views or drawer items, and then check
 * what the screen leaves behind: intents started toward Filter, the "data" preferences, system
 * brightness settings, alarms, dialogs, toasts and started activities. Background AsyncTask work
 * is queued rather than run, and the main looper is advanced by hand, so each test decides when
 * posted work and the periodic refresh run.
 */
package non.professional.developer.bluelightfilterpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.ads.NativeExpressAdView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String START = Constants.ACTION.START;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);
    /**
     * Holds AsyncTask work handed to the executor until a test runs it; only
     * launcherShowsSplashThenMainScreen does.
     */
    private final List<Runnable> background = new ArrayList<>();
    private Blue_Light_Filter_Pro_Main screen;

    @Before
    public void holdBackgroundWork() {
        // Runs before each test, so the screen's AsyncTask jobs sit in background instead of
        // finishing during setup, and the splash stays up.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    private void open() {
        // setup drives create, start, post-create, resume and visible in that order.
        screen = Robolectric.buildActivity(Blue_Light_Filter_Pro_Main.class).setup().get();
        // The ads library asks for a billing service at start.
        shadowOf(app).clearStartedServices();
    }

    private <T extends View> T view(int id) {
        // Generic so callers assign straight to SeekBar, SwitchCompat and other view types; a
        // wrong type fails with a ClassCastException at the assignment.
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int image(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    private Intent nextService() {
        // Takes the oldest started service not yet read, or null when none is left, so each call
        // consumes one intent.
        return shadowOf(app).getNextStartedService();
    }

    private int systemSetting(String name) {
        // -1 marks a setting never written, which the write-access test relies on.
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    private Dialog chooseInDrawer(int item) {
        ((NavigationView) view(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        // If the item opens no dialog this is whatever dialog was shown last, so callers use the
        // result only for dialog items.
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the drawer item's dialog, picks the time in its picker and returns the dialog reopened. */
    private Dialog pickTime(int item, int hour, int minute) {
        chooseInDrawer(item).findViewById(R.id.button_dialog_change_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive click posted, so the returned dialog is
        // the one shown after the pick.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private ScheduledAlarm nextAlarm() {
        // Next alarm not yet read from the AlarmManager shadow, or null when none is set.
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    private void assertDailyAlarm(int hour, int minute, int requestCode, Class<?> receiver) {
        ScheduledAlarm alarm = nextAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Hour and minute are compared in the default time zone.
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // The request code and receiver class tell the two alarms apart: 100 for auto start and
        // 111 for auto off in the tests below.
        assertEquals(requestCode, shadowOf(alarm.operation).getRequestCode());
        assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // A time already gone by today first rings tomorrow.
        long now = System.currentTimeMillis();
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void launcherShowsSplashThenMainScreen() {
        open();
        // Until the queued background work runs, only the splash image is visible.
        assertEquals(View.VISIBLE, view(R.id.startup_image_imageview).getVisibility());
        assertEquals(View.GONE, view(R.id.main_screen).getVisibility());

        // Running the job and then idling the main looper delivers its result on the main thread,
        // which swaps the splash for the main screen.
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.startup_image_imageview).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.main_screen).getVisibility());
    }

    @Test
    public void filterSwitchSendsStartAndStopToFilter() {
        open();
        SwitchCompat filter = view(R.id.Switch);
        // Each click toggles the switch; the first sends START to Filter and the second STOP, read
        // in order from the started-service queue.
        filter.performClick();
        Intent start = nextService();
        assertEquals(Filter.class.getName(), start.getComponent().getClassName());
        assertEquals(START, start.getAction());
        filter.performClick();
        assertEquals(Constants.ACTION.STOP, nextService().getAction());
    }

    @Test
    public void opacityBarLabelsRepaintsSavesAndTellsRunningFilter() {
        open();
        SeekBar bar = view(R.id.opacity_controller);
        // A drag holds the bar pressed; the refresh loop leaves it where the finger is.
        bar.setPressed(true);
        bar.setProgress(200);
        // Half a second of main-looper time lets the refresh loop run; progress 200 survives it,
        // shows as 78 % and gives the preview alpha 0xC8.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(200, bar.getProgress());
        assertEquals("78 %", text(R.id.opacity_level));
        assertEquals(Color.parseColor("#C8000000"), ((ColorDrawable) view(R.id.relativeLayout).getBackground()).getColor());
        bar.setPressed(false);
        // The release is simulated by calling the listener's stop-tracking hook, which saves 200;
        // with status not START no intent goes to Filter.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(200, data.getInt("opacity", 0));
        assertNull(nextService());

        // Once status reads START, progress 10 shows 3 % (3.9 truncated) and sends nothing, while
        // 100 is saved and sends OPACITY_CHANGED.
        data.edit().putString("status", START).apply();
        bar.setProgress(10);
        assertEquals("3 %", text(R.id.opacity_level));
        assertNull(nextService());
        bar.setProgress(100);
        assertEquals(100, data.getInt("opacity", 0));
        assertEquals(Constants.ACTION.OPACITY_CHANGED, nextService().getAction());
    }

    @Test
    public void colourButtonsSaveTickUntickAndTellRunningFilter() {
        open();
        // With nothing stored, the black button carries the default tick.
        assertEquals(R.drawable.default_ticked, image(view(R.id.ib_black)));
        // Status START makes colour taps also notify the running Filter.
        data.edit().putString("status", START).apply();

        // A tap on red stores it, ticks red, clears black and sends CHANGE_COLOR.
        view(R.id.ib_red).performClick();
        assertEquals(Constants.COLORS.COLOR_RED, data.getString("color", null));
        assertEquals(R.drawable.red_ticked, image(view(R.id.ib_red)));
        assertEquals(R.drawable.default_image, image(view(R.id.ib_black)));
        assertEquals(Constants.ACTION.CHANGE_COLOR, nextService().getAction());

        // A tap on the colour already chosen shows it plain.
        view(R.id.ib_red).performClick();
        assertEquals(R.drawable.red, image(view(R.id.ib_red)));
    }

    @Test
    public void brightnessBarWritesSystemBrightness() {
        open();
        ((SeekBar) view(R.id.brightness_controller)).setProgress(200);
        // Robolectric's system settings accept the write here, so the bar's progress lands in
        // SCREEN_BRIGHTNESS unchanged; 200/255 shows as 78 %.
        assertEquals(200, systemSetting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("78 %", text(R.id.brightness_level));
    }

    /** The phone's system settings, which refuse a write from an app without write-settings access. */
    @Implements(Settings.System.class)
    public static class SystemSettingsNeedingWriteAccess extends ShadowSettings.ShadowSystem {
        @Implementation
        protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int user) {
            // canWrite follows the WRITE_SETTINGS app-op, so a test that sets that op to errored
            // makes every write on this path throw.
            if (!Settings.System.canWrite(RuntimeEnvironment.getApplication())) {
                throw new SecurityException("WRITE_SETTINGS");
            }
            // Otherwise the write goes to Robolectric's normal settings storage.
            return ShadowSettings.ShadowSystem.putStringForUser(resolver, name, value, user);
        }
    }

    @Test
    @Config(shadows = SystemSettingsNeedingWriteAccess.class)
    public void withoutWriteAccessTheSystemScreenOpensAndBrightnessIsLeftAlone() {
        // Erroring the WRITE_SETTINGS op is what makes canWrite false for this app.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // With overlay access granted, the next activity started is the write-settings screen.
        ShadowSettings.setCanDrawOverlays(true);
        open();
        // At start the screen toasts and opens the system write-settings page for this package.
        assertEquals("Write not allowed :(", ShadowToast.getTextOfLatestToast());
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());

        ((SeekBar) view(R.id.brightness_controller)).setProgress(200);
        // Neither the bar nor the automatic switch writes anything, so both settings still read
        // the unset -1, and no SecurityException escapes the taps.
        assertEquals(-1, systemSetting(Settings.System.SCREEN_BRIGHTNESS));
        view(R.id.automatic_brightness_switch).performClick();
        assertEquals(-1, systemSetting(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void automaticBrightnessSwitchWritesTheMode() {
        open();
        SwitchCompat automatic = view(R.id.automatic_brightness_switch);
        // The first click sets the mode to automatic and the second sets it back to manual.
        automatic.performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, systemSetting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        automatic.performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, systemSetting(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void overlayPermissionScreenAnswersWithAToast() {
        open();
        // Without overlay access, the screen asks for the overlay permission screen with a result
        // as it starts.
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());

        // Delivering the result runs the screen's result handler; its toast follows the overlay
        // access in force at that moment, denied first and then granted.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("onRequestPermissionsResult: Permission Not Granted", ShadowToast.getTextOfLatestToast());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("onRequestPermissionsResult: Permission  Granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshLoopFollowsStoredValues() {
        // The screen opens at opacity 100; everything changed after open reaches the views only
        // through the refresh loop.
        data.edit().putInt("opacity", 100).apply();
        open();
        data.edit().putString("color", Constants.COLORS.COLOR_BLUE).putInt("opacity", 150).putString("status", START).apply();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        // After half a second the loop has pushed each stored value to the views: blue ticked,
        // filter switch on for status START, automatic switch on, 150 shown as 58 % with preview
        // alpha 0x96, and brightness 128 shown as 50 %.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.drawable.blue_ticked, image(view(R.id.ib_blue)));
        assertEquals(R.drawable.default_image, image(view(R.id.ib_black)));
        assertTrue(((SwitchCompat) view(R.id.Switch)).isChecked());
        assertTrue(((SwitchCompat) view(R.id.automatic_brightness_switch)).isChecked());
        assertEquals("58 %", text(R.id.opacity_level));
        assertEquals(150, ((SeekBar) view(R.id.opacity_controller)).getProgress());
        assertEquals("50 %", text(R.id.brightness_level));
        assertEquals(Color.parseColor("#964420FC"), ((ColorDrawable) view(R.id.relativeLayout).getBackground()).getColor());
    }

    @Test
    public void refreshLoopStopsWithTheScreenAndStartsAgainWithIt() {
        ActivityController<Blue_Light_Filter_Pro_Main> controller = Robolectric.buildActivity(Blue_Light_Filter_Pro_Main.class).setup();
        screen = controller.get();
        // Pause and stop end the loop, so a full second later the blue change is still not shown.
        controller.pause().stop();
        data.edit().putString("color", Constants.COLORS.COLOR_BLUE).apply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.blue, image(view(R.id.ib_blue)));

        // Restart and resume start the loop again, and the green change shows within half a
        // second.
        controller.restart().resume();
        data.edit().putString("color", Constants.COLORS.COLOR_GREEN).apply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.drawable.green_ticked, image(view(R.id.ib_green)));
    }

    @Test
    public void homeButtonOpensTheDrawer() {
        open();
        DrawerLayout drawer = view(R.id.drawer_layout);
        // The home item is handled and starts the drawer slide.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        // The slide runs to its end, as the next frames would draw it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll steps the slide forward as a drawn frame would, and the idle after it runs
        // what that posts.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void autoStartSavesThePickedTimeAndSetsADailyAlarm() {
        open();
        Dialog dialog = chooseInDrawer(R.id.auto_start_action);
        // The auto off item reuses this dialog layout, including the dialog_auto_start_switch id,
        // with its own title and preference key.
        assertEquals("Auto Start", ((TextView) dialog.findViewById(R.id.dialog_textView_title)).getText());
        // With no stored time the dialog shows midnight in 12-hour form.
        assertEquals("12:00AM", ((TextView) dialog.findViewById(R.id.textView_dialogTime)).getText());
        SwitchCompat enabled = dialog.findViewById(R.id.dialog_auto_start_switch);
        assertFalse(enabled.isChecked());
        enabled.performClick();
        // The switch stores START under auto_start_state.
        assertEquals(START, data.getString("auto_start_state", null));

        dialog = pickTime(R.id.auto_start_action, 7, 0);
        // Hour and minute are stored as strings, with a 24-hour hour and an unpadded minute; the
        // label shows 7:00AM and the toast 7:00am.
        assertEquals("7", data.getString("auto_start_time_hour", null));
        assertEquals("0", data.getString("auto_start_time_minute", null));
        assertEquals("7:00AM", ((TextView) dialog.findViewById(R.id.textView_dialogTime)).getText());
        assertTrue(((SwitchCompat) dialog.findViewById(R.id.dialog_auto_start_switch)).isChecked());
        assertEquals("Filter will be started automatically at 7:00am", ShadowToast.getTextOfLatestToast());
        // Picking a time while enabled sets a daily RTC_WAKEUP alarm with request code 100 for the
        // auto start receiver.
        assertDailyAlarm(7, 0, 100, Auto_Start_Reciever.class);
    }

    @Test
    public void autoOffSetsItsAlarmOnlyWhileEnabled() {
        open();
        Dialog dialog = pickTime(R.id.auto_off_action, 22, 30);
        // Picking a time while auto off is disabled gives a toast and no alarm, though the dialog
        // label still shows 22:30 as 10:30PM.
        assertEquals("Enable Auto Off to Off Automatically", ShadowToast.getTextOfLatestToast());
        assertNull(nextAlarm());
        assertEquals("Auto Off", ((TextView) dialog.findViewById(R.id.dialog_textView_title)).getText());
        assertEquals("10:30PM", ((TextView) dialog.findViewById(R.id.textView_dialogTime)).getText());

        // Enabling stores START under auto_off_state; picking 0:00 then sets the alarm with
        // request code 111 and reports the time as 12:00am.
        dialog.findViewById(R.id.dialog_auto_start_switch).performClick();
        assertEquals(START, data.getString("auto_off_state", null));
        pickTime(R.id.auto_off_action, 0, 0);
        assertEquals("Filter will be Turned Off automatically at 12:00am", ShadowToast.getTextOfLatestToast());
        assertDailyAlarm(0, 0, 111, Auto_Off_Reciever.class);
    }

    @Test
    public void drawerOpensSettingsAndStorePagesFallingBackToTheWeb() {
        open();
        chooseInDrawer(R.id.settings_action);
        // The app's own Settings activity is named in full, since Settings in this file means the
        // system provider class.
        assertEquals(non.professional.developer.bluelightfilterpro.Settings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The notes item opens a store-app link for another package.
        chooseInDrawer(R.id.action_notes);
        assertEquals("market://details?id=non.professional.developer.stickynotes",
                shadowOf(screen).getNextStartedActivity().getDataString());

        // No store app: only the web page opens.
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // The fake browser resolves the web address only; checkActivities makes startActivity
        // throw for intents nothing resolves, so the store-app intent fails and the screen falls
        // back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        chooseInDrawer(R.id.action_rate_us);
        assertEquals(web, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareAndReportOpenChoosers() {
        open();
        chooseInDrawer(R.id.share_action);
        // Both items wrap their intent in a chooser, so the real intent is read from EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the store details link for this app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=non.professional.developer.bluelightfilterpro"));

        chooseInDrawer(R.id.report_action);
        Intent report = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The report mail is pre-filled with one recipient and a fixed subject.
        assertArrayEquals(new String[]{"contact@mail.example"}, report.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Blue Light Filter Pro - Report", report.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void nativeAdStaysHiddenUntilAnAdHasLoaded() {
        open();
        NativeExpressAdView ad = view(R.id.native_ad);
        // The ad view stays GONE until its listener hears that an ad loaded; invoking onAdLoaded
        // directly makes it VISIBLE with no network load.
        assertEquals(View.GONE, ad.getVisibility());
        ad.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, ad.getVisibility());
    }
}
