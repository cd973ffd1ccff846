/*
 * Runs MainActivity under Robolectric and speaks to its Cordova bridge as a page would. Page takes
 * the bridge out of the web view's engine and gets its secret by a gap_init prompt. It then sends
 * each call as a gap prompt and reads back the queued answers. run feeds it one call per line of
 * the -Dcalls file.
 */
package org.apache.cordova.lastwar;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: launches MainActivity under Robolectric and makes each call of the file named by
 * -Dcalls the way the page's cordova.js does, printing the bridge's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /** The page's side of Cordova's JS bridge. */
    public static class Page {
        static final String URL = "file:///android_asset/www/index.html";
        /**
         * setup() takes the activity through create, start and resume, so onCreate has already
         * loaded launchUrl.
         */
        public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        private final CordovaBridge bridge;
        private final int secret;
        /**
         * The counter is shared by all services, so ids run service1, service2 and so on across
         * one Page.
         */
        private int callbackId;

        public Page() throws Exception {
            // The SystemWebView is the first child of the activity's content view.
            SystemWebView view = (SystemWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            CordovaWebView webView = view.getCordovaWebView();
            // The WebView loads no page under Robolectric: stop Cordova's load timeout.
            webView.stopLoading();
            // The engine keeps its bridge in a private field named bridge, read here by
            // reflection.
            Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
            field.setAccessible(true);
            bridge = (CordovaBridge) field.get(webView.getEngine());
            // The secret must be passed back in every later gap and gap_poll prompt.
            secret = Integer.parseInt(bridge.promptOnJsPrompt(URL, "", "gap_init:0"));
        }

        /** Calls SERVICE.ACTION with the JSON array ARGS; answers what the bridge has queued. */
        public String call(String service, String action, String args) {
            String id = service + ++callbackId;
            return bridge.promptOnJsPrompt(URL, args, "gap:" + new JSONArray().put(secret).put(service).put(action).put(id));
        }

        /** Answers the account-picker screen, if one was started, with ACCOUNT or a cancel. */
        public String answerPicker(String account) {
            // getNext takes the picker off the list, so each picker is answered only once.
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            if (picker != null) {
                // A null account sends no data and RESULT_CANCELED.
                Intent data = account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
                shadowOf(activity).receiveResult(picker.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            }
            // Runs the work posted to the main looper, so answers queued from it are in place
            // before the poll.
            shadowOf(Looper.getMainLooper()).idle();
            return bridge.promptOnJsPrompt(URL, "", "gap_poll:" + secret);
        }
    }

    @Test
    public void run() throws Exception {
        Page page = new Page();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The line splits into at most three parts, so the JSON args may hold spaces; lines
            // with fewer parts, such as blank ones, are skipped.
            String[] call = line.trim().split("\\s+", 3);
            if (call.length < 3) {
                continue;
            }
            // After every call the picker is answered and the queue polled, with the account from
            // -Daccount, or a cancel when that is unset.
            String answers = (page.call(call[0], call[1], call[2]) + page.answerPicker(System.getProperty("account"))).trim();
            System.out.println(call[0] + " " + call[1] + " -> " + (answers.isEmpty() ? "(no answer)" : answers));
        }
    }
}
