/*
 * Shows an about screen for the app and turns taps on its header and sections into actions. On
 * create it loads the layout, finds its text views and three tappable layouts, and applies medium,
 * light and regular typefaces through the application object. Each click listener first pushes a
 * named event into the Tag Manager data layer. It then either closes the screen, opens a
 * plain-text share chooser, or opens a web page with ACTION_VIEW. onStart and onStop report the
 * screen opening and closing, and the share result comes back through onActivityResult.
 */
package com.zalderio.lspoof.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderio.lspoof.LSpoofApplication;
import com.zalderio.lspoof.R;
import com.zalderio.lspoof.utils.ExceptionHandler;
import com.zalderio.lspoof.utils.TagMangerUtils;
import com.google.tagmanager.TagManager;

/**
 * About Us module to display what is the
 * purpose of the app to the user
 * It contains About application, company
 * description,Recommend us,Rate and review
 * and Company details.
 * 
 */
public class AboutUs extends Activity {
	/** Request code for the share chooser */
	private static final int REQUEST_CODE = 100;
	/**
	 * Back button in the header bar
	 */
	ImageView back;
	/**
	 * About Us custom text Medium
	 */
	private TextView mAboutName, mZalderioText, mAboutQuestion;
	/**
	 * About Us custom text Light
	 */
	private TextView mVersion, mAboutContent, mZalderioDescription, mFooterText;
	/**
	 * About Us custom text Regular
	 */
	private TextView mRateandReviw, mAboutRecommend, mFooterLink;
	/** Custom view placing */
	private RelativeLayout mRateReviewLayout, mRecommendUsLayout,
			mFooterLayout;
	/** Application class to get typeface */
	LSpoofApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		// The handler is built with this activity and is not kept in a field.
		new ExceptionHandler(AboutUs.this);
		Thread.getDefaultUncaughtExceptionHandler();

		// The cast only succeeds when the manifest's application class is LSpoofApplication;
		// otherwise it throws ClassCastException.
		application = (LSpoofApplication) getApplication();
		// Every view must be found before the typeface calls and listener wiring below, since
		// those read these fields.
		mAboutName = (TextView) findViewById(R.id.about_name);
		mVersion = (TextView) findViewById(R.id.about_version);
		mAboutContent = (TextView) findViewById(R.id.abt_content);
		mZalderioText = (TextView) findViewById(R.id.abt_zalderio);
		mZalderioDescription = (TextView) findViewById(R.id.zalderio_description);
		mAboutQuestion = (TextView) findViewById(R.id.abt_ques);
		mRateandReviw = (TextView) findViewById(R.id.rr_text);
		mAboutRecommend = (TextView) findViewById(R.id.recommend_text);
		mFooterText = (TextView) findViewById(R.id.footer_text);
		mFooterLink = (TextView) findViewById(R.id.footer_link);
		// Relative layout initialize
		mRateReviewLayout = (RelativeLayout) findViewById(R.id.rate_review);
		mRecommendUsLayout = (RelativeLayout) findViewById(R.id.recommend_us);
		mFooterLayout = (RelativeLayout) findViewById(R.id.company_layout);
		// To Change the typeface
		application.changeTypefaceMedium(mAboutName, mZalderioText,
				mAboutQuestion);
		application.changeTypefaceLight(mVersion, mAboutContent,
				mZalderioDescription, mFooterText);
		application.changeTypefaceRegular(mRateandReviw, mAboutRecommend,
				mFooterLink);

		back = (ImageView) findViewById(R.id.help);
		// Calling findViewById on a view whose own id matches returns that same view, so the
		// listener is set on the back image.
		back.findViewById(R.id.help).setOnClickListener(backPressEvent);
		mRateReviewLayout.setOnClickListener(rateAndReviewEvent);
		mRecommendUsLayout.setOnClickListener(recommendAction);
		mFooterLayout.setOnClickListener(footerEvent);
	};

	/**
	 * Closes the screen
	 */
	View.OnClickListener backPressEvent = new View.OnClickListener() {
		public void onClick(View v) {
			// finish only schedules the close, so the event push and onBackPressed below still run
			// in this call.
			finish();
			TagManager.getInstance(AboutUs.this).getDataLayer()
					.push("event", "backButtonPressed");
			onBackPressed();
		}
	};

	/**
	 * Share application to others
	 */
	View.OnClickListener recommendAction = new View.OnClickListener() {
		public void onClick(View v) {
			TagManager.getInstance(AboutUs.this).getDataLayer()
					.push("event", "Recommending");
			// Setting the type to text/plain lets any app that accepts plain text appear in the
			// chooser.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "LSpoof");
			sendIntent.putExtra(
					Intent.EXTRA_TEXT,
					getResources().getString(R.string.recommend_msg)
							+ "\n https://play.google.com/store/apps/details?id=com.zalderio.lspoof");
			// Starting for a result with REQUEST_CODE sends the chooser's outcome to
			// onActivityResult.
			startActivityForResult(Intent.createChooser(sendIntent,
					"Recommend us"), REQUEST_CODE);
		}
	};

	/**
	 * Open the company website
	 */
	View.OnClickListener footerEvent = new View.OnClickListener() {
		public void onClick(View v) {
			TagManager.getInstance(AboutUs.this).getDataLayer()
					.push("event", "ZalderioWebsite");
			// ACTION_VIEW lets the system pick an app to open the link; startActivity throws
			// ActivityNotFoundException if no app can handle it.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.company.example/"));
			startActivity(intent);
		}
	};

	/**
	 * Redirect to play store to rate and review the application
	 */
	View.OnClickListener rateAndReviewEvent = new View.OnClickListener() {
		public void onClick(View v) {
			TagManager.getInstance(AboutUs.this).getDataLayer()
					.push("event", "RatingTheApp");
			String linkurl = "https://play.google.com/store/apps/details?id=com.zalderio.lspoof";
			// Same ACTION_VIEW approach as the footer link, pointed at the store page.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkurl));
			startActivity(intent);
		}
	};

	@Override
	public void onBackPressed() {
		// The default back handling is replaced with a direct finish.
		finish();
	}

	@Override
	protected void onStart() {
		// The open event is pushed on every start, so it pairs with the close event sent from
		// onStop.
		TagMangerUtils.pushOpenScreenEvent(this,"About Us");
		super.onStart();
	}
	@Override
	protected void onStop() {
		// The close event is pushed on every stop, so each visible period is bracketed by one open
		// and one close event.
		TagMangerUtils.pushCloseScreenEvent(this,"About Us");
		super.onStop();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks are needed: a dismissed chooser returns RESULT_CANCELED, so no toast shows.
		// A request code of 100 with RESULT_OK does show it.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			Toast.makeText(
					getApplicationContext(),
					getBaseContext().getResources().getString(
							R.string.share_successfully), Toast.LENGTH_LONG)
					.show();
	}
	// The superclass call runs for every request code and result, matched or not.
	super.onActivityResult(requestCode, resultCode, data);
	}
}
