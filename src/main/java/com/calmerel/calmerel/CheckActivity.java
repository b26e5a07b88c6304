/*
 * Runs as a background service that reads the stored user state from the default shared
 * preferences and sends it to a server endpoint, together with the app version and the value from
 * LibraryUtilsKt.b. It then acts on the STATUS string in the JSON reply. Data moves one way
 * through onHandleIntent: preferences are read into the fields, packed into a form and sent with a
 * blocking OkHttp call. The parsed status then decides which preference keys are rewritten, or
 * whether MainActivity is opened with an extra. The fields only carry values between these steps.
 */
package com.calmerel.calmerel;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.github.javiersantos.piracychecker.utils.LibraryUtilsKt;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckActivity extends IntentService{
    /**
     * Holds the last parsed reply; it is replaced each time a reply body parses as JSON.
     */
    public JSONObject jsonResponse;

    /**
     * Set from the reply's STATUS key and null until a reply has been parsed on this instance; the
     * null-or-empty check below skips every action in that case.
     */
    public String status;
    public String displayName;
    public String userName;
    public String licenseCode;

    /**
     * Read from key "li" (default false) and sent back as the text "true" or "false".
     */
    public boolean licensed;

    /** Integer values loaded from and stored to the shared preferences */
    public int evaluationLevel;
    public int accessLevel;
    public int mode;
    public int hintLevel;
    public int scheduleDay;
    public int dayNumber;

    /**
     * IntentService uses this string to name the worker thread that runs onHandleIntent.
     */
    public CheckActivity() {
        super("CheckActivity");
    }

    /** Sends the stored user state to the server and applies the returned STATUS */
    @Override
    public void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);
        /** Load the user info from the shared preferences */
        accessLevel = (PreferenceManager.getDefaultSharedPreferences(this).getInt("a",1));
        evaluationLevel = (PreferenceManager.getDefaultSharedPreferences(this).getInt("e",1));
        mode = (PreferenceManager.getDefaultSharedPreferences(this).getInt("m",0));
        licenseCode = (PreferenceManager.getDefaultSharedPreferences(this).getString("l",""));
        licensed = (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("li",false));
        hintLevel = (PreferenceManager.getDefaultSharedPreferences(this).getInt("h",0));
        scheduleDay = (PreferenceManager.getDefaultSharedPreferences(this).getInt("sd",0));
        userName = (PreferenceManager.getDefaultSharedPreferences(this).getString("u",""));
        dayNumber = (PreferenceManager.getDefaultSharedPreferences(this).getInt("dn",1));
        displayName = (PreferenceManager.getDefaultSharedPreferences(this).getString("un",""));

        /** Creating an item with the installed package */
        PackageInfo packageInfo = null;
        try {
            // Looks up this app's own installed package to read its versionName for the "vn" form
            // field.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packageInfo.versionName;
        // String.valueOf turns whatever LibraryUtilsKt.b returns into text for the "se" field.
        String signature = (String.valueOf(LibraryUtilsKt.b(this)));

        /** Creating the client and the form that is sent to the server */
        OkHttpClient client = new OkHttpClient();
        // Each form key carries a preference read above, for example "al" from key "a", "hn" from
        // key "h" and "e" from key "u". The exceptions are "vn", "se" and "a", which is always
        // "ck"; FormBody sends them URL-encoded as a form post.
        FormBody formBody = new FormBody.Builder()
                .add("a", "ck")
                .add("e", userName)
                .add("m", String.valueOf(mode))
                .add("na", String.valueOf(displayName))
                .add("vn", versionName)
                .add("se", signature)
                .add("al", String.valueOf(accessLevel))
                .add("dn", String.valueOf(dayNumber))
                .add("ev", String.valueOf(evaluationLevel))
                .add("sd", String.valueOf(scheduleDay))
                .add("li", String.valueOf(licensed))
                .add("l", String.valueOf(licenseCode))
                .add("hn", String.valueOf(hintLevel))
                .build();
        /** Creating the REQUEST object*/
        Request request = new Request.Builder()
                .url(PreferenceManager.getDefaultSharedPreferences(this).getString("api", "https://www.breathcheck.example") + "/apiv2/apick.php")
                .post(formBody)
                .build();


        // The request goes to the base address in preference "api" (or the built-in default) plus
        // a fixed path. execute() blocks until the reply arrives, which is allowed here because
        // IntentService runs onHandleIntent on its worker thread.
        try {
            /** Executes the request and receives a response object*/
            Response response = client.newCall(request).execute();

            // string() reads the whole body into memory. A body that is not valid JSON, or a reply
            // without a STATUS key, throws JSONException and leaves status unchanged.
            if(response!= null){
                /** Extracting the JSON string from the response object */
                String stringResponse = response.body().string();

                /**Checking if something was extracted*/
                if(!(stringResponse==null) && !stringResponse.isEmpty()) {

                    /** Log JSON strings*/
                    Log.w("STRING RESPONSE:", stringResponse);

                    /** Creating an object from the JSON String*/
                    jsonResponse = new JSONObject(stringResponse);
                    /** Filter the STATUS from the JSON Object */
                        status = jsonResponse.getString("STATUS");
                    /**Log JSON*/
                    Log.w("JSON RESPONSE", status);
                }
            }

        } catch (IOException e) {
            /** Printing errors */
            e.printStackTrace();
        } catch (JSONException e) {
            /** Printing errors */
            e.printStackTrace();
        }

        // A missing or empty status does nothing, so a failed network call or parse leaves every
        // preference as it was.
        if(status==null || status.isEmpty()){
        }else{
            // Statuses are compared case-sensitively, and any value not listed below is ignored.
            if(status.equals("success2")) {
                /** Receive the STATUS success2
                 * Set the mode to 2 */
                mode = 2;
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("m",mode).apply();
            }else if(status.equals("error1")){
                /** Start the MainActivity with the xt extra */
                Intent i = new Intent(this,MainActivity.class);
                // NEW_TASK is required to start an activity from a service context; CLEAR_TOP
                // removes any activities above an existing MainActivity in the task.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("xt",true);
                startActivity(i);
            }else if(status.equals("fail3")){
                /** Set the access, hint and mode levels to 3 */
                accessLevel = 3;
                // Each key is written with its own editor and apply(), so these are three separate
                // commits made in this order.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("a",accessLevel).apply();
                hintLevel = 3;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("h",hintLevel).apply();
                mode = 3;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("m",mode).apply();
            }else if(status.equals("continue")){
                /** Start the MainActivity with the pr extra */
                Intent i = new Intent(this,MainActivity.class);
                // Same launch as the error1 case, but it carries the extra "pr" instead of "xt".
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("pr",true);
                startActivity(i);
            }else if(status.equals("OK")){
                /** Set the access, hint and mode levels to 2 */
                accessLevel = 2;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("a",accessLevel).apply();
                hintLevel = 2;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("h",hintLevel).apply();
                mode = 2;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("m",mode).apply();
            }else if(status.equals("DONE")){
                /** Set the access, hint and mode levels to 1 and store pqls and PK */
                accessLevel = 1;
                // Besides resetting the three levels to 1, this case writes fixed values to "pqls"
                // (5) and "PK" (1).
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("a",accessLevel).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("pqls",5).apply();
                hintLevel = 1;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("h",hintLevel).apply();
                mode = 1;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("m",mode).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("PK",1).apply();
            }
        }
    }
}
