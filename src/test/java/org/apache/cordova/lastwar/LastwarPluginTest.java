/*
 * Checks the LastwarPlugin actions through Page, each answer being the bridge's queued message. A
 * fresh Page per test restarts callback ids at 1, and Robolectric's shadows let the tests set or
 * inspect the log, telephony, locale, preferences and alarms the plugin uses.
 */
package org.apache.cordova.lastwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.TimeZone;

import org.apache.cordova.lastwar.RunApp.Page;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LastwarPluginTest {

    /**
     * Builds a fresh activity, so the current locale qualifiers apply. It then sets the network
     * country ISO and asks for the device info.
     */
    private static String deviceInfo(String networkCountry) throws Exception {
        Page page = new Page();
        shadowOf(page.activity.getSystemService(TelephonyManager.class)).setNetworkCountryIso(networkCountry);
        return page.call("LastwarPlugin", "getDeviceInfo", "[]");
    }

    @Test
    public void initAndLogGoUnderTheTag() throws Exception {
        Page page = new Page();
        // S01 is success with status 1 and no kept callback; 22 counts the characters after the
        // first space.
        assertEquals("22 S01 LastwarPlugin1 sOK", page.call("LastwarPlugin", "init", "[\"MyTag\",\"true\"]"));
        assertEquals("22 S01 LastwarPlugin2 sOK", page.call("LastwarPlugin", "log", "[\"hello\"]"));
        // log wrote under the tag given to init, and ShadowLog captured it.
        assertEquals("hello", ShadowLog.getLogsForTag("MyTag").get(0).msg);
    }

    @Test
    public void debugOffLogsNothing() throws Exception {
        Page page = new Page();
        page.call("LastwarPlugin", "init", "[\"Quiet\",\"false\"]");
        assertEquals("22 S01 LastwarPlugin2 sOK", page.call("LastwarPlugin", "log", "[\"hello\"]"));
        assertTrue(ShadowLog.getLogsForTag("Quiet").isEmpty());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void getDeviceInfoGivesNetworkCountryLanguageAndZone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        // The country comes back uppercased, the JSON message has no s prefix, and org.json puts a
        // backslash before the slash in the zone; 72 counts all of it after the first space.
        assertEquals("72 S01 LastwarPlugin1 {\"nat\":\"KR\",\"language\":\"en\",\"timezone\":\"Asia\\/Seoul\"}",
                deviceInfo("kr"));
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void countryFallsBackToLocaleWithoutNetworkCountry() throws Exception {
        // Both a null and an empty network country fall back to the locale's region, CA.
        assertTrue(deviceInfo(null).contains("{\"nat\":\"CA\",\"language\":\"fr\""));
        assertTrue(deviceInfo("").contains("{\"nat\":\"CA\",\"language\":\"fr\""));
    }

    @Test
    public void languageMappings() throws Exception {
        // zh-TW keeps its region, and iw, in and ji come out as he, id and yi.
        String[][] cases = {{"zh-rTW", "zh-TW"}, {"iw-rIL", "he"}, {"in-rID", "id"}, {"ji", "yi"}};
        for (String[] c : cases) {
            // This takes effect for the activity that the next deviceInfo builds.
            RuntimeEnvironment.setQualifiers(c[0]);
            assertTrue(c[0], deviceInfo("kr").contains("\"language\":\"" + c[1] + "\""));
        }
    }

    @Test
    public void setInfoStoresValueUnderKeyAndGetInfoReadsIt() throws Exception {
        Page page = new Page();
        assertEquals("22 S01 LastwarPlugin1 sOK", page.call("LastwarPlugin", "setInfo", "[\"v\",\"k\"]"));
        // The first argument is the value and the second the key, stored in the default shared
        // preferences.
        assertEquals("v", PreferenceManager.getDefaultSharedPreferences(page.activity).getString("k", null));
        assertEquals("31 S01 LastwarPlugin2 {\"data\":\"v\"}", page.call("LastwarPlugin", "getInfo", "[\"k\"]"));
        // A missing key answers an empty string, one character shorter, hence 30.
        assertEquals("30 S01 LastwarPlugin3 {\"data\":\"\"}", page.call("LastwarPlugin", "getInfo", "[\"none\"]"));
    }

    @Test
    public void restartAppSchedulesLaunchAndFinishes() throws Exception {
        Page page = new Page();
        long before = System.currentTimeMillis();
        assertEquals("22 S01 LastwarPlugin1 sOK", page.call("LastwarPlugin", "restart_app", "[]"));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(page.activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The alarm is set for a time after the call began and at most 1 ms past its end.
        assertTrue(alarm.getTriggerAtMs() > before && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 1);
        Intent launch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void badCallAnswersTheExceptionAsError() throws Exception {
        // Reading argument 0 of an empty array throws, and the exception's message comes back with
        // status 9: the 19 characters of F09 and the id with their spaces, then s and the
        // 27-character message, make 47.
        assertEquals("47 F09 LastwarPlugin1 sIndex 0 out of range [0..0)",
                new Page().call("LastwarPlugin", "getInfo", "[]"));
    }
}
