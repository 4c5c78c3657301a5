/*
 * Settings screen that reads and writes the shared preference file. On creation it restores four
 * notification-size checkboxes plus notification and startup switches from stored values. It then
 * saves every change straight back with apply(). The four checkboxes share this activity as
 * listener and act as a single-choice group. The two switches use their own listeners, which are
 * attached only after their state is restored.
 */
package non.professional.developer.bluelightfilterpro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class Settings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Opened in onCreate on the same preference file the receivers read, so BootReciever sees the
     * startup choice written here.
     */
    SharedPreferences preferences;
    SwitchCompat show_notification;
    SwitchCompat startup;
    CheckBox normal,medium,small,big;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        preferences = getSharedPreferences(Constants.KEYS.KEY_PREFERENCE_NAME,MODE_PRIVATE);
        startup = findViewById(R.id.statup);
        show_notification = findViewById(R.id.show_notification);
        normal = findViewById(R.id.normal_notification_cb);
        normal.setOnCheckedChangeListener(this);

        small = findViewById(R.id.small_notification_cb);
        small.setOnCheckedChangeListener(this);

        medium = findViewById(R.id.medium_notification_cb);
        medium.setOnCheckedChangeListener(this);

        big = findViewById(R.id.big_notification_cb);
        big.setOnCheckedChangeListener(this);


        // Restoring the choice runs after the checkbox listeners are attached. Each
        // setChecked(true) therefore calls onCheckedChanged, which rewrites the same value and
        // unchecks the other three. Any unrecognised stored value falls back to normal.
        String currentChecked = preferences.getString(Constants.KEYS.NOTIFICATION_TYPE
                ,Constants.NOTIFICATION_TYPES.NORMAL);

        if(currentChecked.equals(Constants.NOTIFICATION_TYPES.SMALL))
            small.setChecked(true);
        else if(currentChecked.equals(Constants.NOTIFICATION_TYPES.MEDIUM))
            medium.setChecked(true);
        else if(currentChecked.equals(Constants.NOTIFICATION_TYPES.BIG))
            big.setChecked(true);
        else
            normal.setChecked(true);


        // Missing value defaults to START, so notifications count as enabled until switched off.
        String is_checked = preferences.getString(Constants.KEYS.KEY_NOTIFICATION_PERMISSION
                , Constants.ACTION.START);
        if (is_checked.equals(Constants.ACTION.START))
            show_notification.setChecked(true);
        else
            show_notification.setChecked(false);

        // Missing value defaults to STOP, matching BootReciever, so startup is off by default.
        String statupstatus = preferences.getString(Constants.KEYS.STARTUP_STATUS
                , Constants.ACTION.STOP);
        if (statupstatus.equals(Constants.ACTION.START))
            startup.setChecked(true);
        else
            startup.setChecked(false);


        // Attached after the switches are set from preferences, so restoring them writes nothing
        // back.
        show_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b)
                    preferences.edit().putString(Constants.KEYS.KEY_NOTIFICATION_PERMISSION, Constants.ACTION.START).apply();
                else
                    preferences.edit().putString(Constants.KEYS.KEY_NOTIFICATION_PERMISSION, Constants.ACTION.STOP).apply();

            }
        });

        startup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b)
                    preferences.edit().putString(Constants.KEYS.STARTUP_STATUS, Constants.ACTION.START).apply();
                else
                    preferences.edit().putString(Constants.KEYS.STARTUP_STATUS, Constants.ACTION.STOP).apply();

            }
        });

        // Non-null here because setSupportActionBar was called with the toolbar above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Keeps the four checkboxes acting as one choice: the checked box's type is saved and the rest
     * are unchecked. Events with b false are ignored. Those include the unchecks this method
     * triggers, so it does not recurse, and re-checking the already checked box fires nothing. If
     * the user unchecks the selected box, none stays checked and the stored type is unchanged.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        if(b){
            // Boxes are matched by view id, so each needs a distinct id in the layout.
            if(normal.getId() == compoundButton.getId()) {
                preferences.edit().putString(Constants.KEYS.NOTIFICATION_TYPE, Constants.NOTIFICATION_TYPES.NORMAL).apply();
                normal.setChecked(true);
                small.setChecked(false);
                medium.setChecked(false);
                big.setChecked(false);

            } else if (small.getId() == compoundButton.getId()) {
                preferences.edit().putString(Constants.KEYS.NOTIFICATION_TYPE, Constants.NOTIFICATION_TYPES.SMALL).apply();
                normal.setChecked(false);
                small.setChecked(true);
                medium.setChecked(false);
                big.setChecked(false);
            } else if (medium.getId() == compoundButton.getId()) {

                preferences.edit().putString(Constants.KEYS.NOTIFICATION_TYPE, Constants.NOTIFICATION_TYPES.MEDIUM).apply();
                normal.setChecked(false);
                small.setChecked(false);
                medium.setChecked(true);
                big.setChecked(false);
            } else if (big.getId() == compoundButton.getId()) {
                preferences.edit().putString(Constants.KEYS.NOTIFICATION_TYPE, Constants.NOTIFICATION_TYPES.BIG).apply();
                normal.setChecked(false);
                small.setChecked(false);
                medium.setChecked(false);
                big.setChecked(true);
            }


        }

    }
}
