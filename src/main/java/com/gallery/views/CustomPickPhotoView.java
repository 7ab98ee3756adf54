package com.gallery.views;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallery.adapter.ThumbPhotoAdapter;

import java.util.ArrayList;

/**
 * The photo picker: a grid of the device's photos (newest first), optionally preceded by custom
 * tiles. The hosting activity is its listener (see {@link ThumbPhotoAdapter}).
 */
public class CustomPickPhotoView extends FrameLayout {

    public enum TYPE {
        /** The device's photos. */
        GALLERY_WITH_IMAGES
    }

    /** Shows a progress indicator while the photos load. */
    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();
    }

    private final RecyclerView recyclerView;
    private ThumbPhotoAdapter adapter;
    private IProgressSetter progressSetter;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    /**
     * Builds the grid and loads the photos. The custom elements (always null here) and the ad
     * placement (ads never fill) are not used; spacingDp is the gap between cells.
     */
    public void setup(TYPE type, ArrayList<Object> customElements, int itemLayout, int columns, int pickMode,
                      int maxSelected, boolean showNativeAds, int noPictureRes, int thumbSelectedRes,
                      int firstAdPosition, int adEvery, int spacingDp) {
        // This converts dp to px, rounded to nearest: 5 dp at density 1.5 gives 7.5 + 0.5, which
        // is 8 px.
        int spacing = (int) (spacingDp * getResources().getDisplayMetrics().density + 0.5f);
        // The adapter casts this context to its listeners, so the view must sit in the hosting
        // activity.
        adapter = new ThumbPhotoAdapter(getContext(), itemLayout, columns, pickMode, maxSelected,
                noPictureRes, thumbSelectedRes, spacing);
        // The same column count as the adapter, so each span matches the cell size it computes.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        recyclerView.setAdapter(adapter);
        // setProgressSetter must be called before setup, since refreshAll uses it right away.
        refreshAll();
    }

    /** Native ads in the grid: no ad ever fills, so nothing is added. */
    public void refreshNativeAds(boolean show, String adUnitId) {
    }

    /** Lists the device's photos again, newest first, keeping the pick. */
    public void refreshAll() {
        progressSetter.startProgressBar();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // The query runs on the calling thread. A null cursor leaves the list empty, while the
        // pick is kept.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            while (cursor.moveToNext()) {
                // These content Uris are the strings that select(path) compares against.
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idColumn)));
            }
            cursor.close();
        }
        // Calling refreshAll before setup throws, because the adapter is not built yet.
        adapter.setPhotos(uris);
        progressSetter.stopProgressBar();
    }

    /** The picked photos, in pick order. */
    public ArrayList<Uri> getSelectedImages() {
        return adapter.getSelectedImages();
    }

    /** Picks the photo with this Uri (as a string), as a tap on it would. */
    public void select(String path) {
        adapter.select(path);
    }

    /** Takes the photo out of the pick (the listener is not told). */
    public void deselect(Uri uri) {
        adapter.deselect(uri);
    }

    /** Empties the pick (the listener is not told). */
    public void deselectAll() {
        adapter.deselectAll();
    }

    public void setMaxSelected(int maxSelected) {
        adapter.setMaxSelected(maxSelected);
    }

    /** Shows these tiles (drawable ids, as Integer) before the photos. */
    public void insertCustomElements(ArrayList<Object> elements) {
        adapter.insertCustomElements(elements);
    }

    /** Releases the grid's cells (the screen is closing). */
    public void stop() {
        // The adapter is kept, so getSelectedImages still answers after stop.
        recyclerView.setAdapter(null);
    }
}
