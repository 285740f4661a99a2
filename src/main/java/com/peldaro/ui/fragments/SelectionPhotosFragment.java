/*
 * Shows the pictures of one bucket in a grid and lets the user select them one at a time or all at
 * once. The bucket id comes from the arguments, or from saved state after recreation.
 * LoadBucketPictures loads the pictures in the background and returns them through
 * onBucketCreated. Selection state is kept in the object Pictures.getInstance returns, not in the
 * fragment. Each change updates the select-all label by comparing that object's count for this
 * bucket with the number of pictures shown, then calls onPhotoCountChanged on the host activity.
 */
package com.peldaro.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldaro.R;
import com.peldaro.models.Picture;
import com.peldaro.models.Pictures;
import com.peldaro.tasks.LoadBucketPictures;
import com.peldaro.ui.adapters.GalleryPhotosAdapter;

import java.util.List;

/**
 * Fragment in order to show cursor containing all the pictures contains in the
 * selected bucket.
 */
public class SelectionPhotosFragment extends Fragment implements LoadBucketPictures.OnLoadBucketListener,
         AdapterView.OnItemClickListener, View.OnClickListener {

    static final String TAG = SelectionPhotosFragment.class.getSimpleName();
    static final boolean DEBUG_MODE = false;

    /**
     * Key for the bucket id, both in the arguments bundle and in saved state.
     */
    public static final String EXTRA_BUCKET_ID = "com.peldaro.ui.fragments.EXTRA_BUCKET_ID";

    private GalleryPhotosAdapter mAdapter;
    /**
     * Selection is read from and written to this instance; the fragment itself stores no selected
     * pictures.
     */
    private Pictures mPictureContainer = Pictures.getInstance();
    private OnSelectionPhotosListener mListener;
    /**
     * Bucket whose pictures are shown; 0 when the bundle holds no id.
     */
    private long mExtraBucketId ;

    // Layout
    private GridView mPhotosList;
    private TextView mSelectionAll;
    private ProgressBar mProgress;

    /**
     * Listener callback interface.
     */
    public interface OnSelectionPhotosListener {
        public void onPhotoCountChanged();
    }

    public static SelectionPhotosFragment newInstance(Bundle argument) {
        SelectionPhotosFragment f = new SelectionPhotosFragment();
        f.setArguments(argument);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Throws ClassCastException, after logging it, when the host does not implement
            // OnSelectionPhotosListener.
            mListener = (OnSelectionPhotosListener) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "Activity must implements OnSelectionPhotosListener interface");
            throw e;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Saved state wins over the arguments, so a recreated fragment keeps the bucket it last
        // showed.
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
        }
        mExtraBucketId = arguments.getLong(EXTRA_BUCKET_ID, 0);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets onCreate restore the bucket id after recreation.
        outState.putLong(EXTRA_BUCKET_ID, mExtraBucketId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_selection_photos, container, false);

        // Getting all the layouts
        mPhotosList = (GridView) view.findViewById(R.id.selection_photos);
        mSelectionAll = (TextView) view.findViewById(R.id.selection_all);
        mProgress = (ProgressBar) view.findViewById(R.id.selection_progress);

        // The grid stays hidden behind the progress bar, and the select-all label stays hidden,
        // until onBucketCreated runs.
        mPhotosList.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);

        mSelectionAll.setOnClickListener(this);

        // Create the adapter and assign it to the grid view
        mAdapter = new GalleryPhotosAdapter(getActivity());
        mPhotosList.setAdapter(mAdapter);
        mPhotosList.setOnItemClickListener(this);

        mSelectionAll.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If it is not already done, start loading the pictures of the bucket
        if (mAdapter.getCount() == 0) {
            LoadBucketPictures load = new LoadBucketPictures(getActivity());
            load.setOnLoadBucketListener(this);
            load.setBucketId(mExtraBucketId);
            load.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same Picture object goes to the container, which toggles whether it is selected.
        Picture picture = mAdapter.getItem(position);
        mPictureContainer.togglePicture(picture);

        // Get the layout which giving the information concerning the selected item
        final View selected = view.findViewById(R.id.photos_selected);
        // The tapped cell's overlay is flipped directly instead of redrawing the grid; deselecting
        // any picture means not all are selected, so the label switches to selection_allincarts.
        if (selected.getVisibility() == View.VISIBLE) {
            selected.setVisibility(View.GONE);
            mSelectionAll.setText(R.string.selection_allincarts);
        } else {
            selected.setVisibility(View.VISIBLE);
        }
        // get the current number of pictures in albums
        int selectedPictures = mPictureContainer.getNbrPicturesInAlbums(mExtraBucketId);
        mSelectionAll.setVisibility(View.VISIBLE);
        if (selectedPictures == mAdapter.getCount()) {
            mSelectionAll.setText(R.string.selection_nothingincarts);
        } else {
            mSelectionAll.setText(R.string.selection_allincarts);
        }
        if (mListener != null) {
            mListener.onPhotoCountChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the select-all label has this fragment as its click listener; other ids do nothing.
        switch (v.getId()) {
            case R.id.selection_all:
                toggleCart();
                break;
        }
    }

    /**
     * Order to toggle the cart's selection.
     */
    private void toggleCart() {
        // Getting the whole pictures of the adapter
        final List<Picture> list = mAdapter.getPictureList();
        final int size = list.size();

        // If there is nothing to select return
        if (list == null || size == 0) {
            return;
        }

        // Get the current number of pictures in albums
        int selectedPictures = mPictureContainer.getNbrPicturesInAlbums(mExtraBucketId);

        mSelectionAll.setVisibility(View.VISIBLE);
        if (selectedPictures == size) {
            mSelectionAll.setText(R.string.selection_nothingincarts);
        } else {
            mSelectionAll.setText(R.string.selection_allincarts);
        }

        // The choice is made once, from the count taken before the loop: if every shown picture is
        // selected, each one is deactivated; otherwise each one is activated. For example, 8 shown
        // with 3 selected activates all 8.
        for (int i=0; i<size; i++) {
            // Activate/inactivate all the pictures
            if (selectedPictures == size) {
                mPictureContainer.deactivatePosition(list.get(i));
            }
            else {
                mPictureContainer.activePicture(list.get(i));
            }
        }
        // After the loop the label offers the opposite action: selection_allincarts once all were
        // deactivated, selection_nothingincarts once all were activated.
        if (selectedPictures == size) {
            mSelectionAll.setText(R.string.selection_allincarts);
        } else {
            mSelectionAll.setText(R.string.selection_nothingincarts);
        }
        // Redraws every cell so the grid reflects the new selection.
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onPhotoCountChanged();
        }
    }

    @Override
    public void onBucketCreated(List<Picture> pictures) {
        // A null list only ends the progress display; the adapter and the select-all label stay as
        // they were.
        if (pictures == null) {
            mPhotosList.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
        } else {
            // Set the bucket picture list into the adapter and display the cursor
            mAdapter.swapList(pictures);
            mPhotosList.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);

            // The label starts as selection_nothingincarts when every picture of the bucket is
            // already selected, for example 12 of 12, and as selection_allincarts otherwise.
            int selectedPictures = mPictureContainer.getNbrPicturesInAlbums(mExtraBucketId);
            mSelectionAll.setVisibility(View.VISIBLE);
            if (selectedPictures == pictures.size()) {
                mSelectionAll.setText(R.string.selection_nothingincarts);
            } else {
                mSelectionAll.setText(R.string.selection_allincarts);
            }
        }
    }

    @Override
    public void onBucketLoaded(List<Picture> pictures) {
    }

    @Override
    public void onBucketChange() {
        // Update the adapter in order to change all the previews
        mAdapter.notifyDataSetChanged();
    }
}
