/*
 * Drives the fbGoogleAuth plugin under Robolectric through Page, the page's side of Cordova's
 * bridge. Each test runs init first, so later calls get callback ids from 2. signIn starts the
 * account-picker screen, and Page.answerPicker plays its result and then polls for the queued
 * answer.
 */
package com.evsatix.firebase.google.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import org.apache.cordova.lastwar.RunApp.Page;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class fbGoogleAuthTest {

    private Page page;

    @Before
    public void initKeepsTheCallbackOpen() throws Exception {
        page = new Page();
        assertEquals("", page.call("fbGoogleAuth", "init", "[\"true\"]"));
    }

    /** Signs in through the account-picker screen and answers what it gave. */
    private String signInAs(String account) {
        assertEquals("", page.call("fbGoogleAuth", "signIn", "[]"));
        // peek leaves the picker started, so answerPicker can still take and answer it.
        assertEquals(9001, shadowOf(page.activity).peekNextStartedActivityForResult().requestCode);
        return page.answerPicker(account);
    }

    @Test
    public void isSignInIsErrorWhenSignedOut() {
        // 24 is the length of the rest; F19 is failure, callback kept, status 9; s marks a string
        // message.
        assertEquals("24 F19 fbGoogleAuth2 serror", page.call("fbGoogleAuth", "isSignIn", "[]"));
    }

    @Test
    public void signInThroughPickerAnswersPlayerIdAndThenAtOnce() {
        String answer = signInAs("alice@example.com");
        assertTrue(answer, answer.matches("\\d+ S11 fbGoogleAuth2 \\{\"user_id\":\"g\\d+\"}"));
        // The player id stays the same, since it is derived from the remembered account's name.
        assertEquals(answer.replace("Auth2", "Auth3"), page.call("fbGoogleAuth", "isSignIn", "[]"));
        assertEquals(answer.replace("Auth2", "Auth4"), page.call("fbGoogleAuth", "signIn", "[]"));
        // The repeat signIn reused the remembered account and started no picker.
        assertNull(shadowOf(page.activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledPickerAnswersError() {
        assertEquals("24 F19 fbGoogleAuth2 serror", signInAs(null));
    }

    @Test
    public void signOutThenIsSignInIsError() {
        signInAs("bob@example.com");
        assertEquals("21 S11 fbGoogleAuth3 sOK", page.call("fbGoogleAuth", "signOut", "[]"));
        assertEquals("24 F19 fbGoogleAuth4 serror", page.call("fbGoogleAuth", "isSignIn", "[]"));
    }

    @Test
    public void playerLookupWithoutNetworkAnswersError() {
        signInAs("carol@example.com");
        // Without an active network the player lookup fails, though the account stays signed in.
        shadowOf(page.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("24 F19 fbGoogleAuth3 serror", page.call("fbGoogleAuth", "isSignIn", "[]"));
    }

    @Test
    public void unknownActionIsInvalid() {
        assertEquals("33 F07 fbGoogleAuth2 sInvalid action", page.call("fbGoogleAuth", "nothing", "[]"));
    }
}
