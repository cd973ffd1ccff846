/*
 * Exposes a Cordova bridge that the web layer calls by action name; execute hands each action to a
 * helper that answers through the given CallbackContext. The helpers read the device country,
 * language and time zone, store and fetch strings in the app's default SharedPreferences, and
 * relaunch the app by scheduling its launch intent with AlarmManager before closing the current
 * task. The log tag and debug switch are instance state: the init action sets them and every l_log
 * call reads them, so messages logged before init use the default tag.
 */
package org.apache.cordova.lastwar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastwarPlugin extends CordovaPlugin {

    /**
     * Replaced by the first init argument, and l_log writes under this tag.
     */
    private String LOG_TAG = "LastwarPlugin";
    private final String setting_filename    = "lastwar_setting";
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Starts true, so debug logging stays on until init turns it off.
     */
    private boolean            mDebug = true;
    private CallbackContext loginCC = null;
    private String naver_cafe_finish = null;
    private CallbackContext naver_cafe_CC;



    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

    }

    /**
     * An exception from any branch is caught below, logged, and sent to the caller as an error
     * carrying its message, and execute then returns false.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        try{
            if (action.equals("init")) {
                // Boolean.valueOf on a string gives true only for "true" in any letter case, so
                // "1", "yes" or null all turn debug off.
                _init(args.getString(0), Boolean.valueOf(args.getString(1)));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                return true;

            } else if (action.equals("restart_app")) {
                restartApp();
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                return true;

            } else if (action.equals("getDeviceInfo")) {

                getDeviceInfo(callbackContext);
                return true;

            } else if (action.equals("getInfo")) {

                readSetting(args.getString(0), callbackContext);
                return true;

            } else if (action.equals("setInfo")) {

                // The first argument is passed as the value and the second as the key, which
                // follows the parameter order of writeSetting.
                writeSetting(args.getString(0), args.getString(1), callbackContext);
                return true;

            } else if (action.equals("log")) {
                l_log(args.getString(0));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                return true;
            }
            return true;
        }
        catch (Exception e){
            l_log("ERROR: onPluginAction: " + e.getMessage());
            callbackContext.error(e.getMessage());
        }
        return false;
    }


    private void _init(String log_tag, boolean debug) {
        LOG_TAG = log_tag;
        mDebug = debug;
    }

    private void getNation(CallbackContext callbackContext) {
        try{
            Context ctx = this.cordova.getActivity().getApplicationContext();
            Locale locale = ctx.getResources().getConfiguration().locale;
            String nat = locale.getCountry();
            String language = locale.getLanguage();
            JSONObject result = new JSONObject();
            result.put("nat", language);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
            callbackContext.success(result);
        } catch (JSONException e) {
        }
    }
    /**
     * Builds one JSON object with the keys nat, language and timezone, for example
     * {"nat":"KR","language":"ko","timezone":"Asia/Seoul"}.
     */
    private void getDeviceInfo(CallbackContext callbackContext) {
        try{

            JSONObject result = new JSONObject();
            result.put("nat", getNation());
            result.put("language", getLanguage());
            result.put("timezone", getTimeZone());
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
            callbackContext.success(result);
        } catch (JSONException e) {
        }
    }
    private String getNation(){
        // getNetworkCountryIso reports the country of the registered mobile network, which can
        // differ from the locale country.
        TelephonyManager tm = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String result = tm.getNetworkCountryIso();

        // The network ISO code comes back lowercase, e.g. "kr" becomes "KR"; the locale fallback
        // is used when it is null or empty, as without a SIM or a network.
        if( result != null && !result.isEmpty() ) {
            result = result.toUpperCase();
        }
        else {
            Locale loc = cordova.getActivity().getResources().getConfiguration().locale;
            if( loc != null ) {
                result = loc.getCountry().toUpperCase();
            }
        }

        return result;
    }
    private String getTimeZone(){
        return Calendar.getInstance().getTimeZone().getID();
    }
    /**
     * Returns "en" only when no locale is available. Otherwise it returns the lowercased language
     * code, and Chinese also carries its region, so zh with country TW yields "zh-TW".
     */
    private String getLanguage(){
        String lang = "en";
        Locale locale = cordova.getActivity().getResources().getConfiguration().locale;
        if (null != locale) {
            lang = locale.getLanguage().toLowerCase();

            if (lang.equals("zh")) {
                lang = lang + "-" + locale.getCountry().toUpperCase();
            } else if (lang.equals("iw")) {
                lang = "he";
            } else if (lang.equals("in")) {
                lang = "id";
            } else if (lang.equals("ji")) {
                lang = "yi";
            }
        } else {
            l_log("[MainActivity.getLanguage()] Failed to get locale.");
        }
        return lang;
    }
    private void restartApp() {
        l_log("restartApp");
        restartApplication(cordova.getActivity(), 1);

    }

    /**
     * The delay is in milliseconds and is added to the wall-clock time, so a delay of 1 fires the
     * launch intent about 1 ms after this call. The current task is closed right after the alarm
     * is set, so the relaunch starts from a fresh process state.
     */
    public static void restartApplication(Activity activity, int delay) {
        if (0 == delay) delay = 1;
        Intent intent = activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK together with NEW_TASK makes the relaunched activity start in a new task
        // instead of joining a leftover one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(activity, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm does not wake the device; if the device is asleep, it fires when the device
        // next wakes.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);
        finishAffinity(activity);
    }
    /**
     * Sets the result to canceled, then finishes this activity and those below it in the task that
     * share its affinity.
     */
    private static void finishAffinity(final Activity activity){
        activity.setResult(Activity.RESULT_CANCELED);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            activity.finishAffinity();
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            // On API 16 to 20 the finish is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.finishAffinity();
                }
            });
        }
    }
    /**
     * A missing key gets the empty-string default, so the caller receives {"data":""} rather than
     * an error.
     */
    private void readSetting(String key,CallbackContext callbackContext){
        String TAG = "settingInfo::readSetting";
        l_log(TAG + " start ");
        try {
            JSONObject result = new JSONObject();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity().getApplicationContext());
            String value =  pref.getString(key, "");
            if (value != null) {
                result.put("data", value);
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
            callbackContext.success(result);
            l_log(TAG + " end ");
        } catch (Exception e) {
            l_log(TAG + " error ");
            e.printStackTrace();
        }
        l_log(TAG + " end ");
    }
    private void writeSetting(final String value,String key,CallbackContext callbackContext)
    {
        String TAG = "settingInfo::writeSetting";
        l_log(TAG + " start ");
        l_log("writeSetting() " + key + "=" + value);
        // Uses the same default SharedPreferences file as readSetting, so a value written here
        // under a key is what getInfo returns for that key.
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity().getApplicationContext()).edit();
        pref.putString(key, value);
        // commit writes synchronously, so a read made after this callback sees the new value.
        pref.commit();
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }
    /**
     * Drops every message while mDebug is false.
     */
    private void l_log(String msg) {
        if (mDebug)
            Log.d(LOG_TAG, msg);
    }

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
       
}


}
