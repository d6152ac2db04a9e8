/*
 * Builds the home screen from the sign-in state that LauncherActivity leaves in static fields, and
 * sets the device statics that the list screens read later. onCreate measures the screen and picks
 * phone or tablet, then wires the buttons. When signed in, the single button opens the NUS events
 * screen for that device. Otherwise one button opens an embedded sign-in page and the other opens
 * the guest screen. Signing in stores the returned token in preferences, then starts
 * LauncherActivity again and finishes this screen.
 */
package nus.cast;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen, opened by LauncherActivity after the splash. A signed-in user is greeted by name and
 * goes on to the NUS events; anyone else signs in, or goes on as a guest.
 */
public class NUScastActivity extends SherlockActivity {

	/** The running SDK level, compared by the list adapters with GINGERBREAD_MR1. */
	public static int currentapiVersion = Build.VERSION.SDK_INT;
	/** The screen's diagonal in inches; under 5, long titles are cut. */
	public static double screeninches;
	/** 0 on a phone; any other value opens the Tab screens. */
	public static int tabchk = 0;

	/** The sign-in page sends the browser back here with the token as a query parameter. */
	private static final String RETURN_URL = "nuscast://login";
	private static final String LOGIN_URL = "https://ivle.nus.edu.sg/api/login/?apikey=YOUR_API_KEY&url=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated views and
		// the action bar use it.
		setTheme(R.style.Theme_Nus);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ActionBar bar = getSupportActionBar();
		bar.setTitle(Html.fromHtml("<font color='#ffffff'><b>NUScast</b></font>"));

		// The diagonal comes from pixels over dots per inch on each axis. For example, 720×1280 px
		// at 320 dpi gives 2.25 and 4.0 inches, and sqrt(2.25² + 4²) ≈ 4.59, which is under 5.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screeninches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2)
				+ Math.pow(dm.heightPixels / dm.ydpi, 2));
		// Either tablet flag being true gives 1; both false gives 0, which means the phone
		// screens.
		tabchk = getResources().getBoolean(R.bool.isTablet)
				|| getResources().getBoolean(R.bool.is7Tablet) ? 1 : 0;

		TextView welcome = (TextView) findViewById(R.id.textView_welcome);
		Button signin = (Button) findViewById(R.id.button_signin);
		Button guest = (Button) findViewById(R.id.button_guest);
		// login_success and username_response are read only here, so a later change shows only
		// once the activity is created again.
		if (LauncherActivity.login_success) {
			welcome.setText("Welcome, " + user_name());
			signin.setText("NUS Events");
			guest.setVisibility(View.GONE);
			signin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reset to mode 0 so the NUS screen opens in its first mode, whatever mode was
					// last chosen.
					NUS.url_default = 0;
					// The screen is opened by action name, and tabchk picks the phone or the
					// tablet one.
					startActivity(new Intent(tabchk == 0 ? "nus.cast.NUS" : "nus.cast.NUSTab"));
				}
			});
		} else {
			signin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sign_in();
				}
			});
			guest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Guest.guest_default is not reset here, so the guest screen opens in
					// whichever mode was last chosen in this process.
					startActivity(new Intent(NUScastActivity.this, GuestTab.class));
				}
			});
		}
	}

	/** The name from LauncherActivity's UserName_Get reply, or "" while there is none. */
	private String user_name() {
		// A reply that is not JSON, or that has no Results entry, throws JSONException; a null
		// reply is caught as NullPointerException. Both give the empty name, so the greeting reads
		// just "Welcome, ".
		try {
			return new JSONObject(LauncherActivity.username_response).getString("Results");
		} catch (JSONException e) {
			return "";
		} catch (NullPointerException e) {
			return "";
		}
	}

	/**
	 * Opens the sign-in page. The token in the return URL is stored where LauncherActivity and
	 * NetResponse read it, and a new launch validates it.
	 */
	public void sign_in() {
		// The sign-in page loads inside this screen's own WebView, which is made visible only now.
		WebView wv = (WebView) findViewById(R.id.webView_signin);
		wv.setVisibility(View.VISIBLE);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every other URL, including the sign-in pages and their redirects, loads in the
				// WebView as usual.
				if (!url.startsWith(RETURN_URL)) {
					return false;
				}
				// commit() writes synchronously, so the token is stored before LauncherActivity
				// starts and reads it. A return URL with no token parameter gives
				// getQueryParameter null.
				getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit()
						.putString("abc", Uri.parse(url).getQueryParameter("token")).commit();
				// Finishing here means Back does not return to this signed-out home screen.
				startActivity(new Intent(NUScastActivity.this, LauncherActivity.class));
				finish();
				return true;
			}
		});
		wv.loadUrl(LOGIN_URL + Uri.encode(RETURN_URL));
	}
}
