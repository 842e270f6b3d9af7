/*
 * Wraps the Parse SDK for push notifications: it initializes the SDK, tags and saves the current
 * installation, subscribes it to channels, and sends pushes either to channels or to installations
 * picked by a query. Most methods work on the one current installation object the SDK returns.
 * Values put on it by one method stay there until some method saves it in the background. One of
 * the two initialize methods is expected to run first, since the other Parse calls need an
 * initialized SDK. Sign-in uses the installation ID as the username and a random password kept in
 * private preferences. After login, the user is linked to the installation and given a location,
 * which the location-based send then queries on.
 */
package gr.syroza;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.parse.SignUpCallback;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseNotificationsAPI {
    private static final String TAG = ParseNotificationsAPI.class.getSimpleName();

    /**
     * Both initialize methods pass the app ID and client key to Parse.initialize. They are public
     * and mutable, so callers can set them before initializing.
     */
    public static String Notification_AppID = "YOUR_PARSE_APP_ID"; // App ID
    public static String Notification_ClientKey = "YOUR_PARSE_CLIENT_KEY"; // Client Key

    /**
     * Channel names for callers to use; nothing in this class reads them.
     */
    public static String Notification_Subscribe_Channel1 = "news";
    public static String Notification_Subscribe_Channel2 = "sports";
    public static String Notification_Subscribe_Channel3 = "epikera";

    public static void InitializeSDK(Context context)
    {
        Parse.initialize(context, Notification_AppID, Notification_ClientKey);
    }

    public static void InitializeSDKWithPinning(Context context)
    {
        // The local datastore has to be enabled before Parse.initialize; the SDK expects that
        // order.
        Parse.enableLocalDatastore(context);
        Parse.initialize(context, Notification_AppID, Notification_ClientKey);
    }

    /**
     * Tags the installation with the device's ANDROID_ID and three boolean flags, then writes
     * everything in one background save through SaveCurrentInstallation.
     */
    public static void SaveInstallationData(Context context)
    {
        //.. Save installation data

        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Log.d(TAG, "android id >>" + android_id);
        ParseInstallation.getCurrentInstallation().put("UniqueId", android_id);
        // "scores" is the flag that SendNotificationToChannelFilterBy queries on. An installation
        // saved here with false matches only a send whose scoreValue is false.
        ParseInstallation.getCurrentInstallation().put("scores", false);       //false = ‘NO’  | true= ‘YES’
        ParseInstallation.getCurrentInstallation().put("gameResults", true);
        ParseInstallation.getCurrentInstallation().put("injuryReports", false);

        SaveCurrentInstallation(context);

    }
    public static void ClearKeyValue(Context context,String Key)
    {
        // remove only changes the in-memory installation, so the save that follows is needed to
        // drop the key on the server.
        ParseInstallation.getCurrentInstallation().remove(Key);
        SaveCurrentInstallation(context);
    }

    public static void SubscribeToChannel(Context context, final  String Channel)
    {
        // Runs in the background and returns at once; the outcome is only logged, so the caller
        // never learns whether it failed.
        ParsePush.subscribeInBackground(Channel, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d(TAG, "Successfully subscribed to the " + Channel +" channel.");
                } else {
                    Log.e(TAG, "Failed to subscribed to the " + Channel + " channel.", e);
                }
            }
        });
    }

    public static void UnSubscribeFromChannel(Context context, final String Channel)
    {
        ParsePush.unsubscribeInBackground(Channel, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d(TAG, "Successfully unsubscribed from the " + Channel + " channel.");
                } else {
                    Log.e(TAG, "Failed to unsubscribed from the " + Channel + " channel.", e);
                }
            }
        });
    }

    public static List<String> GetSubscribedChannels(Context context)
    {
        // Read from the locally cached installation without a network call. It is null when no
        // channel list has been set, and that null is returned to the caller.
        List<String> subscribedChannels = ParseInstallation
                .getCurrentInstallation().getList("channels");

        // Prints  out the channels into LogCat
        if (subscribedChannels != null) {
            for (String channel : subscribedChannels) {
                Log.d(TAG, "Channel: " + channel);
            }
        }

        return subscribedChannels;
    }

    public static void   SaveCurrentInstallation(final Context context)
    {
        // Saves whatever changes are pending on the current installation. The context is captured
        // by the callback and used afterwards to show a short toast.
        ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Toast toast = Toast.makeText(context, "Success", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(context, "Fail", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    public static void SendNotificationMsgAndTitleToChannels(Context context, LinkedList<String> channels, String theMessage, String theTitle) {
        try {
            /* alert is the key from which we will get the notification's message */
            JSONObject data = new JSONObject();
            // "alert" carries the message body and "title" the heading. String.valueOf turns a
            // null argument into the text "null" rather than throwing.
            data.put("alert", String.valueOf(theMessage));
            data.put("title", String.valueOf(theTitle));
            ParsePush push = new ParsePush();
            push.setChannels(channels);
            push.setData(data);
            push.sendInBackground(new SendCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.d(TAG, "Notification send successfully!");
                    } else {
                        Log.e(TAG, "Notification failed to send!", e);
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException from put lands here, and in that case nothing is sent.
            e.printStackTrace();
        }
    }

    /**
     * Logs in with the installation ID as the username. If that fails, it signs up a user with the
     * same name and password and then logs in again. Each step runs in a background callback.
     */
    public static void LoginUserOrSignUp(final Context context) {

        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        final String installationID = installation.getInstallationId();
        // The user's password is random, made at sign-up and kept in the app's private preferences
        final SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // With no stored entry, a fresh random UUID is used. It is written to preferences only
        // after a successful sign-up. For example, on the first run the login with the new UUID
        // fails, sign-up stores it, and later runs read that stored value back.
        final String password = preferences.getString("password", UUID.randomUUID().toString());

        ParseUser.logInInBackground(installationID, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                // Any login failure, not only an unknown username, leads to the sign-up branch.
                if (user != null) {
                    // Hooray! The user is logged in.
                    Log.d(TAG, "Success Log In");
                    addCurrentLocation(context);

                } else {
                    // Log in failed, so sign up a new user with the installation id

                    ParseUser newUser = new ParseUser();
                    newUser.setUsername(installationID);
                    newUser.setPassword(password);
                    // The email is derived from the installation ID, so each installation gets a
                    // distinct address.
                    newUser.setEmail( installationID + "@example.com");
                    newUser.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                // Hooray! Let them use the app now.
                                Log.d(TAG,"Sing Up Successfully");
                                // The password is persisted only once the server has accepted it,
                                // so later logins reuse the same value.
                                preferences.edit().putString("password", password).apply();


                                // Logs in with the credentials just registered; only on success
                                // does the location step run.
                                ParseUser.logInInBackground(installationID, password, new LogInCallback() {
                                    @Override
                                    public void done(ParseUser user, ParseException e) {
                                        if (user != null) {
                                            Log.d(TAG, "Success Log In After Sign Up");
                                            addCurrentLocation(context);
                                        } else {
                                            Log.e(TAG, "CANT LOGIN");
                                        }

                                    }
                                });

                            } else {
                                // Sign up didn't succeed. Look at the ParseException
                                // to figure out what went wrong
                                Log.e(TAG, "SignUp failed");
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Links the current installation to the current user and stores a location and the app name on
     * that user, saving both in the background. It reads ParseUser.getCurrentUser() and calls put
     * on it, so it relies on a logged-in user; here it is called only from successful login
     * callbacks.
     */
    public static void addCurrentLocation(Context context) {

        // Latitude 12, longitude 12: the same point the location-based send searches around, so
        // this user falls inside its 1-mile radius.
        ParseGeoPoint location = new ParseGeoPoint(12,12);
        // Link the current user to this installation
        ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
        parseInstallation.put("user", ParseUser.getCurrentUser());
        parseInstallation.saveInBackground();

        ParseUser user = ParseUser.getCurrentUser();
        user.put("location", location);
        user.put("application", context.getString(R.string.app_name));

        // This reads back the value just put on the local object, before the save runs.
        ParseGeoPoint userlocation = user.getParseGeoPoint("location");
        Log.d(TAG, "User current location: " + userlocation.getLatitude() + " : " + userlocation.getLongitude());
        user.saveInBackground();

    }

    public static void SendNotificationToUsersBasedOnLocation(Context context)
    {

        // The login flow runs in the background and is not awaited, so the query below may run
        // before this device's user and location are saved.
        LoginUserOrSignUp(context);

        ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
        /// Filter search for user based on MILES from specifics geopoint location Example : latitude 12 longitude 12

        ParseGeoPoint stadiumLocation = new ParseGeoPoint(12, 12);
        // Keeps only users whose "location" lies within 1 mile of (12, 12).
        userQuery.whereWithinMiles("location", stadiumLocation, 1);

        // Find devices associated with these users
        ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
        // Matches installations whose "user" pointer refers to any user found by the inner query,
        // so one push request reaches all of their devices.
        pushQuery.whereMatchesQuery("user", userQuery);

        // Send push notification to query
        ParsePush push = new ParsePush();
        push.setQuery(pushQuery);
        push.setMessage("Only users near 12,12 will receive this push notification");
        push.sendInBackground();

    }

    public static void SendNotificationToChannelFilterBy(Context  context, String channel, boolean scoreValue, String Message )
    {

        ParseInstallation.getCurrentInstallation();
        ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();

        // On the array field "channels", whereEqualTo matches installations whose list contains
        // the channel. The "scores" condition is added to it, so both must hold.
        pushQuery.whereEqualTo("channels",channel);
        pushQuery.whereEqualTo("scores",scoreValue);

        ParsePush push = new ParsePush();
        // The push goes to whatever installations the query matches, and setMessage sets the alert
        // text.
        push.setQuery(pushQuery);
        push.setMessage(Message);
        push.sendInBackground();

    }

}
