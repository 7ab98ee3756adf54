package com.gallery.views;

import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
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
 * tiles. The hosting activity is its listener: it receives the picks when it implements
 * {@link ThumbPhotoAdapter.IItemsListener} and the tile taps when it implements
 * {@link ThumbPhotoAdapter.ICustomComponentListener}.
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
     * Builds the grid and loads the photos.
     *
     * @param type             what the grid lists (only the device's photos)
     * @param customElements   tiles shown before the photos (drawable ids), or null
     * @param itemLayout       cell layout: ImageView thumbImage + overlay ImageView thumbSelected
     * @param columns          cells per row
     * @param pickMode         PickConfig.MODE_SINGLE_PICK or MODE_MULTIP_PICK
     * @param maxSelected      most photos picked at once (multi pick)
     * @param showNativeAds    ad cells in the grid (ads never fill, so none are shown)
     * @param noPictureRes     drawable shown until a thumbnail is decoded
     * @param thumbSelectedRes drawable laid over a picked photo
     * @param firstAdPosition  where the first ad cell would go
     * @param adEvery          rows between ad cells
     * @param spacingDp        gap between cells, in dp
     */
    public void setup(TYPE type, ArrayList<Object> customElements, int itemLayout, int columns, int pickMode,
                      int maxSelected, boolean showNativeAds, int noPictureRes, int thumbSelectedRes,
                      int firstAdPosition, int adEvery, int spacingDp) {
        int spacing = (int) (spacingDp * getResources().getDisplayMetrics().density + 0.5f);
        adapter = new ThumbPhotoAdapter(getContext(), itemLayout, columns, pickMode, maxSelected,
                noPictureRes, thumbSelectedRes, spacing,
                (ThumbPhotoAdapter.IItemsListener) findHost(ThumbPhotoAdapter.IItemsListener.class),
                (ThumbPhotoAdapter.ICustomComponentListener) findHost(ThumbPhotoAdapter.ICustomComponentListener.class));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        recyclerView.setAdapter(adapter);
        if (customElements != null) {
            adapter.insertCustomElements(customElements);
        }
        refreshAll();
    }

    /** The activity (or other context) hosting this view that implements the listener, or null. */
    private Object findHost(Class<?> listener) {
        Context context = getContext();
        while (!listener.isInstance(context) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return listener.isInstance(context) ? context : null;
    }

    /** Native ads in the grid: no ad ever fills, so nothing is added. */
    public void refreshNativeAds(boolean show, String adUnitId) {
    }

    /** Lists the device's photos again, newest first, keeping the pick. */
    public void refreshAll() {
        if (progressSetter != null) {
            progressSetter.startProgressBar();
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            while (cursor.moveToNext()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idColumn)));
            }
            cursor.close();
        }
        adapter.setPhotos(uris);
        if (progressSetter != null) {
            progressSetter.stopProgressBar();
        }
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

    /** Releases the grid's cells and lists (the screen is closing). */
    public void stop() {
        if (adapter != null) {
            adapter.clear();
        }
        recyclerView.setAdapter(null);
    }
}
