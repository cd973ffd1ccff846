/*
 * Connects Cordova JavaScript calls to Google Sign-In for Play Games, and reports the signed-in
 * player's ID back through a callback that is kept open. execute dispatches four actions. Each one
 * stores the caller's CallbackContext in the shared static field, starts work on the UI thread and
 * replies NO_RESULT at once, so the real outcome can be sent later. init must run first because it
 * creates mGoogleSignInClient, which signIn and signOut use. Every successful sign-in path ends in
 * onConnected, which fetches the current player and sends OK with the ID, while failures send
 * ERROR "error".
 */
package com.evsatix.firebase.google.auth;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fbGoogleAuth extends CordovaPlugin {

  /**
   * Tag for every logcat line written by l_log.
   */
  private static String TAG = "fbGoogleAuth";
  /**
   * Logging stays on until init replaces this with its first argument; Boolean.valueOf gives true
   * only for "true" in any case, so "1" or "yes" turn logging off.
   */
  private boolean mDebug = true;

  // サインインIntentのリクエストコード
  private static final int RC_SIGN_IN = 9001;

  /**
   * Static and overwritten by each action, so any pending listener answers whichever context was
   * stored most recently.
   */
  public static CallbackContext connectionCallbackContext;

  /**
   * Set by the runnable posted in fb_init, so it stays null until that runnable has run on the UI
   * thread.
   */
  private GoogleSignInClient mGoogleSignInClient;

  // Plugin命令の実行
  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
    throws JSONException {
    if (action.equals("init")) {
      // getString(0) throws JSONException on an empty array, so neither fb_init nor the callback
      // store happens then.
      mDebug = Boolean.valueOf(args.getString(0));
      fb_init();
      connectionCallbackContext = callbackContext;
      // NO_RESULT with keepCallback keeps the JavaScript callback open, so the asynchronous
      // listeners can still deliver OK or ERROR later.
      PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);
      return true;
    } else if (action.equals("isSignIn")) {
      connectionCallbackContext = callbackContext;
      isSignIn();
      PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);
      return true;
    } else if (action.equals("signIn")) {
      connectionCallbackContext = callbackContext;
      signIn();
      PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);
      return true;
    } else if (action.equals("signOut")) {
      connectionCallbackContext = callbackContext;
      signOut();
      PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);
      return true;
    }
    // A false return makes Cordova report the action as invalid.
    return false;
  }

  /**
   * Writes to logcat only while mDebug is true.
   */
  private  void l_log(String s) {
    if (mDebug) {
      Log.d(TAG, s);
    }
  }

  // Google サインインクライアントの初期化
  private void fb_init() {
    l_log("fb_init start");

    // UI処理。パラメータ変更の場合、runOnUiThreadが必要な方がある
    cordova.getActivity().runOnUiThread(new Runnable() {
      public void run() {
        mGoogleSignInClient = GoogleSignIn.getClient(cordova.getActivity(),
                           GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        l_log("fb_init() ok");
      }
    });

    l_log("fb_init end");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    l_log("onActivityResult");
    // Only the result of the intent started in startSignInIntent is handled here; other request
    // codes go straight to super.
    if (requestCode == RC_SIGN_IN) {
      // このデータはサインインしたユーザー、あるいは、エラーを取得することができます。
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      // A cancelled dialog or a sign-in error both end up in the else branch.
      if (result.isSuccess()) {
        // Signed in successfully.
        GoogleSignInAccount acct = result.getSignInAccount();
        l_log("onActivityResult ok");

        onConnected(acct);
      } else {
        // Sign-in failed.
        l_log("onActivityResult fail message=" + result.getStatus().getStatusMessage());

        // The status message is only logged; JavaScript sees just the fixed string "error".
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "error");
        pluginResult.setKeepCallback(true);
        connectionCallbackContext.sendPluginResult( pluginResult );
      }
    }

    super.onActivityResult(requestCode, resultCode, data);

  }

  private void onConnected(final GoogleSignInAccount signedInAccount) {
    // Requests the Play Games player for the given account, so a result arrives only after the
    // player lookup finishes.
    PlayersClient client = Games.getPlayersClient(cordova.getActivity(), signedInAccount);
    client
      .getCurrentPlayer()
      .addOnSuccessListener(
              // アクセスの成功時.
              new OnSuccessListener<Player>() {
                @Override
                public void onSuccess(Player player) {
                  String playerId = player.getPlayerId();
                  l_log("onConnected:success id=" + playerId);
                  // Attaches Play Games popups to the Cordova WebView's view so they can be shown
                  // over the app.
                  Games
                    .getGamesClient(cordova.getActivity(), signedInAccount)
                    .setViewForPopups(webView.getView());

                  // For a player ID "abc", JavaScript receives {"user_id":"abc"} with status OK.
                  JSONObject data = new JSONObject();
                  try {
                    data.put("user_id", playerId);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, data);
                    pluginResult.setKeepCallback(true);
                    connectionCallbackContext.sendPluginResult( pluginResult );

                  } catch (JSONException e) {
                    e.printStackTrace();
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              }
      )
      .addOnFailureListener(
              // アクセスの失敗時.
              new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                  l_log("onConnected:failure " + e);
                  // The exception is logged but not passed on; JavaScript gets the fixed "error".
                  PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "error");
                  pluginResult.setKeepCallback(true);
                  connectionCallbackContext.sendPluginResult( pluginResult );
                }
              }
      );
  }

  /**
   * Posts the check to the UI thread; the result comes back later through
   * connectionCallbackContext.
   */
  private void isSignIn() {

    // UI処理。パラメータ変更の場合、runOnUiThreadが必要な方がある
    cordova.getActivity().runOnUiThread(new Runnable() {
      public void run() {
        _isSignIn();
      }
    });

  }

  private void _isSignIn() {

    // 権限取得済みか確認
    GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

    // Reads the account cached from an earlier sign-in, without any network call or UI.
    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(cordova.getActivity());
    // Succeeds only if that account already holds every scope in the default games options;
    // otherwise ERROR is sent and no sign-in is attempted.
    if (GoogleSignIn.hasPermissions(account, signInOption.getScopeArray()))  {
      // Already signed in.
      onConnected(account);
    }
    else {
      // Not signed in.
      PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "error");
      pluginResult.setKeepCallback(true);
      connectionCallbackContext.sendPluginResult( pluginResult );

    }
  }

  private void _signIn () {
    l_log("_signIn start");

    // Tries to reuse earlier consent without showing UI; the listener is tied to the activity, so
    // it is not called once that activity stops.
    mGoogleSignInClient.silentSignIn().addOnCompleteListener(cordova.getActivity(),
      new OnCompleteListener<GoogleSignInAccount>() {
        @Override
        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
          if (task.isSuccessful()) {
            // The signed in account is stored in the task's result.
            l_log("signInSilently(): success");
            GoogleSignInAccount acct = task.getResult();
            onConnected(acct);
          } else {
            // Player will need to sign-in explicitly using via UI
            l_log("signInSilently(): failure " + task.getException());
            // If silent sign-in fails, the interactive sign-in flow starts and its outcome arrives
            // in onActivityResult.
            startSignInIntent();
          }
        }
      });
  }

  private void signIn() {
    l_log("signIn start");


    // UI処理。パラメータ変更の場合、runOnUiThreadが必要な方がある
    cordova.getActivity().runOnUiThread(new Runnable() {
      public void run() {
        _signIn();
      }
    });

    l_log("signIn end");

  }

  private void startSignInIntent() {
    l_log("startSignInIntent start");
    // Registers this plugin as the receiver of the activity result, so Cordova passes the
    // RC_SIGN_IN result to onActivityResult here.
    cordova.setActivityResultCallback (this);
    // Needs mGoogleSignInClient, so init must have completed first.
    cordova.getActivity().startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
  }

  private void signOut() {
    l_log("signOut start");


    // UI処理。パラメータ変更の場合、runOnUiThreadが必要な方がある
    cordova.getActivity().runOnUiThread(new Runnable() {
      public void run() {
        _signOut();
      }
    });

    l_log("signOut end");
  }

  private void _signOut() {
    mGoogleSignInClient.signOut().addOnCompleteListener(cordova.getActivity(),
      new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
          if (task.isSuccessful()) {
            l_log("signOut(): success");

            // A successful sign-out sends OK with no payload, unlike sign-in, which sends the
            // user_id object.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            pluginResult.setKeepCallback(true);
            connectionCallbackContext.sendPluginResult( pluginResult );
          } else {
            l_log("signOut(): failed");

            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "error");
            pluginResult.setKeepCallback(true);
            connectionCallbackContext.sendPluginResult( pluginResult );
          }
        }
      });
  }

}
