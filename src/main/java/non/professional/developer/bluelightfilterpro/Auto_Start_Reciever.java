/*
 * Broadcast receiver that starts the blue light filter on an auto-start broadcast. Only when the
 * stored auto-start state equals the START action string does it send the Filter service a
 * START-action intent and show a short toast.
 */
package non.professional.developer.bluelightfilterpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

public class Auto_Start_Reciever  extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences preferences = context.getSharedPreferences(Constants.KEYS.KEY_PREFERENCE_NAME, Context.MODE_PRIVATE);
        try {
            // The STOP default means a missing auto-start state starts nothing.
            String status = preferences.getString(Constants.ACTION.AUTO_START_STATE,
                    Constants.ACTION.STOP);
            if(status.equals(Constants.ACTION.START)) {
                Intent myIntent = new Intent(context.getApplicationContext(),Filter.class);
                myIntent.setAction(Constants.ACTION.START);
                context.startService(myIntent);
                Toast.makeText(context.getApplicationContext(), "Blue Light Filter Started", Toast.LENGTH_SHORT).show();

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
