/*
 * Hosts a two-page ViewPager for picking photos: page 0 lists albums and page 1 shows the photos
 * of the album the user picked. Picking an album rebuilds the adapter, keeps the album fragment as
 * page 0, adds a new photo fragment as page 1 and moves to page 1. The header title and the next
 * button are redrawn from _picturePanel, which onPageSelected sets, and from the selection count
 * in the shared Pictures singleton. Back on the photo page returns to the album page; back on the
 * album page leaves the screen, asking first when pictures are selected. Next copies the selection
 * into Carts and opens CartsActivity.
 */
package com.peldaro.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.peldaro.R;
import com.peldaro.models.Carts;
import com.peldaro.models.Pictures;
import com.peldaro.ui.adapters.PagerAdapter;
import com.peldaro.ui.fragments.SelectionAlbumsFragment;
import com.peldaro.ui.fragments.SelectionPhotosFragment;

public class SelectionActivity extends AbsNavActivity implements ViewPager.OnPageChangeListener, SelectionAlbumsFragment.SelectionAlbumsListener, SelectionPhotosFragment.OnSelectionPhotosListener {

	// ==========================================
	// Constants
	// ==========================================

	static final String TAG = SelectionActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	// ==========================================
	// Members
	// ==========================================

	private PagerAdapter _adapter;
	private ViewPager _pager;
	private Pictures _pictures;
	/**
	 * True while the photo page is showing. Only onPageSelected changes it, and drawHeadMenu reads
	 * it.
	 */
	private boolean _picturePanel = false;
	/**
	 * startGalleryPhotos reuses this fragment as page 0, so startGalleryAlbums must have run
	 * before an album can be opened.
	 */
	private Fragment _primaryFragment;
	private Fragment _secondaryFragment;

	// ==========================================
	// Constructors
	// ==========================================

	public SelectionActivity() {
		// Fetched once here; drawHeadMenu reads the selection count from it on every redraw.
		_pictures = Pictures.getInstance();
	}

	// ==========================================
	// Inheritance
	// ==========================================

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_selection;
	}

	@Override
	protected int getScreenTitle() {
		// No title resource is given here; drawHeadMenu sets the title once the pages are built.
		return 0;
	}

	@Override
	protected void onScreenCreated(View view) {
		_pager = (ViewPager) findViewById(R.id.pager);
		_pager.setOnPageChangeListener(this);
	}

	@Override
	protected void onLoadScreen(Bundle extras) {
		long shopId = getCurrentShopId();
		// A zero shop id sends the user home instead of building the pager.
		if (shopId == 0) {
			startHomeActivity();
		} else {
			// The adapter is created before startGalleryAlbums runs, because that method calls
			// clear() on the existing adapter.
			_adapter = new PagerAdapter(getSupportFragmentManager());
			_pager.setAdapter(_adapter);
			startGalleryAlbums();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Any progress dialog still showing is dismissed each time the screen becomes visible
		// again.
		dismissProgressDialog();
	}

	private void addFragment(Fragment fragment, String title) {
		_adapter.addFragment(fragment, title);
		_adapter.notifyDataSetChanged();

	}

	public void startGalleryPhotos(long bucketId) {
		// bundle
		final Bundle arguments = new Bundle();
		arguments.putLong(SelectionPhotosFragment.EXTRA_BUCKET_ID, bucketId);
		// The old adapter is replaced rather than extended, so the pager holds exactly two pages:
		// the album list at 0 and the new photo fragment at 1.
		_adapter.clear();
		_adapter = new PagerAdapter(getSupportFragmentManager());
		_pager.setAdapter(_adapter);
		_secondaryFragment = SelectionPhotosFragment.newInstance(arguments);
		_adapter.addFragment(_primaryFragment, null);
		_adapter.addFragment(_secondaryFragment, null);
		_adapter.notifyDataSetChanged();
		_pager.setCurrentItem(1);
		// drawHeadMenu is called directly instead of relying only on the page-change callback to
		// refresh the header.
		drawHeadMenu();
	}

	@Override
	public void onBackPressed() {
		// manageBack returns true only when there is no photo page to step back from.
		if (manageBack()) {
			onUserWishFinishActivity();
		}
	}

	private void onUserWishFinishActivity() {
		final Pictures pictures = Pictures.getInstance();
		// With nothing selected the screen closes at once. Otherwise the user must confirm: the
		// positive button clears the selection and then finishes, and the negative button only
		// closes the dialog.
		if (pictures.getNbrPictures() == 0) {
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.selection_reset_cart)
			.setCancelable(true)
			.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					pictures.clean();
					finish();
				}
			})
			.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	public void startGalleryAlbums() {
		_adapter.clear();
		_adapter = new PagerAdapter(getSupportFragmentManager());
		_pager.setAdapter(_adapter);
		_primaryFragment = SelectionAlbumsFragment.newInstance(null);
		addFragment(_primaryFragment, null);
		_adapter.notifyDataSetChanged();
		_pager.setCurrentItem(0);
		drawHeadMenu();
	}

	private boolean manageBack() {
		boolean bFinish = false;
		// Example: after an album is opened, the count is 2 and the current item is 1, so Back
		// goes to page 0 and returns false. On page 0, or with a single page, it returns true.
		if (_adapter.getCount() > 1 && _pager.getCurrentItem() != 0) {
			_pager.setCurrentItem(0);
			drawHeadMenu();
		} else {
			bFinish = true;
		}
		return bFinish;
	}

	@Override
	protected void onNavigationBackPressed() {
		if (manageBack()) {
			onUserWishFinishActivity();
		}
	}

	@Override
	protected void onNavigationNextPressed() {
		final Pictures pictures = Pictures.getInstance();
		// At least one picture must be selected before moving on.
		if (pictures.getNbrPictures() == 0) {
			showInfoMessage(R.string.selection_one_photo);
		} else {
			final Carts carts = Carts.getInstance();
			// The cart is built from the current selection before CartsActivity starts.
			carts.initWithPictures(pictures);
			final Intent intent = new Intent(this, CartsActivity.class);
			startActivity(intent);
		}
	}

	// ==========================================
	// Callbacks
	// ==========================================

	@Override
	public void onAlbumSelected(long bucketId) {
		startGalleryPhotos(bucketId);
	}

	private void drawHeadMenu() {
		// right menu
		if (_picturePanel == false) {
			setScreenTitle(R.string.selection_title_albums);
			hideNextButton();
		} else {
			setScreenTitle(R.string.selection_title_photos);
			showNextButton();
		}
		// With at least one picture selected the count title replaces the page title, e.g. with 3
		// pictures selection_number is formatted with 3. The next-button state still follows the
		// page.
		if (_pictures.getNbrPictures() > 0) {
			setScreenTitle(String.format(getString(R.string.selection_number), _pictures.getNbrPictures()));
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Position 0 is the album page; any other position is the photo page.
		if (position == 0) {
			_picturePanel = false;
		} else {
			_picturePanel = true;
		}
		drawHeadMenu();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPhotoCountChanged() {
		// Redraws the header so the count in the title follows each selection change.
		drawHeadMenu();
	}

}
