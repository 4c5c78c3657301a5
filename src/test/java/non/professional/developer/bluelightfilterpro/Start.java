package non.professional.developer.bluelightfilterpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on Robolectric's stand-in phone: opens the screen that the manifest marks as
 * launcher, waits out the splash and prints what the main screen shows. Run by the README's start
 * command; it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A phone always holds a screen brightness; Robolectric's settings start without one.
        android.provider.Settings.System.putInt(context.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        System.out.println("== " + screen.getTitle() + " (" + launch.getComponent().getShortClassName() + ")");
        System.out.println("main screen shown: " + (screen.findViewById(R.id.main_screen).getVisibility() == View.VISIBLE));
        System.out.println("filter switch: " + (((SwitchCompat) screen.findViewById(R.id.Switch)).isChecked() ? "on" : "off"));
        System.out.println("opacity: " + ((TextView) screen.findViewById(R.id.opacity_level)).getText());
        System.out.println("brightness: " + ((TextView) screen.findViewById(R.id.brightness_level)).getText());
        System.out.println("colour: " + context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("color", "#80000000"));
    }
}
