/*
 * Shows the contact screen and hands each contact channel to another app through a chooser.
 * onLoadScreen only sets and reveals the website label. The five public contactBy methods take a
 * View so they can serve as click handlers, and each builds an Intent from one of the constant
 * addresses. Email uses ACTION_VIEW on a mailto: URI, the phone uses ACTION_DIAL on a tel: URI,
 * and the social and website links open their URLs directly.
 */
package com.peldaro.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaro.R;

/**
 * This class handles contact informations intelligence
 */
public class ContactActivity extends AbsNavActivity {

	static final String TAG = ContactActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;
	
	/**
	 * URI scheme prefixes. Each is joined in front of the matching constant, for example MAILTO
	 * followed by CONTACT_EMAIL.
	 */
	static final String MAILTO = "mailto:";
	static final String TEL = "tel:";

	static final String CONTACT_PHONE = "0100000000";
	static final String CONTACT_EMAIL = "contact@printshop.example";
	static final String CONTACT_TWITTER = "https://twitter.com/ExampleAccount/";
	static final String CONTACT_FACEBOOK = "https://www.facebook.com/exampleaccount";
	static final String CONTACT_WEBSITE = "http://www.printshop.example";

	/**
	 * Looked up in onScreenCreated. Only mWebSiteBtn is used afterwards.
	 */
	protected ImageView mFacebookBtn;
	protected TextView mFollowLabel;
	protected ImageView mTwitterBtn;
	protected TextView mWebSiteBtn;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_contact;
	}

	@Override
	protected int getScreenTitle() {
		return R.string.contact_title;
	}

	@Override
	protected void onScreenCreated(View view) {
		// init controls
		mFacebookBtn = (ImageView) findViewById(R.id.contact_facebook);
		mTwitterBtn = (ImageView) findViewById(R.id.contact_twitter);
		mFollowLabel = (TextView) findViewById(R.id.contact_follow_label);
		mWebSiteBtn = (TextView) findViewById(R.id.contact_website);
	}

	@Override
	protected void onLoadScreen(Bundle extras) {
		// Define web site
		mWebSiteBtn.setText(CONTACT_WEBSITE);
		// The website label is made visible only after its text has been set.
		mWebSiteBtn.setVisibility(View.VISIBLE);
	}

	public void contactByEmail(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(MAILTO + CONTACT_EMAIL));
		// createChooser asks the user to pick an app each time instead of using a remembered
		// default.
		startActivity(Intent.createChooser(intent, getString(R.string.contact_start_email)));
	}

	public void contactByPhone(View view) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		intent.setData(Uri.parse(TEL + CONTACT_PHONE));
		startActivity(Intent.createChooser(intent, getString(R.string.contact_start_call)));
	}

	public void contactByTwitter(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(CONTACT_TWITTER));
		startActivity(Intent.createChooser(intent, getString(R.string.contact_start_twitter)));
	}
	
	public void contactByFacebook(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(CONTACT_FACEBOOK));
		startActivity(Intent.createChooser(intent, getString(R.string.contact_start_facebook)));
	}
	
	public void contactByWebsite(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(CONTACT_WEBSITE));
		startActivity(Intent.createChooser(intent, getString(R.string.contact_start_website)));
	}
}
