/*
 * Keeps a full-screen tinted overlay above other apps and drives it from an ongoing foreground
 * notification. Each command arrives as an Intent action at onStartCommand, which updates the
 * "data" SharedPreferences (status, opacity, color) and then calls showNotification.
 * showNotification rereads those prefs. It adds the overlay on first use or recolors it
 * afterwards, then builds one of four notification layouts chosen by the stored notification_type.
 * The notification's buttons are PendingIntents that send actions back to this same service, so
 * the prefs file is the state that every step shares.
 */
package non.professional.developer.bluelightfilterpro;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

public class Filter extends Service {
    /**
     * Cached copy of the stored opacity, an alpha value moved in steps of 25. It is reread from
     * prefs at the top of onStartCommand and of showNotification, so it is only a snapshot and the
     * prefs value is the one that matters.
     */
    int mCurrentOpacity = 0;
    /**
     * Overlay view. It is null until the first showNotification, which inflates and adds it; after
     * that it is reused and only its background color changes. The stop action and onDestroy
     * remove it from the window manager.
     */
    View filter_layer;
    /**
     * Stored color string as last read by showNotification. The builders compare it with the exact
     * strings written by the CHANGE_* actions to choose ticked button images.
     */
    private String mCurrentSelectedColor;
    String TAG = "Filter";

    LayoutInflater inflater;
    /**
     * Last notification built; each builder replaces it and hands it to startForeground.
     */
    Notification status;
    /**
     * Stays null until showNotification runs, so removing the overlay before any start throws and
     * relies on the surrounding catch blocks.
     */
    WindowManager windowManager;

    /**
     * Returns null because the service is only started with Intents, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every branch dereferences intent.getAction(), so a null intent or an intent with no action
     * throws NullPointerException. That is caught below and only shows a toast. A START_STICKY
     * restart delivers a null intent; when the stored status says the filter was on, that restart
     * starts it again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.d(TAG, "onStartCommand: ");
            // Read before dispatch so that increase and decrease step from the stored value rather
            // than from a stale field.
            mCurrentOpacity = getSharedPreferences("data", MODE_PRIVATE).getInt("opacity", 0);


            if (intent == null && getSharedPreferences("data", MODE_PRIVATE).getString("status", "non.professional.developer.bluelightfilterpro.action.stop").equals("non.professional.developer.bluelightfilterpro.action.start")) {
                intent = new Intent("non.professional.developer.bluelightfilterpro.action.start");
            }
            // Marking the status as start is what lets a later sticky restart with a null intent
            // bring the overlay back.
            if (intent.getAction().equals("non.professional.developer.bluelightfilterpro.action.start")) {
                getSharedPreferences("data", MODE_PRIVATE).edit().putString("status","non.professional.developer.bluelightfilterpro.action.start").apply();

                showNotification();


            } else if (intent.getAction().equals("non.professional.developer.bluelightfilterpro.action.stop")) {
                // Status is written first so that a restart after stopping does not re-create the
                // overlay. If windowManager is still null because nothing was shown, removeView
                // throws and the catch still stops the service.
                getSharedPreferences("data", MODE_PRIVATE).edit().putString("status","non.professional.developer.bluelightfilterpro.action.stop").apply();

                try {
                    windowManager.removeView(filter_layer);
                    stopSelf();

                } catch (Exception e) {
                    stopSelf();
                }
            }
            else if (intent.getAction().equals("non.professional.developer.bluelightfilterpro.action.increase")){
                // Increase steps by 25 with a cap that depends on the color. For the default color
                // the check is below 220, so from 0 the steps run 25, 50 … 200, 225 and stop
                // silently at 225. For any other color the check is below 170, so 150 goes to 175
                // and the next press shows the maximum toast. showNotification draws any value at
                // or above 170 with alpha AA.
                if (getSharedPreferences("data", MODE_PRIVATE).getString("color","#80000000").equals("#80000000")){
                    if (mCurrentOpacity < 220) {
                        getSharedPreferences("data", MODE_PRIVATE).edit().putInt("opacity", mCurrentOpacity + 25).apply();
                        showNotification();
                    }

                }
                else {
                    if (mCurrentOpacity < 170) {
                        getSharedPreferences("data", MODE_PRIVATE).edit().putInt("opacity", mCurrentOpacity + 25).apply();
                        showNotification();
                    }
                    else{
                        Toast.makeText(this, "Reached Maximum", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if (intent.getAction().equals("non.professional.developer.bluelightfilterpro.action.decrease")){
                // Decrease only applies above 25, so the lowest value reachable this way is 25.
                // From 25 or 0 nothing changes and no toast is shown.
                if (mCurrentOpacity > 25) {
                    getSharedPreferences("data", MODE_PRIVATE).edit().putInt("opacity", mCurrentOpacity - 25).apply();
                    showNotification();
                }
            }
            else if (intent.getAction().equals("non.professional.developer.bluelightfilterpro.action.settings")) {
                // Closing system dialogs collapses the notification shade that holds the settings
                // button, so the opened activity is not hidden behind it.
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                Intent i = new Intent(this, Settings.class);
                // started from a service, so it needs its own task
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);


            }
            else if (intent.getAction().equals("non.professional.developer.bluelightfilterpro.action.opacity_changed")){
                // Neither this branch nor changecolor writes anything. Both repaint the overlay
                // and notification from whatever values are already stored.
                showNotification();
            }
            else if (intent.getAction().equals("non.professional.developer.bluelightfilterpro.action.changecolor")){
                showNotification();

            }
            else if (intent.getAction().equals("CHANGE_RED")){
                // Each CHANGE_* branch stores a color string and then repaints. apply() updates
                // the in-memory prefs at once, so the read in showNotification sees the new color.
                // These exact strings are the ones the builders compare against for ticks. The red
                // one carries its own alpha, which showNotification drops.
                getSharedPreferences("data", MODE_PRIVATE).edit().putString("color","#AD49000A").apply();
               showNotification();
            }
            else if (intent.getAction().equals("CHANGE_BLUE")){
                getSharedPreferences("data", MODE_PRIVATE).edit().putString("color","#4420fc").apply();
                showNotification();
            }
            else if (intent.getAction().equals("CHANGE_GREEN")){
                getSharedPreferences("data", MODE_PRIVATE).edit().putString("color","#6fbe44").apply();
                showNotification();
            }
            else if (intent.getAction().equals("CHANGE_SKY_BLUE")){
                getSharedPreferences("data", MODE_PRIVATE).edit().putString("color","#06d7f6").apply();
                showNotification();
            }
            else if (intent.getAction().equals("CHANGE_PINK")){
                getSharedPreferences("data", MODE_PRIVATE).edit().putString("color","#fe8c03").apply();
                showNotification();
            }
            else if (intent.getAction().equals("CHANGE_DEFAULT")){
                getSharedPreferences("data", MODE_PRIVATE).edit().putString("color","#80000000").apply();
                showNotification();
            }

        } catch (NullPointerException e) {
            Toast.makeText(this, "Unable to start Please try again", Toast.LENGTH_SHORT).show();
        }


        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent that the check at the top handles.
        return START_STICKY;
    }

    /**
     * Despite its name, this method both paints the overlay and posts the notification. It reloads
     * color and opacity from prefs, so callers must write prefs before calling it. The first call
     * inflates the overlay, computes its color and adds it to the window; later calls only
     * recompute and set the background. Finally it either shows a toast, when
     * notification_permission is stop, or builds one of the four notification variants.
     */
    private void showNotification() {
        // Services are fetched on each call. The first call is what makes windowManager non-null
        // for the stop action and onDestroy.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);


        mCurrentSelectedColor = getSharedPreferences("data", MODE_PRIVATE).getString("color", "#80000000");
        mCurrentOpacity = getSharedPreferences("data", MODE_PRIVATE).getInt("opacity", 0);
        if (filter_layer==null) {
            // Inflated with no parent because the window manager, not a view tree, hosts this
            // view.
            filter_layer = inflater.inflate(R.layout.overlay, null);

            // TYPE_SYSTEM_OVERLAY places the view above other apps. The TRANSLUCENT pixel format
            // lets the alpha byte of the background show through.
            WindowManager.LayoutParams windowManager_layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // let the overlay extend over the status and navigation bars
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // This assignment replaces the flags passed to the constructor rather than adding
                // to them. Both branches include FLAG_NOT_TOUCHABLE, so touches pass through the
                // tint to the app underneath.
                windowManager_layoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            } else {
                windowManager_layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }


            // Keeps the last six characters, which are the RGB digits. This works for both #RRGGBB
            // and #AARRGGBB strings, so any alpha stored in the color is discarded and replaced by
            // the opacity. For blue, #4420fc gives 4420fc.
            String sub = mCurrentSelectedColor.substring(mCurrentSelectedColor.length() - 6);
            Log.d(TAG, "showNotification: sub " + sub);
            String finalColor;

            // Non-default colors are capped at 170. For blue at opacity 75 the result is
            // #4B4420FC.
            if (!getSharedPreferences("data", MODE_PRIVATE).getString("color","#80000000").equals("#80000000")) {
                Log.d("TAG", "showNotification: opcaity " + mCurrentOpacity);
                if (mCurrentOpacity < 170) {
                    // The opacity becomes the alpha byte: 100 gives "64" and, with red, a result
                    // of "#6449000A". A value of 170 or more is written as "AA".
                    finalColor = "#" + String.format("%02X", mCurrentOpacity) + sub.toUpperCase();

                } else {
                    finalColor = "#" + Integer.toHexString(170).toUpperCase() + sub.toUpperCase();
                }
            }
            else {
                // The default color has no cap here: opacity 225, its highest step, gives
                // #E1000000.
                finalColor = "#" + String.format("%02X", mCurrentOpacity) + sub.toUpperCase();
            }
            try {
                // The alpha always takes two hex digits, so an opacity of 0 gives "#00000000".
                filter_layer.setBackgroundColor(Color.parseColor(finalColor));

            } catch (Exception e) {
                Log.d(TAG, "showNotification: error occured with "+finalColor);
                // If the built string does not parse, the overlay falls back to the default
                // semi-transparent black, so it never stays uncolored.
                filter_layer.setBackgroundColor(Color.parseColor("#80000000"));
            }
            // Adding the view only in the null branch keeps the same view from being added twice;
            // every later call takes the else branch.
            windowManager.addView(filter_layer, windowManager_layoutParams);
        }
        else{
            // Uses the same color derivation as above on the already attached view. Setting the
            // background redraws it in place without touching the window.
            String sub = mCurrentSelectedColor.substring(mCurrentSelectedColor.length() - 6);
            String finalColor;
            // As on the first paint, the cap at 170 applies to non-default colors, while the
            // default color uses the raw opacity.
            if (getSharedPreferences("data", MODE_PRIVATE).getString("color","#80000000").equals("#80000000")) {
                finalColor = "#" + String.format("%02X", mCurrentOpacity) + sub.toUpperCase();

            }
            else {
                Log.d("TAG", "showNotification: opcaity gg " + mCurrentOpacity);
                if (mCurrentOpacity < 170) {
                    finalColor = "#" + String.format("%02X", mCurrentOpacity) + sub.toUpperCase();

                } else {
                    finalColor = "#" + Integer.toHexString(170).toUpperCase() + sub.toUpperCase();
                }
            }
            try {
                Log.d(TAG, "showNotification:no error occured with "+finalColor);
                filter_layer.setBackgroundColor(Color.parseColor(finalColor));

            } catch (Exception e) {
                Log.d(TAG, "showNotification: error occured with "+finalColor);
                filter_layer.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }

        // A missing notification_permission key counts as allowed. When the key is set to stop,
        // the overlay is still drawn, but no notification is built and startForeground is not
        // called from here.
        if (getSharedPreferences("data", MODE_PRIVATE).getString("notification_permission", "non.professional.developer.bluelightfilterpro.action.start").equals("non.professional.developer.bluelightfilterpro.action.stop")) {
            Toast.makeText(this, "Enable Notification by Going to Settings", Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
            // Mapping of the stored type: "medium" gives the layout without color buttons, "small"
            // gives the collapsed view only, "big" the expanded view only, and any other value
            // gives the full layout.
            if (preferences.getString("notification_type", "normal").equals("medium")) {
                showBigSlidedNotification();
            } else if (preferences.getString("notification_type", "normal").equals("big")) {
                showOnlyBigNotification();
            } else if (preferences.getString("notification_type", "normal").equals("small")) {
                showOnlySmallNotification();
            } else {
                showNormalNotification();
            }
        }
    }

    /**
     * Full variant. The collapsed view has settings and stop. The expanded view has settings,
     * stop, six color buttons and opacity up and down. Every button targets this service with its
     * own action.
     */
    private void showNormalNotification() {

        RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.custom_bar_normal);
        // views is the collapsed layout and bigViews the expanded one; they go to the builder as
        // content and big content.
        RemoteViews bigViews = new RemoteViews(this.getPackageName(), R.layout.custom_status_bar_extended);

        // Tapping the notification body opens the main activity in a fresh task, clearing any
        // existing one.
        Intent notificationIntent = new Intent(this, Blue_Light_Filter_Pro_Main.class);
        notificationIntent.setAction("non.professional.developer.bluelightfilterpro.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);


        // All service PendingIntents share request code 0 and flags 0. They stay separate only
        // because their actions differ, since Intents with different actions do not match for
        // PendingIntent lookup. Reusing an action string would hand back the same PendingIntent.
        Intent settings = new Intent(this, Filter.class);
        settings.setAction("non.professional.developer.bluelightfilterpro.action.settings");
        PendingIntent settingsPendingIntent = PendingIntent.getService(this, 0,
                settings, 0);


        Intent default_choosed = new Intent(this, Filter.class);
        default_choosed.setAction("CHANGE_DEFAULT");
        PendingIntent colorChoosedPeningIntent_default = PendingIntent.getService(this, 0,
                default_choosed, 0);


        Intent red_choosed = new Intent(this, Filter.class);
        red_choosed.setAction("CHANGE_RED");
        PendingIntent colorChoosedPeningIntent_red = PendingIntent.getService(this, 0,
                red_choosed, 0);


        Intent blue_choosed = new Intent(this, Filter.class);
        blue_choosed.setAction("CHANGE_BLUE");
        PendingIntent colorChoosedPeningIntent_blue = PendingIntent.getService(this, 0,
                blue_choosed, 0);


        Intent green_choosed = new Intent(this, Filter.class);
        green_choosed.setAction("CHANGE_GREEN");
        PendingIntent colorChoosedPeningIntent_green = PendingIntent.getService(this, 0,
                green_choosed, 0);


        Intent sky_blue_choosed = new Intent(this, Filter.class);
        sky_blue_choosed.setAction("CHANGE_SKY_BLUE");
        PendingIntent colorChoosedPeningIntent_sky_blue = PendingIntent.getService(this, 0,
                sky_blue_choosed, 0);


        Intent pink_choosed = new Intent(this, Filter.class);
        pink_choosed.setAction("CHANGE_PINK");
        PendingIntent colorChoosedPeningIntent_pink = PendingIntent.getService(this, 0,
                pink_choosed, 0);


        Intent increaseOpacity = new Intent(this, Filter.class);
        increaseOpacity.setAction("non.professional.developer.bluelightfilterpro.action.increase");
        PendingIntent increaseOpacityPendingIntent = PendingIntent.getService(this, 0,
                increaseOpacity, 0);


        Intent decreseOpacity = new Intent(this, Filter.class);
        decreseOpacity.setAction("non.professional.developer.bluelightfilterpro.action.decrease");
        PendingIntent decreseOpacityPeningIntent = PendingIntent.getService(this, 0,
                decreseOpacity, 0);


        Intent stopIntent = new Intent(this, Filter.class);
        stopIntent.setAction("non.professional.developer.bluelightfilterpro.action.stop");
        PendingIntent stopServicePendingIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);

        views.setOnClickPendingIntent(R.id.settings_small, settingsPendingIntent);

        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_settings, settingsPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_default, colorChoosedPeningIntent_default);
        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_red, colorChoosedPeningIntent_red);
        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_blue, colorChoosedPeningIntent_blue);
        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_green, colorChoosedPeningIntent_green);
        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_sky_blue, colorChoosedPeningIntent_sky_blue);
        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_pink, colorChoosedPeningIntent_pink);
        bigViews.setOnClickPendingIntent(R.id.imageButton_increase_image_opacity, increaseOpacityPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.imageButton_dicrease_image_opacity, decreseOpacityPeningIntent);


        // Ticks the button whose string matches the stored color exactly, case included. A stored
        // value that matches none of them leaves all six unticked.
        if (mCurrentSelectedColor.equals("#80000000")) {
            bigViews.setImageViewResource(R.id.imageButton_sb_default, R.drawable.default_ticked);
        } else {
            bigViews.setImageViewResource(R.id.imageButton_sb_default, R.drawable.default_image);
        }
        if (mCurrentSelectedColor.equals("#AD49000A")) {
            bigViews.setImageViewResource(R.id.imageButton_sb_red, R.drawable.red_ticked);
        } else {
            bigViews.setImageViewResource(R.id.imageButton_sb_red, R.drawable.red);
        }
        if (mCurrentSelectedColor.equals("#4420fc")) {
            bigViews.setImageViewResource(R.id.imageButton_sb_blue, R.drawable.blue_ticked);
        } else {
            bigViews.setImageViewResource(R.id.imageButton_sb_blue, R.drawable.blue);
        }
        if (mCurrentSelectedColor.equals("#6fbe44")) {
            bigViews.setImageViewResource(R.id.imageButton_sb_green, R.drawable.green_ticked);
        } else {
            bigViews.setImageViewResource(R.id.imageButton_sb_green, R.drawable.green);
        }
        if (mCurrentSelectedColor.equals("#06d7f6")) {
            bigViews.setImageViewResource(R.id.imageButton_sb_sky_blue, R.drawable.sky_blue_ticked);
        } else {
            bigViews.setImageViewResource(R.id.imageButton_sb_sky_blue, R.drawable.sky_blue);
        }
        if (mCurrentSelectedColor.equals("#fe8c03")) {
            bigViews.setImageViewResource(R.id.imageButton_sb_pink, R.drawable.pink_ticked);
        } else {
            bigViews.setImageViewResource(R.id.imageButton_sb_pink, R.drawable.pink);
        }


        // Stop is wired on both layouts, so it is reachable whether or not the notification is
        // expanded.
        views.setOnClickPendingIntent(R.id.imageButton_stop_service_small, stopServicePendingIntent);
        bigViews.setOnClickPendingIntent(R.id.imageButton_stop_service, stopServicePendingIntent);


        // Text is set on every build because each new RemoteViews starts from the layout's own
        // values.
        views.setTextViewText(R.id.app_name_small, "Blue Light Filter Pro");
        bigViews.setTextViewText(R.id.textView_title_of_app_extended, "Blue Light Filter Pro");


        views.setTextViewText(R.id.app_description_small, "Click to Open Filer");

        Log.d(TAG, "showNotification: opacity  " + mCurrentOpacity);
        // The label shows Constants.getPercentage of the raw stored opacity, not the capped alpha
        // used to draw non-default colors.
        bigViews.setTextViewText(R.id.textView_current_opacity_level, Constants.getPercentage(mCurrentOpacity));


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setCustomContentView(views);
        mBuilder.setCustomBigContentView(bigViews);
        mBuilder.setSmallIcon(R.drawable.ic_small_icon);
        mBuilder.setContentIntent(pendingIntent);

        status = mBuilder.build();


        // The assignment replaces whatever flags build() set, leaving only the ongoing flag, which
        // keeps the notification from being swiped away.
        status.flags = Notification.FLAG_ONGOING_EVENT;


        // Using the same id on every call replaces the existing notification in place and keeps
        // the service in the foreground.
        startForeground(Constants.NOTIFICATIONSERVICE.FOREGROUND_SERVICE, status);


    }

    /**
     * Medium variant. It uses the same two layouts as the full one, but the color row is hidden
     * and its buttons get no PendingIntents, so only settings, stop and opacity controls remain.
     */
    private void showBigSlidedNotification() {
        RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.custom_bar_normal);
        RemoteViews bigViews = new RemoteViews(this.getPackageName(), R.layout.custom_status_bar_extended);

        Intent notificationIntent = new Intent(this, Blue_Light_Filter_Pro_Main.class);
        notificationIntent.setAction("non.professional.developer.bluelightfilterpro.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);


        Intent settings = new Intent(this, Filter.class);
        settings.setAction("non.professional.developer.bluelightfilterpro.action.settings");
        PendingIntent settingsPendingIntent = PendingIntent.getService(this, 0,
                settings, 0);


        Intent increaseOpacity = new Intent(this, Filter.class);
        increaseOpacity.setAction("non.professional.developer.bluelightfilterpro.action.increase");
        PendingIntent increaseOpacityPendingIntent = PendingIntent.getService(this, 0,
                increaseOpacity, 0);


        Intent decreseOpacity = new Intent(this, Filter.class);
        decreseOpacity.setAction("non.professional.developer.bluelightfilterpro.action.decrease");
        PendingIntent decreseOpacityPeningIntent = PendingIntent.getService(this, 0,
                decreseOpacity, 0);


        Intent stopIntent = new Intent(this, Filter.class);
        stopIntent.setAction("non.professional.developer.bluelightfilterpro.action.stop");
        PendingIntent stopServicePendingIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);

        views.setOnClickPendingIntent(R.id.settings_small, settingsPendingIntent);

        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_settings, settingsPendingIntent);

        bigViews.setOnClickPendingIntent(R.id.imageButton_increase_image_opacity, increaseOpacityPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.imageButton_dicrease_image_opacity, decreseOpacityPeningIntent);

        views.setOnClickPendingIntent(R.id.imageButton_stop_service_small, stopServicePendingIntent);
        bigViews.setOnClickPendingIntent(R.id.imageButton_stop_service, stopServicePendingIntent);

        // GONE removes the color row from layout entirely, so the expanded view shrinks instead of
        // leaving a blank gap.
        bigViews.setViewVisibility(R.id.linearLayout_sb_color_choosing_layout,View.GONE);

        views.setTextViewText(R.id.app_name_small, "Blue Light Filter Pro");
        bigViews.setTextViewText(R.id.textView_title_of_app_extended, "Blue Light Filter Pro");
        views.setTextViewText(R.id.app_description_small, "Click to Open Filer");

        Log.d(TAG, "showNotification: opacity  " + mCurrentOpacity);
        // The opacity label is still filled in, since the opacity buttons stay visible in this
        // variant.
        bigViews.setTextViewText(R.id.textView_current_opacity_level, Constants.getPercentage(mCurrentOpacity));
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setCustomContentView(views);
        mBuilder.setCustomBigContentView(bigViews);
        mBuilder.setSmallIcon(R.drawable.ic_small_icon);
        mBuilder.setContentIntent(pendingIntent);

        status = mBuilder.build();


        status.flags = Notification.FLAG_ONGOING_EVENT;


        startForeground(Constants.NOTIFICATIONSERVICE.FOREGROUND_SERVICE, status);
    }

    /**
     * Big-only variant. The expanded layout is set as the normal content view and no big content
     * view is given, so the full controls show without expanding the notification.
     */
    private void showOnlyBigNotification() {
        RemoteViews bigViews = new RemoteViews(this.getPackageName(), R.layout.custom_status_bar_extended);

        Intent notificationIntent = new Intent(this, Blue_Light_Filter_Pro_Main.class);
        notificationIntent.setAction("non.professional.developer.bluelightfilterpro.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);


        Intent settings = new Intent(this, Filter.class);
        settings.setAction("non.professional.developer.bluelightfilterpro.action.settings");
        PendingIntent settingsPendingIntent = PendingIntent.getService(this, 0,
                settings, 0);


        Intent default_choosed = new Intent(this, Filter.class);
        default_choosed.setAction("CHANGE_DEFAULT");
        PendingIntent colorChoosedPeningIntent_default = PendingIntent.getService(this, 0,
                default_choosed, 0);


        Intent red_choosed = new Intent(this, Filter.class);
        red_choosed.setAction("CHANGE_RED");
        PendingIntent colorChoosedPeningIntent_red = PendingIntent.getService(this, 0,
                red_choosed, 0);


        Intent blue_choosed = new Intent(this, Filter.class);
        blue_choosed.setAction("CHANGE_BLUE");
        PendingIntent colorChoosedPeningIntent_blue = PendingIntent.getService(this, 0,
                blue_choosed, 0);


        Intent green_choosed = new Intent(this, Filter.class);
        green_choosed.setAction("CHANGE_GREEN");
        PendingIntent colorChoosedPeningIntent_green = PendingIntent.getService(this, 0,
                green_choosed, 0);


        Intent sky_blue_choosed = new Intent(this, Filter.class);
        sky_blue_choosed.setAction("CHANGE_SKY_BLUE");
        PendingIntent colorChoosedPeningIntent_sky_blue = PendingIntent.getService(this, 0,
                sky_blue_choosed, 0);


        Intent pink_choosed = new Intent(this, Filter.class);
        pink_choosed.setAction("CHANGE_PINK");
        PendingIntent colorChoosedPeningIntent_pink = PendingIntent.getService(this, 0,
                pink_choosed, 0);


        Intent increaseOpacity = new Intent(this, Filter.class);
        increaseOpacity.setAction("non.professional.developer.bluelightfilterpro.action.increase");
        PendingIntent increaseOpacityPendingIntent = PendingIntent.getService(this, 0,
                increaseOpacity, 0);


        Intent decreseOpacity = new Intent(this, Filter.class);
        decreseOpacity.setAction("non.professional.developer.bluelightfilterpro.action.decrease");
        PendingIntent decreseOpacityPeningIntent = PendingIntent.getService(this, 0,
                decreseOpacity, 0);


        Intent stopIntent = new Intent(this, Filter.class);
        stopIntent.setAction("non.professional.developer.bluelightfilterpro.action.stop");
        PendingIntent stopServicePendingIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);


        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_settings, settingsPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_default, colorChoosedPeningIntent_default);
        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_red, colorChoosedPeningIntent_red);
        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_blue, colorChoosedPeningIntent_blue);
        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_green, colorChoosedPeningIntent_green);
        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_sky_blue, colorChoosedPeningIntent_sky_blue);
        bigViews.setOnClickPendingIntent(R.id.imageButton_sb_pink, colorChoosedPeningIntent_pink);
        bigViews.setOnClickPendingIntent(R.id.imageButton_increase_image_opacity, increaseOpacityPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.imageButton_dicrease_image_opacity, decreseOpacityPeningIntent);

        // Uses the same exact-string tick logic as the full variant.
        if (mCurrentSelectedColor.equals("#80000000")) {
            bigViews.setImageViewResource(R.id.imageButton_sb_default, R.drawable.default_ticked);
        } else {
            bigViews.setImageViewResource(R.id.imageButton_sb_default, R.drawable.default_image);
        }
        if (mCurrentSelectedColor.equals("#AD49000A")) {
            bigViews.setImageViewResource(R.id.imageButton_sb_red, R.drawable.red_ticked);
        } else {
            bigViews.setImageViewResource(R.id.imageButton_sb_red, R.drawable.red);
        }
        if (mCurrentSelectedColor.equals("#4420fc")) {
            bigViews.setImageViewResource(R.id.imageButton_sb_blue, R.drawable.blue_ticked);
        } else {
            bigViews.setImageViewResource(R.id.imageButton_sb_blue, R.drawable.blue);
        }
        if (mCurrentSelectedColor.equals("#6fbe44")) {
            bigViews.setImageViewResource(R.id.imageButton_sb_green, R.drawable.green_ticked);
        } else {
            bigViews.setImageViewResource(R.id.imageButton_sb_green, R.drawable.green);
        }
        if (mCurrentSelectedColor.equals("#06d7f6")) {
            bigViews.setImageViewResource(R.id.imageButton_sb_sky_blue, R.drawable.sky_blue_ticked);
        } else {
            bigViews.setImageViewResource(R.id.imageButton_sb_sky_blue, R.drawable.sky_blue);
        }
        if (mCurrentSelectedColor.equals("#fe8c03")) {
            bigViews.setImageViewResource(R.id.imageButton_sb_pink, R.drawable.pink_ticked);
        } else {
            bigViews.setImageViewResource(R.id.imageButton_sb_pink, R.drawable.pink);
        }

        bigViews.setOnClickPendingIntent(R.id.imageButton_stop_service, stopServicePendingIntent);


        bigViews.setTextViewText(R.id.textView_title_of_app_extended, "Blue Light Filter Pro");


        Log.d(TAG, "showNotification: opacity  " + mCurrentOpacity);
        bigViews.setTextViewText(R.id.textView_current_opacity_level, Constants.getPercentage(mCurrentOpacity));


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        // Setting the expanded layout as the normal content view is what makes it show at
        // collapsed size.
        mBuilder.setCustomContentView(bigViews);
        mBuilder.setSmallIcon(R.drawable.ic_small_icon);
        mBuilder.setContentIntent(pendingIntent);

        status = mBuilder.build();


        status.flags = Notification.FLAG_ONGOING_EVENT;


        startForeground(Constants.NOTIFICATIONSERVICE.FOREGROUND_SERVICE, status);
    }

    /**
     * Small-only variant. It uses one collapsed layout with settings and stop, no expanded view,
     * and no opacity label or color and opacity buttons.
     */
    private void showOnlySmallNotification() {
        RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.custom_bar_normal);

        Intent notificationIntent = new Intent(this, Blue_Light_Filter_Pro_Main.class);
        notificationIntent.setAction("non.professional.developer.bluelightfilterpro.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);


        Intent settings = new Intent(this, Filter.class);
        settings.setAction("non.professional.developer.bluelightfilterpro.action.settings");
        PendingIntent settingsPendingIntent = PendingIntent.getService(this, 0,
                settings, 0);
        Intent default_choosed = new Intent(this, Filter.class);
        default_choosed.setAction("CHANGE_DEFAULT");
        PendingIntent.getService(this, 0,
                default_choosed, 0);


        Intent stopIntent = new Intent(this, Filter.class);
        stopIntent.setAction("non.professional.developer.bluelightfilterpro.action.stop");
        PendingIntent stopServicePendingIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);

        // Only settings, stop and the body tap are wired, so opacity and color changes are not
        // reachable from this variant's notification.
        views.setOnClickPendingIntent(R.id.settings_small, settingsPendingIntent);


        views.setOnClickPendingIntent(R.id.imageButton_stop_service_small, stopServicePendingIntent);


        views.setTextViewText(R.id.app_name_small, "Blue Light Filter Pro");


        views.setTextViewText(R.id.app_description_small, "Click to Open Filer");

        Log.d(TAG, "showNotification: opacity  " + mCurrentOpacity);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setCustomContentView(views);
        mBuilder.setSmallIcon(R.drawable.ic_small_icon);
        mBuilder.setContentIntent(pendingIntent);

        status = mBuilder.build();


        status.flags = Notification.FLAG_ONGOING_EVENT;


        startForeground(Constants.NOTIFICATIONSERVICE.FOREGROUND_SERVICE, status);
    }


    /**
     * Removes the overlay when the service ends. removeView throws IllegalArgumentException if the
     * view is no longer attached, as after the stop action already removed it, and
     * NullPointerException if nothing was ever shown. Both are swallowed so that super.onDestroy
     * always runs.
     */
    @Override
    public void onDestroy() {
        try {
            windowManager.removeView(filter_layer);
            stopSelf();
        } catch (java.lang.IllegalArgumentException e) {
        } catch (Exception e) {
        }
        super.onDestroy();
    }


}
