/*
 * Sets up PrivacyPolicyActivity, checks that its WebView last loaded the policy page from the
 * app's assets, then opens that asset to prove it is packaged; AssetManager.open throws
 * IOException if it is not.
 */
package com.talvalia.appclonemultiaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void loadsThePolicyAsset() throws Exception {
        PrivacyPolicyActivity activity = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        WebView page = (WebView) activity.findViewById(R.id.wvPrivacy);

        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/JOHN_DOE.htm", url);
        // The page it names ships with the app.
        activity.getAssets().open("JOHN_DOE.htm").close();
    }
}
