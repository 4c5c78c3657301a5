/*
 * Runs the main screen of a screen-filter app. It has a drawer menu, a switch that sends start and
 * stop actions to the Filter service, an opacity bar and six colour buttons that tint a preview
 * view, and a bar and switch that write the system brightness and its automatic mode. Settings
 * live in the private "data" preferences under "color", "opacity", "status" and the auto start and
 * auto off keys. onCreate builds the views and asks for the write-settings and overlay
 * permissions. onStart then begins a 500 ms loop that redraws everything from preferences and
 * system settings until onStop ends it, and the drawer opens two dialogs that schedule daily
 * broadcasts.
 */
package non.professional.developer.bluelightfilterpro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Registered as the drawer's item listener in onCreate, so onNavigationItemSelected receives every
 * drawer tap.
 */
public class Blue_Light_Filter_Pro_Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final int REQUEST_CODE = 0;
    private TextView brightnessLevel;
    private TextView opacityLevel;
    private SeekBar brightness_controller;
    private SeekBar opacity_controller;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle toggle;
    NavigationView navigationView;
    /**
     * switchCompat mirrors the "status" preference and sends start or stop actions to the service;
     * automatic_brightness_switch mirrors the system brightness mode and writes it back.
     */
    SwitchCompat switchCompat, automatic_brightness_switch;
    /**
     * Preview view whose background is painted with the chosen colour at the current opacity, by
     * updateBG and by the refresh loop.
     */
    RelativeLayout layout;
    /**
     * Created on the main thread in onCreate, so the runnables posted to it run there as well.
     */
    private Handler mHandler;
    /**
     * Found the first time onStart runs, and ib_red being null marks that they have not been
     * looked up yet.
     */
    ImageButton ib_black, ib_red, ib_blue, ib_green, ib_sky_blue, ib_pink;
    /**
     * Opened in onCreate; the refresh loop and updateBG open the same "data" file again by name.
     */
    private SharedPreferences preferences;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Last raw system brightness read, on the 0 to 255 scale that the brightness bar also uses
     * after setMax(255).
     */
    int curBrightnessValue = 0;
    /**
     * This is the overlay alpha, 0 to 242, as last loaded from preferences or set on the opacity
     * bar.
     */
    int opacity = 0;

    /**
     * Request code for the overlay permission screen; onActivityResult acts only on results that
     * carry it.
     */
    static int OVERLAY_PERMISSION_REQ_CODE = 1234;


    String TAG = "Blue Light Filter Pro";
    /**
     * The auto start or auto off dialog shown most recently. The change-time button of either
     * dialog dismisses whatever this holds before it shows its picker, and each dialog method
     * replaces it.
     */
    AlertDialog dialog;
    ScrollView scrollView;
    /**
     * Splash image that Starter hides after its wait, together with scrollView, which it shows.
     */
    ImageView startup_image_imageview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_blue__light__filter__pro__main);


        //set up drawerlayout and toolbar
        drawerLayout = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        // syncState draws the drawer indicator in its current state, and onOptionsItemSelected
        // passes home taps to this toggle.
        toggle.syncState();

        //set up toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //set up navigation view
        navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);

        // Must exist before onStart posts the refresh loop; onCreate always runs first, so it is
        // ready.
        mHandler = new Handler();

        //display splash
        scrollView = findViewById(R.id.main_screen);
        startup_image_imageview = findViewById(R.id.startup_image_imageview);

        // Keeps the splash image up for about 1.5 seconds on a background thread, then swaps it
        // for the main scroll view.
        new Starter().execute("");

        NativeExpressAdView adView = findViewById(R.id.native_ad);
        // The native ad stays GONE, taking no space, until its listener reports a loaded ad, so a
        // failed load leaves no empty slot.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());


        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


        // Create an ad request.
        AdView mAdView = findViewById(R.id.adView);
        // The banner gets a plain request with no extra targeting.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        layout = findViewById(R.id.relativeLayout);

        // Set before setupAndControlOpacity, which reads it at once at the end of onCreate, and
        // before any listener can fire.
        preferences = getSharedPreferences("data", MODE_PRIVATE);

        switchCompat = findViewById(R.id.Switch);
        switchCompat.setSwitchPadding(40);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("TAG", "onCheckedChanged: " + isChecked);
                // Each change of state, whether a user tap or the refresh loop's setChecked when
                // the stored status differs, sends one start or stop action to Filter. This screen
                // never writes "status"; it only reads it.
                Intent serviceIntent = new Intent(Blue_Light_Filter_Pro_Main.this, Filter.class);
                if (isChecked) {
                    serviceIntent.setAction("non.professional.developer.bluelightfilterpro.action.start");
                } else {
                    serviceIntent.setAction("non.professional.developer.bluelightfilterpro.action.stop");
                }
                startService(serviceIntent);
            }
        });


        automatic_brightness_switch = findViewById(R.id.automatic_brightness_switch);
        // This writes the system brightness mode directly, so it relies on the same write-settings
        // permission as the brightness bar. Without it the write is refused and the mode stays as
        // it is.
        automatic_brightness_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked) {
                        android.provider.Settings.System.putInt(Blue_Light_Filter_Pro_Main.this.getContentResolver(),
                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    } else {
                        android.provider.Settings.System.putInt(Blue_Light_Filter_Pro_Main.this.getContentResolver(),
                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    }
                } catch (SecurityException e) {
                    // No write-settings access: the refresh loop shows the system's mode again.
                }
            }
        });

        ////check for write settings and overlay permission from user
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 on, writing system settings needs the user's grant. Without it the
            // brightness bar and label fields stay unset in this run, and the user is sent to this
            // package's system settings screen instead.
            boolean retVal = android.provider.Settings.System.canWrite(this);
            Log.d(TAG, "Can Write Settings: " + retVal);
            if (retVal) {
                setupAndControlSystemBrightness();
            } else {
                Toast.makeText(this, "Write not allowed :(", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }

            // This check runs whatever the write check found, so both system screens may open in
            // turn. Only this one is started for a result, which arrives in onActivityResult.
            if (!android.provider.Settings.canDrawOverlays(this)) {
                ////If the draw over permission is not available to open the settings screen
                ////to grant the permission.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            }

        } else {
            // Below API 23 no runtime check is made, and the bar is set up straight away.
            setupAndControlSystemBrightness();
        }


        //Setup Opacity
        setupAndControlOpacity();


    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the refresh loop; onStart begins it again.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are passed to the superclass only.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= 23) {
                // The overlay permission is re-read from the system here; resultCode is not
                // consulted.
                if (!android.provider.Settings.canDrawOverlays(this)) {
                    // You don't have permission
                    Toast.makeText(this, "onRequestPermissionsResult: Permission Not Granted", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, "onRequestPermissionsResult: Permission  Granted", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }


    @Override
    protected void onStart() {
        super.onStart();


        // onStart runs on the main thread, so runOnUiThread runs this first pass at once; later
        // passes come from mHandler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Read afresh on every pass, so a colour changed elsewhere shows within 500 ms.
                final String mCurrentSelectedColor = getSharedPreferences("data", MODE_PRIVATE).getString("color", "#80000000");

                // If ib_red is still null, none of the six buttons has been looked up yet. That
                // happens only on the first pass of this activity instance.
                if (ib_red == null) {
                    ib_black = findViewById(R.id.ib_black);
                    ib_red = findViewById(R.id.ib_red);
                    ib_blue = findViewById(R.id.ib_blue);
                    ib_green = findViewById(R.id.ib_green);
                    ib_sky_blue = findViewById(R.id.ib_sky_blue);
                    ib_pink = findViewById(R.id.ib_pink);

                    setSelected();
                } else {
                    setSelected();
                }


                ////getting status of automatic brightness
                try {

                    // A missing setting throws SettingNotFoundException, and the switch is then
                    // left as it is. setChecked notifies the listener only when the state changes,
                    // so a mode changed elsewhere is written back once with the same value.
                    if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        automatic_brightness_switch.setChecked(true);
                    } else {
                        automatic_brightness_switch.setChecked(false);
                    }
                } catch (Exception e) {

                }

                //getting status of filter
                if (preferences.getString("status", "non.professional.developer.bluelightfilterpro.action.stop").equals("non.professional.developer.bluelightfilterpro.action.start")) {
                    // Like the brightness switch, setChecked fires the filter switch's listener
                    // only on a change, and the listener then sends the matching action to Filter.
                    switchCompat.setChecked(true);
                } else {
                    switchCompat.setChecked(false);
                }

                ///set brightness level
                try {

                    // Throws when the setting is missing, or when the brightness fields were never
                    // set up because write access was refused. Either way this pass prints the
                    // trace and goes on.
                    curBrightnessValue = android.provider.Settings.System.getInt(
                            getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS);
                    brightnessLevel.setText(Constants.getPercentage(curBrightnessValue));
                    // When the value differs from the bar's, setProgress fires the bar's listener,
                    // which writes it back to the system setting and updates the label if it is
                    // above 3.
                    brightness_controller.setProgress(curBrightnessValue);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A bar value of 25 or less, or a bar held in a drag, only refreshes the label.
                // Otherwise the opacity field, the label and the bar are reloaded from the saved
                // "opacity" preference.
                if (opacity_controller.getProgress() <= 25 || opacity_controller.isPressed()) {
                    opacityLevel.setText(Constants.getPercentage(opacity_controller.getProgress()));
                } else {
                    // For example, a stored 180 with the bar resting at 100 sets the field, the
                    // label and the bar back to 180. That setProgress fires the opacity listener
                    // too, which counts the change, calls updateBG and, with the filter running,
                    // saves and resends the value.
                    opacity = preferences.getInt("opacity", 0);
                    opacityLevel.setText(Constants.getPercentage(opacity));
                    opacity_controller.setProgress(opacity);
                }

                // Takes the six RGB digits whether or not the stored colour has an alpha prefix;
                // the stored string needs at least six characters.
                String sub = mCurrentSelectedColor.substring(mCurrentSelectedColor.length() - 6);
                // The colour is rebuilt as "#" + opacity in hex + the last six hex digits of the
                // stored colour, so the stored colour's own alpha is dropped. For example, opacity
                // 128 and "#4420fc" give "#804420FC", and opacity 200 and "#AD49000A" give
                // "#C849000A". The alpha always takes two hex digits, so 10 gives "#0A4420FC".
                final String finalColor = "#" + String.format("%02X", opacity) + sub.toUpperCase();
                try {
                    Log.d(TAG, "showNotification:no error occured with " + finalColor);
                    // Color.parseColor throws on a malformed string, and the fallback below then
                    // paints the half-transparent black default.
                    layout.setBackgroundColor(Color.parseColor(finalColor));

                } catch (Exception e) {
                    Log.d(TAG, "showNotification: error occured with " + finalColor);
                    layout.setBackgroundColor(Color.parseColor("#80000000"));

                }


                // Re-posting itself makes this runnable run every 500 ms until onStop removes it.
                // Each pass re-reads system settings and preferences, so the switches, labels and
                // background follow changes made outside this screen.
                mHandler.postDelayed(this, 500);
            }
        });

    }

    /**
     * Loads the saved opacity into the field, the bar and the label. It then attaches the listener
     * that keeps the preview, the stored value and a running service in step with the bar.
     */
    private void setupAndControlOpacity() {

        opacity = preferences.getInt("opacity", 0);
        opacity_controller = findViewById(R.id.opacity_controller);
        opacityLevel = findViewById(R.id.opacity_level);

        opacity_controller.setProgress(opacity);
        // The bar runs from 0 to 242, the same range as the opacity field and the alpha digits
        // built from it.
        opacity_controller.setMax(242);
        opacityLevel.setText(Constants.getPercentage(opacity));

        // Listenter for Opacity seekBar
        opacity_controller.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Listener fields kept between callbacks: progress holds the last value of 25 or more,
            // and count counts such changes since the last periodic save.
            int progress = 0, count = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                //Opacity < 25
                if (i < 25) {
                    opacityLevel.setText(Constants.getPercentage(i));
                } else {
                    //Opacity >= 25
                    opacityLevel.setText(Constants.getPercentage(i));
                    progress = i;
                    count++;

                    //save opacity every 15 progress changes
                    if (count == 15) {

                        preferences.edit().putInt("opacity", progress).apply();
                        count = 0;
                    }
                    // updateBG reads this field, so it must hold the new value before that call.
                    opacity = progress;
                    updateBG();

                    //Changing Opacity if service is running
                    if (preferences.getString("status", "non.professional.developer.bluelightfilterpro.action.stop").equals("non.professional.developer.bluelightfilterpro.action.start")) {

                        preferences.edit().putInt("opacity", progress).apply();
                        Intent serviceIntent = new Intent(Blue_Light_Filter_Pro_Main.this, Filter.class);
                        serviceIntent.setAction("non.professional.developer.bluelightfilterpro.action.opacity_changed");
                        startService(serviceIntent);

                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // On release the last value of 25 or more is stored, and sent again if the filter is
            // running. With the filter off only a value above 25 is stored, so releasing at
            // exactly 25 keeps the older value. Dragging down to 10 and letting go stores the last
            // value that was 25 or more, not 10.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //controlling opacity after User stops tracking
                if (preferences.getString("status", "non.professional.developer.bluelightfilterpro.action.stop").equals("non.professional.developer.bluelightfilterpro.action.start")) {

                    preferences.edit().putInt("opacity", progress).apply();
                    Intent serviceIntent = new Intent(Blue_Light_Filter_Pro_Main.this, Filter.class);
                    serviceIntent.setAction("non.professional.developer.bluelightfilterpro.action.opacity_changed");
                    startService(serviceIntent);

                } else {
                    if (progress > 25) {
                        preferences.edit().putInt("opacity", progress).apply();
                    }
                }

            }
        });

    }

    /**
     * Called only when settings may be written, or below API 23, because the bar's listener writes
     * the system brightness on each change.
     */
    private void setupAndControlSystemBrightness() {
        brightness_controller = findViewById(R.id.brightness_controller);
        brightnessLevel = findViewById(R.id.brightness_level);
        try {

            // Copies the current system level into the field, the label and the bar; a missing
            // setting is printed and the bar keeps its default.
            curBrightnessValue = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
            brightnessLevel.setText(Constants.getPercentage(curBrightnessValue));
            brightness_controller.setProgress(curBrightnessValue);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The range 0 to 255 matches the SCREEN_BRIGHTNESS scale, so bar values are written with
        // no conversion.
        brightness_controller.setMax(255);
        brightness_controller.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                // Runs for each change, whether a user drag or a setProgress from the refresh
                // loop, so the screen brightness follows the bar directly.
                android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, i);


                // At 3 and below the label is not updated and keeps the last value above 3. For
                // example, sliding from 10 down to 2 leaves it showing 4 or whatever value came
                // last above 3.
                if (i > 3) {
                    brightnessLevel.setText(Constants.getPercentage(i));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle consumes a home button tap and opens or closes the drawer.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();

        // The report item is consumed here and does nothing else.
        if (id == R.id.action_report_us) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Handles taps on the six colour buttons, matched by view id. Each case first sets the tapped
     * button's image: plain if its colour is already stored, ticked if not. It then stores that
     * colour and calls resetall. For example, with "#4420fc" stored, tapping red ticks red, stores
     * "#AD49000A" and clears blue. Tapping blue again instead shows blue plain until the next
     * refresh pass, where setSelected ticks it again.
     */
    public void colorButtonController(View view) {
        String COLOR = preferences.getString("color", "#80000000");
        switch (view.getId()) {
            case R.id.ib_black:
                if (COLOR.equals("#80000000")) {
                    ib_black.setImageResource(R.drawable.default_image);
                } else {
                    ib_black.setImageResource(R.drawable.default_ticked);
                }
                preferences.edit().putString("color", "#80000000").apply();
                resetall();
                break;
            case R.id.ib_red:

                if (COLOR.equals("#AD49000A")) {
                    ib_red.setImageResource(R.drawable.red);
                } else {
                    ib_red.setImageResource(R.drawable.red_ticked);
                }
                preferences.edit().putString("color", "#AD49000A").apply();
                resetall();
                break;
            case R.id.ib_blue:

                if (COLOR.equals("#4420fc")) {
                    ib_blue.setImageResource(R.drawable.blue);
                } else {
                    ib_blue.setImageResource(R.drawable.blue_ticked);
                }
                preferences.edit().putString("color", "#4420fc").apply();
                resetall();
                break;
            case R.id.ib_green:

                if (COLOR.equals("#6fbe44")) {
                    ib_green.setImageResource(R.drawable.green);
                } else {
                    ib_green.setImageResource(R.drawable.green_ticked);
                }
                preferences.edit().putString("color", "#6fbe44").apply();
                resetall();
                break;
            case R.id.ib_sky_blue:

                if (COLOR.equals("#06d7f6")) {
                    ib_sky_blue.setImageResource(R.drawable.sky_blue);
                } else {
                    ib_sky_blue.setImageResource(R.drawable.sky_blue_ticked);
                }
                preferences.edit().putString("color", "#06d7f6").apply();
                resetall();
                break;
            case R.id.ib_pink:

                if (COLOR.equals("#fe8c03")) {
                    ib_pink.setImageResource(R.drawable.pink);
                } else {
                    ib_pink.setImageResource(R.drawable.pink_ticked);
                }
                preferences.edit().putString("color", "#fe8c03").apply();
                resetall();
                break;
            default:
                break;
        }
    }


    /**
     * Uses the newly stored colour to put the plain image on the other five buttons. The chosen
     * button keeps the image that colorButtonController set, and a colour that matches none of the
     * six changes no image.
     */
    private void resetall() {
        String COLOR = preferences.getString("color", "#80000000");
        Log.d(TAG, "resetall: called - Color " + COLOR);
        if (COLOR.equals("#AD49000A")) {
            ib_black.setImageResource(R.drawable.default_image);
            ib_blue.setImageResource(R.drawable.blue);
            ib_green.setImageResource(R.drawable.green);
            ib_sky_blue.setImageResource(R.drawable.sky_blue);
            ib_pink.setImageResource(R.drawable.pink);
        }

        if (COLOR.equals("#4420fc")) {
            ib_black.setImageResource(R.drawable.default_image);
            ib_red.setImageResource(R.drawable.red);
            ib_green.setImageResource(R.drawable.green);
            ib_sky_blue.setImageResource(R.drawable.sky_blue);
            ib_pink.setImageResource(R.drawable.pink);
        }

        if (COLOR.equals("#6fbe44")) {
            ib_black.setImageResource(R.drawable.default_image);
            ib_red.setImageResource(R.drawable.red);
            ib_blue.setImageResource(R.drawable.blue);
            ib_sky_blue.setImageResource(R.drawable.sky_blue);
            ib_pink.setImageResource(R.drawable.pink);
        }

        if (COLOR.equals("#06d7f6")) {
            ib_black.setImageResource(R.drawable.default_image);
            ib_red.setImageResource(R.drawable.red);
            ib_blue.setImageResource(R.drawable.blue);
            ib_green.setImageResource(R.drawable.green);
            ib_pink.setImageResource(R.drawable.pink);
        }

        if (COLOR.equals("#fe8c03")) {
            ib_black.setImageResource(R.drawable.default_image);
            ib_red.setImageResource(R.drawable.red);
            ib_blue.setImageResource(R.drawable.blue);
            ib_green.setImageResource(R.drawable.green);
            ib_sky_blue.setImageResource(R.drawable.sky_blue);
        }


        if (COLOR.equals("#80000000")) {
            ib_red.setImageResource(R.drawable.red);
            ib_blue.setImageResource(R.drawable.blue);
            ib_green.setImageResource(R.drawable.green);
            ib_sky_blue.setImageResource(R.drawable.sky_blue);
            ib_pink.setImageResource(R.drawable.pink);
        }

        // Only a running filter is told to change colour; otherwise nothing is sent.
        if (preferences.getString("status", "non.professional.developer.bluelightfilterpro.action.stop").equals("non.professional.developer.bluelightfilterpro.action.start")) {
            Intent serviceIntent = new Intent(this, Filter.class);
            serviceIntent.setAction("non.professional.developer.bluelightfilterpro.action.changecolor");
            startService(serviceIntent);
        }

    }

    /**
     * Shows the stored colour as the one ticked button and the other five plain; an unknown stored
     * colour changes nothing. The refresh loop calls this on every pass, so a known choice is
     * ticked again within 500 ms.
     */
    private void setSelected() {
        String COLOR = preferences.getString("color", "#80000000");
        Log.d(TAG, "set selected: called - Color " + COLOR);
        if (COLOR.equals("#AD49000A")) {
            ib_black.setImageResource(R.drawable.default_image);
            ib_red.setImageResource(R.drawable.red_ticked);
            ib_blue.setImageResource(R.drawable.blue);
            ib_green.setImageResource(R.drawable.green);
            ib_sky_blue.setImageResource(R.drawable.sky_blue);
            ib_pink.setImageResource(R.drawable.pink);
        }

        if (COLOR.equals("#4420fc")) {
            ib_black.setImageResource(R.drawable.default_image);
            ib_blue.setImageResource(R.drawable.blue_ticked);
            ib_red.setImageResource(R.drawable.red);
            ib_green.setImageResource(R.drawable.green);
            ib_sky_blue.setImageResource(R.drawable.sky_blue);
            ib_pink.setImageResource(R.drawable.pink);
        }

        if (COLOR.equals("#6fbe44")) {
            ib_black.setImageResource(R.drawable.default_image);
            ib_green.setImageResource(R.drawable.green_ticked);
            ib_red.setImageResource(R.drawable.red);
            ib_blue.setImageResource(R.drawable.blue);
            ib_sky_blue.setImageResource(R.drawable.sky_blue);
            ib_pink.setImageResource(R.drawable.pink);
        }

        if (COLOR.equals("#06d7f6")) {
            ib_black.setImageResource(R.drawable.default_image);
            ib_sky_blue.setImageResource(R.drawable.sky_blue_ticked);
            ib_red.setImageResource(R.drawable.red);
            ib_blue.setImageResource(R.drawable.blue);
            ib_green.setImageResource(R.drawable.green);
            ib_pink.setImageResource(R.drawable.pink);
        }

        if (COLOR.equals("#fe8c03")) {
            ib_black.setImageResource(R.drawable.default_image);
            ib_pink.setImageResource(R.drawable.pink_ticked);
            ib_red.setImageResource(R.drawable.red);
            ib_blue.setImageResource(R.drawable.blue);
            ib_green.setImageResource(R.drawable.green);
            ib_sky_blue.setImageResource(R.drawable.sky_blue);
        }


        if (COLOR.equals("#80000000")) {
            ib_black.setImageResource(R.drawable.default_ticked);
            ib_red.setImageResource(R.drawable.red);
            ib_blue.setImageResource(R.drawable.blue);
            ib_green.setImageResource(R.drawable.green);
            ib_sky_blue.setImageResource(R.drawable.sky_blue);
            ib_pink.setImageResource(R.drawable.pink);
        }
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Unknown ids do nothing here, but still close the drawer and return true like every other
        // item.
        switch (item.getItemId()) {
            case R.id.auto_start_action:
                showAutoStartDialog();

                break;
            case R.id.auto_off_action:
                showAutoOffDialog();

                break;
            case R.id.settings_action:
                startActivity(new Intent(this, Settings.class));

                break;
            case R.id.action_notes:
                try {
                    // Tries the store's market link first. When no app handles it,
                    // ActivityNotFoundException sends the same page to a browser through the web
                    // URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=non.professional.developer.stickynotes")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=non.professional.developer.stickynotes")));

                }
                break;
            case R.id.share_action:
                // A plain-text share through the system chooser, so the user picks the target app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "Protect Your Eyes Using Blue Light Filter Download. https://play.google.com/store/apps/details?id=non.professional.developer.bluelightfilterpro   . Protect your eyes from BlueLight that coming from phone or tablet....");
                startActivity(Intent.createChooser(intent, "Share App"));
                break;
            case R.id.report_action:
                // Prefills the recipient, the subject and the body; the chooser lists apps able to
                // send plain text.
                Intent report_intent = new Intent(Intent.ACTION_SEND);
                report_intent.setType("text/plain");
                report_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                report_intent.putExtra(Intent.EXTRA_SUBJECT, "Blue Light Filter Pro - Report");
                report_intent.putExtra(Intent.EXTRA_TEXT, "Thanks For Reporting!.");
                startActivity(Intent.createChooser(report_intent, "Send Email"));
                break;
            case R.id.action_rate_us:
                try {
                    // Same market-then-web fallback, built from this app's own package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));

                }
                break;
            default:
                break;

        }
        // Closes the drawer after any item, and only when it is open.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    /**
     * Builds the auto off dialog from the layout it shares with auto start and shows the stored
     * time and on/off state. A picked time is always stored. A daily alarm is scheduled only when
     * auto off is enabled, and the dialog then reopens with the new time.
     */
    private void showAutoOffDialog() {

        // Hour and minute are stored as unpadded strings such as "7" and "5"; until a time is
        // picked the "00" defaults give midnight.
        String hh = preferences.getString("auto_off_time_hour", "00");
        String mm = preferences.getString("auto_off_time_minute", "00");

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.auto_start_dialog, findViewById(R.id.auto_start_dialog_root));

        TextView title = v.findViewById(R.id.dialog_textView_title);
        title.setText("Auto Off");

        ImageView imageView = v.findViewById(R.id.dialog_imageView_logo);
        imageView.setImageResource(R.drawable.ic_action_off);

        SwitchCompat auto_off = v.findViewById(R.id.dialog_auto_start_switch);

        if (preferences.getString("auto_off_state", "non.professional.developer.bluelightfilterpro.action.stop").equals("non.professional.developer.bluelightfilterpro.action.start")) {
            auto_off.setChecked(true);
        } else {
            auto_off.setChecked(false);
        }


        // The switch only records the state. The alarm is set when a time is picked, and switching
        // off here sends nothing to the alarm manager.
        auto_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferences.edit().putString("auto_off_state", "non.professional.developer.bluelightfilterpro.action.start").apply();
                } else {
                    preferences.edit().putString("auto_off_state", "non.professional.developer.bluelightfilterpro.action.stop").apply();
                }
            }
        });


        TextView time = v.findViewById(R.id.textView_dialogTime);
        // In an English locale, a stored "13" and "30" show as "1:30PM", and the defaults show
        // "12:00AM".
        time.setText(get12HRTime(hh, mm).toUpperCase());

        Button btn = v.findViewById(R.id.button_dialog_change_time);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens at the stored hour and minute, parsed from their strings, and
                // false selects the 12-hour layout.
                TimePickerDialog mTimePicker = new TimePickerDialog(Blue_Light_Filter_Pro_Main.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // Stored whether or not auto off is enabled, so the next dialog opens at
                        // this time.
                        preferences.edit().putString("auto_off_time_hour", "" + hour).apply();
                        preferences.edit().putString("auto_off_time_minute", "" + minute).apply();


                        Log.d("TAG", "onTimeSet: minute " + minute);
                        // The state is read when the time is set, so the switch must be on before
                        // a time is picked for an alarm to be scheduled.
                        if (preferences.getString("auto_off_state", "non.professional.developer.bluelightfilterpro.action.stop").equals("non.professional.developer.bluelightfilterpro.action.start")) {

                            Calendar calendar = Calendar.getInstance();
                            Intent receiverIntent = new Intent(Blue_Light_Filter_Pro_Main.this, Auto_Off_Reciever.class);

                            // Only hour and minute are replaced on today's date. Seconds and
                            // milliseconds keep their current values. A time already gone by today
                            // first rings tomorrow.
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minute);
                            // For example, at 22:10 picking 7:05 finds today's 07:05 already past,
                            // so the first alarm is tomorrow at 07:05.
                            if (calendar.before(Calendar.getInstance())) {
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }


                            // A fixed request code with FLAG_UPDATE_CURRENT gives a matching
                            // PendingIntent each time, so setRepeating replaces the earlier auto
                            // off alarm instead of adding one.
                            PendingIntent intent = PendingIntent.getBroadcast(Blue_Light_Filter_Pro_Main.this, Constants.KEYS.REQUEST_CODE_OFF, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            // RTC_WAKEUP uses wall-clock time and wakes the device, and the alarm
                            // repeats every INTERVAL_DAY after the first time.
                            manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, intent);
                            Toast.makeText(Blue_Light_Filter_Pro_Main.this, "Filter will be Turned Off automatically at " + get12HRTime("" + hour, "" + minute), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Blue_Light_Filter_Pro_Main.this, "Enable Auto Off to Off Automatically", Toast.LENGTH_SHORT).show();
                        }

                        // The old dialog was dismissed before the picker opened, so this shows a
                        // fresh one with the saved time and stores it in the dialog field.
                        showAutoOffDialog();


                    }
                }, Integer.parseInt(hh), Integer.parseInt(mm), false);

                mTimePicker.setTitle("Auto Off Time...");

                // dialog holds the dialog that owns this button, so it is closed before the picker
                // appears.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                mTimePicker.show();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(Blue_Light_Filter_Pro_Main.this);
        builder.setView(v);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Mirrors showAutoOffDialog for auto start. It uses the auto_start preference keys, the
     * REQUEST_CODE alarm code and Auto_Start_Reciever as the broadcast target.
     */
    private void showAutoStartDialog() {

        String hh = preferences.getString("auto_start_time_hour", "00");
        String mm = preferences.getString("auto_start_time_minute", "00");

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.auto_start_dialog, findViewById(R.id.auto_start_dialog_root));

        TextView title = v.findViewById(R.id.dialog_textView_title);
        title.setText("Auto Start");

        ImageView imageView = v.findViewById(R.id.dialog_imageView_logo);
        imageView.setImageResource(R.drawable.ic_action_clock);


        SwitchCompat auto_start = v.findViewById(R.id.dialog_auto_start_switch);


        if (preferences.getString("auto_start_state", "non.professional.developer.bluelightfilterpro.action.stop").equals("non.professional.developer.bluelightfilterpro.action.start")) {
            auto_start.setChecked(true);
        } else {
            auto_start.setChecked(false);
        }

        auto_start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferences.edit().putString("auto_start_state", "non.professional.developer.bluelightfilterpro.action.start").apply();
                } else {
                    preferences.edit().putString("auto_start_state", "non.professional.developer.bluelightfilterpro.action.stop").apply();
                }
            }
        });


        TextView time = v.findViewById(R.id.textView_dialogTime);
        time.setText(get12HRTime(hh, mm).toUpperCase());

        Button btn = v.findViewById(R.id.button_dialog_change_time);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TimePickerDialog mTimePicker = new TimePickerDialog(Blue_Light_Filter_Pro_Main.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // Unpadded values, for example 21 and 0 stored as "21" and "0", which
                        // get12HRTime still reads as 21:00.
                        preferences.edit().putString("auto_start_time_hour", "" + hour).apply();
                        preferences.edit().putString("auto_start_time_minute", "" + minute).apply();


                        // As with auto off, the state is read when the time is set, not when the
                        // switch is toggled.
                        if (preferences.getString("auto_start_state", "non.professional.developer.bluelightfilterpro.action.stop").equals("non.professional.developer.bluelightfilterpro.action.start")) {

                            Calendar calendar = Calendar.getInstance();
                            Intent receiverIntent = new Intent(Blue_Light_Filter_Pro_Main.this, Auto_Start_Reciever.class);

                            // Today at the picked time, moved to tomorrow if it has passed. For
                            // example, at 21:00 picking 20:30 gives tomorrow at 20:30.
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minute);
                            if (calendar.before(Calendar.getInstance())) {
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }


                            // Its own request code and receiver keep this apart from the auto off
                            // alarm, so picking again replaces only the earlier auto start alarm.
                            PendingIntent intent = PendingIntent.getBroadcast(Blue_Light_Filter_Pro_Main.this, Constants.KEYS.REQUEST_CODE, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, intent);
                            Toast.makeText(Blue_Light_Filter_Pro_Main.this, "Filter will be started automatically at " + get12HRTime("" + hour, "" + minute), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Blue_Light_Filter_Pro_Main.this, "Enable the Filter to Start Automatically", Toast.LENGTH_SHORT).show();
                        }
                        // Reopens the dialog so it shows the time just stored.
                        showAutoStartDialog();

                    }
                }, Integer.parseInt(hh), Integer.parseInt(mm), false);

                mTimePicker.setTitle("Auto Start Time...");

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                mTimePicker.show();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(Blue_Light_Filter_Pro_Main.this);
        builder.setView(v);
        dialog = builder.create();
        dialog.show();
    }


    /**
     * Repaints the preview from the stored colour and the current opacity field. The opacity
     * listener calls it on each change of 25 or more, after it has set the field.
     */
    public void updateBG() {


        String mCurrentSelectedColor = getSharedPreferences("data", MODE_PRIVATE).getString("color", "#80000000");

        String sub = mCurrentSelectedColor.substring(mCurrentSelectedColor.length() - 6);
        // Same rule as the refresh loop: hex of the opacity field followed by the last six digits
        // of the stored colour. For example, opacity 242 and "#6fbe44" give "#F26FBE44".
        String finalColor = "#" + String.format("%02X", opacity) + sub.toUpperCase();
        try {
            Log.d(TAG, "showNotification:no error occured with " + finalColor);
            layout.setBackgroundColor(Color.parseColor(finalColor));

        } catch (Exception e) {
            Log.d(TAG, "showNotification: error occured with " + finalColor);
            // A malformed stored colour falls back to the half-transparent black default rather
            // than throwing.
            layout.setBackgroundColor(Color.parseColor("#80000000"));

        }

    }

    /**
     * Turns a 24-hour hour and minute into a lower-case 12-hour string in the default locale. For
     * example, "7" and "5" parse as 07:05 and give "7:05am", and "0" and "0" give "12:00am". If
     * parsing fails the raw parts come back as hh:mm:00, so "x" and "5" give "x:5:00".
     */
    private String get12HRTime(String hh, String mm) {

        String time = "";

        try {
            String _24HourTime = hh + ":" + mm + ":" + "00";
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm:ss");
            Date _24HourDt = _24HourSDF.parse(_24HourTime);
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mma");
            time = _12HourSDF.format(_24HourDt).toLowerCase();


        } catch (Exception e) {
            time = hh + ":" + mm + ":" + "00";
        }


        return time;

    }


    /**
     * Splash timer: the background thread sleeps in 100 ms steps until 1500 ms have passed, then
     * the main thread hides the image and shows the main screen. An interrupt ends the wait early.
     */
    class Starter extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {
            int i = 0;
            while (i < 1500) {
                try {
                    Thread.sleep(100);
                    i += 100;
                } catch (InterruptedException e) {
                    break;
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {

            // Runs on the main thread, where the views may be changed.
            startup_image_imageview.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

        }
    }


}
