/*
 * Shows a privacy policy HTML page bundled in the app assets inside a WebView. Pressing back
 * closes the screen.
 */
package com.talvalia.appclonemultiaccount;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyPolicyActivity extends Activity {

	WebView wvPrivacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacypolicylayout);

		wvPrivacy = (WebView) findViewById(R.id.wvPrivacy);
		wvPrivacy.loadUrl("file:///android_asset/JOHN_DOE.htm");

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
