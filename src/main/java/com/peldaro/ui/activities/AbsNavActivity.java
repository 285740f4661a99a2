/*
 * Builds screens that share a navigation bar. onCreate inflates the subclass layout, binds the
 * back, title and next views, applies the subclass hooks for visibility, label and title, and then
 * calls onScreenCreated and onLoadScreen in that order. Subclasses change behaviour by overriding
 * the protected hooks; by default the back button shows and finishes the screen, and the next
 * button is hidden.
 */
package com.peldaro.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldaro.R;

/**
 * A screen under a navigation bar with back, title and next.
 */
public abstract class AbsNavActivity extends BaseActivity {

	static final String TAG = AbsNavActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	private View mBackButton;
	private TextView mTitle;
	private Button mNextButton;

	protected abstract int getLayoutResId();

	/** @return the title's string id, 0 for none. */
	protected abstract int getScreenTitle();

	protected abstract void onScreenCreated(View view);

	/** @param extras the saved state when there is one, else the intent's extras. */
	protected abstract void onLoadScreen(Bundle extras);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());

		// Each subclass layout must contain nav_back, nav_title and nav_next; if one is missing
		// its view is null and the listener setup below throws.
		mBackButton = findViewById(R.id.nav_back);
		mTitle = (TextView) findViewById(R.id.nav_title);
		mNextButton = (Button) findViewById(R.id.nav_next);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onNavigationBackPressed();
			}
		});
		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onNavigationNextPressed();
			}
		});
		mNextButton.setText(getNextButtonLabel());
		// INVISIBLE rather than GONE keeps each button's space, so the title stays in place
		// whichever buttons show.
		mBackButton.setVisibility(isBackButtonEnabled() ? View.VISIBLE : View.INVISIBLE);
		mNextButton.setVisibility(isNextButtonEnabled() ? View.VISIBLE : View.INVISIBLE);
		if (getScreenTitle() != 0) {
			setScreenTitle(getScreenTitle());
		}

		onScreenCreated(findViewById(android.R.id.content));
		// Skips loading when onScreenCreated has already called finish().
		if (!isFinishing()) {
			onLoadScreen(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());
		}
	}

	protected void onNavigationBackPressed() {
		finish();
	}

	protected void onNavigationNextPressed() {
	}

	protected boolean isBackButtonEnabled() {
		return true;
	}

	protected boolean isNextButtonEnabled() {
		return false;
	}

	protected int getNextButtonLabel() {
		return R.string.navbar_next;
	}

	protected void setScreenTitle(int titleId) {
		mTitle.setText(titleId);
	}

	protected void setScreenTitle(String title) {
		mTitle.setText(title);
	}

	protected void hideNextButton() {
		mNextButton.setVisibility(View.INVISIBLE);
	}

	protected void showNextButton() {
		mNextButton.setVisibility(View.VISIBLE);
	}
}
