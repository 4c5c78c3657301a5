package non.professional.developer.bluelightfilterpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherShowsSplashThenMainScreen() {
        // Starter's background work is held back until the splash has been seen.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Blue_Light_Filter_Pro_Main screen = Robolectric.buildActivity(Blue_Light_Filter_Pro_Main.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.startup_image_imageview).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.main_screen).getVisibility());

        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.startup_image_imageview).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_screen).getVisibility());
    }
}
