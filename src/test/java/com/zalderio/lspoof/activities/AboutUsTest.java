/*
 * Drives the About Us screen through its whole lifecycle in one test. It checks the openScreen
 * event on setup, the texts shown, and the rate, share and website buttons. It checks that a toast
 * appears only after a successful share, and that a closeScreen event is pushed on stop.
 */
package com.zalderio.lspoof.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.tagmanager.TagManager;
import com.zalderio.lspoof.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

	@Test
	public void showsItsTextsAndOpensStoreShareAndWebsite() {
		ActivityController<AboutUs> controller = Robolectric.buildActivity(AboutUs.class).setup();
		AboutUs about = controller.get();
		// The last entry of the pushed list is read as the newest event. The same list object is
		// read again after stop, so the test expects it to grow in place.
		List<Map<String, Object>> pushed = TagManager.getInstance(about).getDataLayer().getPushed();
		assertEquals("openScreen", pushed.get(pushed.size() - 1).get("event"));
		assertEquals("About Us", pushed.get(pushed.size() - 1).get("screenName"));
		assertEquals(about.getString(R.string.about_content),
				((TextView) about.findViewById(R.id.abt_content)).getText().toString());
		assertEquals("Rate & Review", ((TextView) about.findViewById(R.id.rr_text)).getText().toString());

		about.findViewById(R.id.rate_review).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.zalderio.lspoof",
				shadowOf(about).getNextStartedActivity().getDataString());

		about.findViewById(R.id.recommend_us).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent travels wrapped inside the chooser's EXTRA_INTENT, so its text is
		// checked there.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(about.getString(R.string.recommend_msg)));
		// A cancelled share must leave no toast. Only a RESULT_OK result, delivered for the same
		// chooser intent, should bring up the share_successfully message.
		shadowOf(about).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(about).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals(about.getString(R.string.share_successfully), ShadowToast.getTextOfLatestToast());

		about.findViewById(R.id.company_layout).performClick();
		assertEquals("http://www.company.example/", shadowOf(about).getNextStartedActivity().getDataString());

		// On this screen, help is expected to finish the activity rather than start another one.
		about.findViewById(R.id.help).performClick();
		assertTrue(about.isFinishing());
		controller.pause().stop();
		assertEquals("closeScreen", pushed.get(pushed.size() - 1).get("event"));
	}
}
