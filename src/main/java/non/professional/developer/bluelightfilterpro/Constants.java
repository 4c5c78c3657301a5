/*
 * Shared string and number constants. Receivers, Settings and the Filter service use them to agree
 * on preference keys and values, intent actions and colours, plus one helper that formats an
 * opacity as a percentage.
 */
package non.professional.developer.bluelightfilterpro;


public class Constants {



    /**
     * Keys into the single private preference file named by KEY_PREFERENCE_NAME, plus two integer
     * request codes.
     */
    public interface KEYS {

        public static final String KEY_OPACITY = "opacity";
        public static final String KEY_COLOR = "color";
        public static final String KEY_SERVICE_STATUS = "status";
        public static final String KEY_PREFERENCE_NAME = "data";
        public static final String KEY_NOTIFICATION_PERMISSION = "notification_permission";
        public static final String NOTIFICATION_TYPE = "notification_type";
        public static final String STARTUP_STATUS = "startup_status";
        public static final int REQUEST_CODE_OFF = 111;
        public static final int REQUEST_CODE = 100;

    }


    /**
     * Colour strings in hex form: the first two carry an alpha byte (#AARRGGBB), the rest are
     * plain #RRGGBB.
     */
    public interface COLORS {
        public static final String COLOR_DEFAULT = "#80000000" ;
        public static final String COLOR_RED = "#AD49000A";
        public static final String COLOR_BLUE =  "#4420fc";
        public static final String COLOR_GREEN = "#6fbe44";
        public static final String COLOR_SKY_BLUE = "#06d7f6";
        public static final String COLOR_PINK = "#fe8c03";
    }

    public interface NOTIFICATIONSERVICE {
        public static final int FOREGROUND_SERVICE = 101;
    }

    /**
     * Mixes two kinds of constant. The long prefixed strings serve as intent actions, with START
     * and STOP also stored as on/off values in preferences. The plain lower-case strings further
     * down are preference keys, not actions.
     */
    public interface ACTION {

        public static final String MAIN_ACTION = "non.professional.developer.bluelightfilterpro.action.main";
        public static final String DECREASE_OPACITY = "non.professional.developer.bluelightfilterpro.action.decrease";
        public static final String INCREASE_OPACTTY = "non.professional.developer.bluelightfilterpro.action.increase";
        public static final String CHANGE_COLOR = "non.professional.developer.bluelightfilterpro.action.changecolor";
        public static final String SETTINGS = "non.professional.developer.bluelightfilterpro.action.settings";
        public static final String OPACITY_CHANGED = "non.professional.developer.bluelightfilterpro.action.opacity_changed";
        public static final String START = "non.professional.developer.bluelightfilterpro.action.start";
        public static final String STOP = "non.professional.developer.bluelightfilterpro.action.stop";

        public static final String CHANGE_RED_COLOR = "CHANGE_RED";
        public static final String CHANGE_BLUE_COLOR = "CHANGE_BLUE";
        public static final String CHANGE_GREEN_COLOR = "CHANGE_GREEN";
        public static final String CHANGE_SKY_BLUE_COLOR = "CHANGE_SKY_BLUE";
        public static final String CHANGE_PINK_COLOR = "CHANGE_PINK";
        public static final String CHANGE_DEFAULT = "CHANGE_DEFAULT";


        /**
         * Preference keys for the hour and minute of the auto-start and auto-off times.
         */
        public static final String AUTO_START_TIME_HH = "auto_start_time_hour";
        public static final String AUTO_START_TIME_MM = "auto_start_time_minute";
        public static final String AUTO_OFF_TIME_HH = "auto_off_time_hour";
        public static final String AUTO_OFF_TIME_MM = "auto_off_time_minute";

        /**
         * Keys whose stored value, START or STOP, the two auto receivers compare against START.
         */
        public static final String AUTO_START_STATE = "auto_start_state";
        public static final String AUTO_OFF_STATE = "auto_off_state";
    }


    /**
     * Values stored under KEYS.NOTIFICATION_TYPE; Settings falls back to NORMAL when none is
     * saved.
     */
    public interface NOTIFICATION_TYPES {

        public static final String NORMAL = "normal";
        public static final String SMALL = "small";
        public static final String MEDIUM = "medium";
        public static final String BIG = "big";

    }

    // Converts an opacity value in 0..255 to a percentage string
    static String getPercentage(int integer){
        // Dividing by 2.55 maps 255 to 100, and the int cast truncates: 255 gives "100 %", 128
        // gives 50.19 and so "50 %". Math.abs turns -51 into "20 %".
        return (int)Math.abs(integer / 2.55 ) + " %";

    }
}
