/*
 * Broadcast receiver that stops the blue light filter on an auto-off broadcast. It checks the
 * stored auto-off state and, only when it equals the START action string, sends the Filter service
 * an intent with the STOP action and shows a short toast.
 */
package non.professional.developer.bluelightfilterpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

public class Auto_Off_Reciever  extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences preferences = context.getSharedPreferences(Constants.KEYS.KEY_PREFERENCE_NAME, Context.MODE_PRIVATE);
        try {
            // An unset auto-off state defaults to STOP, so nothing is stopped until auto-off has
            // been switched on.
            String status = preferences.getString(Constants.ACTION.AUTO_OFF_STATE,
                    Constants.ACTION.STOP);

            if(status.equals(Constants.ACTION.START)) {
                Intent myIntent = new Intent(context.getApplicationContext(),Filter.class);
                myIntent.setAction(Constants.ACTION.STOP);
                context.startService(myIntent);

                Toast.makeText(context.getApplicationContext(), "Blue Light Filter Stopped", Toast.LENGTH_SHORT).show();

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
