/*
 * Shows the device's image buckets from the MediaStore as a list and hands the tapped bucket's id
 * to the host activity. onAttach takes the activity as the listener, onCreateView builds the views
 * and an adapter with no cursor, and onActivityCreated shows the progress bar and starts the
 * loader. onLoadFinished gives the grouped cursor to the adapter and picks either the list or the
 * empty text. onItemClick reads the bucket id from the cursor row at the tapped position.
 */
package com.peldaro.ui.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldaro.R;
import com.peldaro.ui.adapters.GalleryAlbumsAdapter;

/**
 * Fragment in order to show bucket list.
 */
public class SelectionAlbumsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    static final String TAG = SelectionAlbumsFragment.class.getSimpleName();
    static final boolean DEBUG_MODE = false;

    /**
     * Loader id; onCreateLoader, onLoadFinished and onLoaderReset act only on this id, so any
     * other id yields a null loader or is ignored.
     */
    static final int LOADER_ALBUMS_NAME = 1283;

    private GalleryAlbumsAdapter mAdapter;
    private SelectionAlbumsListener mListener;

    // Layout
    private ListView mAlbumsList;
    private TextView mAlbumsEmpty;
    private ProgressBar mAlbumsProgress;

    public interface SelectionAlbumsListener {
        public void onAlbumSelected(long bucketId);
    }

    /**
     * The bundle is kept through setArguments, so the fragment framework hands it back when it
     * recreates the fragment.
     */
    public static SelectionAlbumsFragment newInstance(Bundle argument) {
        SelectionAlbumsFragment f = new SelectionAlbumsFragment();
        f.setArguments(argument);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails with ClassCastException when the host does not implement
            // SelectionAlbumsListener; the error is logged and rethrown, so attaching stops.
            mListener = (SelectionAlbumsListener) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "Activity must implements SelectionAlbumsListener interface");
            throw e;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_selection_albums, container, false);

        // Layout initialization
        mAlbumsList = (ListView) view.findViewById(R.id.album_list);
        mAlbumsEmpty = (TextView) view.findViewById(R.id.album_empty);
        mAlbumsProgress = (ProgressBar) view.findViewById(R.id.album_progress);

        mAlbumsList.setOnItemClickListener(this);

        // No cursor yet; onLoadFinished supplies it and onLoaderReset removes it.
        mAdapter = new GalleryAlbumsAdapter(getActivity(), null);
        mAlbumsList.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Activate the loading of buckets list
        mAlbumsList.setVisibility(View.GONE);
        mAlbumsEmpty.setVisibility(View.GONE);
        mAlbumsProgress.setVisibility(View.VISIBLE);

        LoaderManager lm = getLoaderManager();

        // initLoader reuses a loader already running under this id, for example after a
        // configuration change, instead of querying again; its result arrives in onLoadFinished.
        lm.initLoader(LOADER_ALBUMS_NAME, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle arg) {
        // Stays null for any id other than LOADER_ALBUMS_NAME.
        CursorLoader cursorLoader = null;

        switch (id) {
            case LOADER_ALBUMS_NAME:
                final Uri uri = Media.EXTERNAL_CONTENT_URI;
                // Once the query is grouped, COUNT(*) AS nbr gives the number of images in each
                // bucket, and the other columns come from one image row of that bucket.
                String[] projection = {
                        Media._ID,
                        Media.BUCKET_DISPLAY_NAME,
                        Media.DISPLAY_NAME,
                        Media.BUCKET_ID,
                        Media.DATA,
                        "COUNT(*) AS nbr" };
                // The selection closes the parenthesis placed around the WHERE clause and opens
                // one before BUCKET_ID, so the query reads WHERE (1 = 1) GROUP BY (BUCKET_ID) and
                // returns one row per bucket, most recently modified first.
                cursorLoader = new CursorLoader(getActivity(), uri,
                        projection, "1 = 1) GROUP BY (" + Media.BUCKET_ID, // Set the group by clause
                        null, Media.DATE_MODIFIED + " DESC");
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // The progress bar is hidden whatever the outcome.
        mAlbumsProgress.setVisibility(View.GONE);

        if (loader != null) {
            switch (loader.getId()) {
                case LOADER_ALBUMS_NAME:
                    // The loader keeps ownership of the cursor and closes it itself; swapCursor
                    // only hands it to the adapter.
                    mAdapter.swapCursor(cursor);
                    // A null cursor and a cursor with zero rows both show the empty text instead
                    // of the list.
                    if (cursor == null || cursor.getCount() == 0) {
                        mAlbumsEmpty.setVisibility(View.VISIBLE);
                        mAlbumsList.setVisibility(View.GONE);
                    } else {
                        mAlbumsList.setVisibility(View.VISIBLE);
                        mAlbumsEmpty.setVisibility(View.GONE);
                    }
                    break;
            }
        } else {
            // With no loader the empty text appears, while the list stays hidden from
            // onActivityCreated.
            mAlbumsEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        if (loader != null) {
            switch (loader.getId()) {
                case LOADER_ALBUMS_NAME:
                    // Clears the adapter's cursor before the loader closes it, so the list does
                    // not read a closed cursor.
                    mAdapter.swapCursor(null);
                    break;
            }
        } else {
            Log.w(TAG, "Loader is null !");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = mAdapter.getCursor();
        // List positions match cursor rows one to one; if moveToPosition cannot reach the
        // position, nothing is sent.
        if (cursor != null && cursor.moveToPosition(position)) {
            // The column is looked up by name, so BUCKET_ID must stay in the projection of
            // onCreateLoader.
            long bucketId = cursor.getLong(cursor.getColumnIndex(Media.BUCKET_ID));
            if (mListener != null) {
                mListener.onAlbumSelected(bucketId);
            }
        }
    }
}
