/*
 * Shows a splash screen and, while it is up, checks a token saved in shared preferences against a
 * remote validation service on a background thread. When validation succeeds, the thread also
 * fetches the user name response, and the results are left in public statics for the home screen.
 * A GoHomeAfterDelay task sleeps for the configured splash time, or zero after a tap on the splash
 * image, then joins the validation thread before starting NUScastActivity. Cancelling the task,
 * from onDestroy or from a newer tap, stops it from opening home.
 */
package nus.cast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity
        extends
        Activity implements View.OnClickListener {
    /**
     * The pending delay task; onClick replaces it, and onPostExecute and onDestroy clear it.
     */
    protected GoHomeAfterDelay mDelayTask = null;
    /** The token check; going home waits for it to end. */
    protected Thread mValidation = null;

    /**
     * These statics are written by the validation thread, which going home joins first, so the
     * home screen reads them as written. login_success becomes true only when the server answers
     * Success "true".
     */
    public static boolean login_success = false;
    public static String token = "";
    public static String username_response;

    private static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_TOKEN = "abc";

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.launcher);

        /*
        * Use the image to skip the delay and launch the main activity
        */
        ImageView splashImage = (ImageView) findViewById(R.id.splash_image);
        if (splashImage != null) {
            splashImage.setOnClickListener(this);
        }

        SharedPreferences settings =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing preference yields the non-empty default, so the validation below still runs.
        token = settings.getString(PREF_TOKEN, "abc");

        // With an empty token no thread is started, mValidation stays null and home opens after
        // the delay with login_success unchanged.
        if (!token.equals("")) {
            try {
                // When offline, login_success is forced false and no validation thread is started.
                if (!checkInternetConnection()) {
                    Toast.makeText(getApplicationContext(),
                            "Please check your internet or 3G connection",
                            Toast.LENGTH_LONG).show();
                    login_success = false;
                } else {
                    // Network calls must not run on the main thread. GoHomeAfterDelay joins this
                    // thread, so home opens only once validation has finished.
                    Thread back = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String url =
                                    "https://ivle.nus.edu.sg/api/Lapi.svc/Validate?"
                                            + "APIKey=YOUR_API_KEY"
                                            + "&Token="
                                            + token
                                            + "&output=json";

                            try {

                                // getResponseText returns "" for a non-200 status; new
                                // JSONObject("") then throws JSONException, which is caught,
                                // leaving login_success at its previous value.
                                String response = getResponseText(url);

                                JSONObject validateJSON =
                                        new JSONObject(response);
                                // parseBoolean is case-insensitive, so "TRUE" counts as success,
                                // and any other text, such as "false" or "1", gives false.
                                login_success =
                                        Boolean.parseBoolean(validateJSON
                                                .getString("Success"));
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (login_success) {
                                String url1 =
                                        "https://ivle.nus.edu.sg/api/Lapi.svc/UserName_Get?"
                                                + "APIKey=YOUR_API_KEY"
                                                + "&Token="
                                                + token
                                                + "&output=json";

                                try {

                                    // The raw JSON text is stored unparsed for later readers.
                                    username_response = getResponseText(url1);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException nexp) {
                                    Toast.makeText(getApplicationContext(),
                                            "Please check your internet or 3G connection",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });

                    back.start();
                    // Set before mDelayTask is started further down, so the task's join always
                    // sees this thread.
                    mValidation = back;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        /*
        * Simulate a delay.
        */
        int delay = getResources().getInteger(R.integer.splash_screen_time);
        mDelayTask = new GoHomeAfterDelay(this);
        mDelayTask.execute(new Integer[] { delay });
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        /* Clean up the task to avoid memory leaks */
        if (mDelayTask != null) {
            // cancel(true) interrupts the sleep or join; disconnect drops the task's reference to
            // this activity.
            mDelayTask.cancel(true);
            mDelayTask.disconnect();
        }
        mDelayTask = null;
        super.onDestroy();
    }

    /** Called to start your home/main activity */
    public void goHome(boolean doFinish) {
        Intent intent = new Intent(this, NUScastActivity.class);

        /*
        * Clear any old activities from the history stack
        */
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        // Finishing removes the splash screen, so Back from home does not return to it.
        if (doFinish) {
            finish();
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Cancelling the old task stops it from opening home a second time alongside the new one.
        if (mDelayTask != null) {
            mDelayTask.cancel(true);
        }
        // No delay, but home still waits for the token check.
        mDelayTask = new GoHomeAfterDelay(this);
        mDelayTask.execute(new Integer[] { 0 });
    }

    public class GoHomeAfterDelay
            extends
            AsyncTask<Integer, Integer, Integer> {
        /**
         * Set only by onCancelled and checked in onPostExecute together with mActivity.
         */
        private boolean mCancelled = false;

        private LauncherActivity mActivity = null;

        public GoHomeAfterDelay(LauncherActivity context) {
            mActivity = context;
        }

        public void disconnect() {
            mActivity = null;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // For example, onClick passes 0, so the sleep returns at once and only the join can
            // delay going home.
            int delay = params[0];
            try {
                // cancel(true) interrupts this sleep or join. The task then returns 0 and does
                // not go home.
                Thread.sleep(delay);
                // Null when the token was empty or the device was offline, so there is nothing to
                // wait for.
                if (mValidation != null) {
                    mValidation.join();
                }
            } catch (InterruptedException e) {
            }
            // onPostExecute ignores this value and decides only by mCancelled and mActivity.
            return isCancelled() ? 0 : 1;
        }

        @Override
        protected void onCancelled() {
            mCancelled = true;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (!mCancelled && mActivity != null) {
                /*
                * Launch home screen
                */
                mActivity.goHome(true);
            }
            // Clearing the field means onDestroy finds no finished task left to cancel.
            mActivity.mDelayTask = null;
        }

    }

    /**
     * Reads the whole body only on HTTP 200 and joins lines without separators, so
     * "{\n\"Success\":\"true\"\n}" becomes {"Success":"true"}; any other status returns "", and
     * connection failures throw IOException.
     */
    public String getResponseText(String stringUrl) throws IOException {

        StringBuilder response = new StringBuilder();
        URL url = new URL(stringUrl);

        HttpURLConnection httpconn =
                (HttpURLConnection) url.openConnection();
        if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader input =
                    new BufferedReader(new InputStreamReader(
                            httpconn.getInputStream()), 8192);
            String strLine = null;
            while ((strLine = input.readLine()) != null) {

                response.append(strLine);
            }

            input.close();
        }
        return response.toString();
    }

    public boolean checkInternetConnection() {
        ConnectivityManager conMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // ARE WE CONNECTED TO THE NET

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {

            return true;
        } else {

            return false;
        }

    }
}
