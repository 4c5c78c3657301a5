/*
 * Restarts the filter after a broadcast, silently, when the startup preference that Settings
 * writes holds START.
 */
package non.professional.developer.bluelightfilterpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences preferences = context.getSharedPreferences(Constants.KEYS.KEY_PREFERENCE_NAME, Context.MODE_PRIVATE);
        try {
            // The same STOP default that Settings uses when showing the startup switch, so an
            // untouched setting does nothing here.
            String status = preferences.getString(Constants.KEYS.STARTUP_STATUS,
                    Constants.ACTION.STOP);
            if(status.equals(Constants.ACTION.START)) {
                Intent myIntent = new Intent(context.getApplicationContext(),Filter.class);
                myIntent.setAction(Constants.ACTION.START);
                context.startService(myIntent);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
