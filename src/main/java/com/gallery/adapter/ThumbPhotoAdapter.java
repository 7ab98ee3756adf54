package com.gallery.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallery.PickConfig;
import com.gallery.model.Photo;
import com.telmeLix.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid cells of the photo picker: the custom tiles first (drawable ids), then the photos. Keeps the
 * picked photos in pick order and reports taps to the hosting activity: picks to its
 * {@link IItemsListener}, tile taps to its {@link ICustomComponentListener}.
 */
public class ThumbPhotoAdapter extends RecyclerView.Adapter<ThumbPhotoAdapter.ViewHolder> {

    /**
     * Told about picks. Every item argument is the {@link Photo} of the cell.
     */
    public interface IItemsListener {
        void allSelected();

        void allSelectedFromGallery();

        void allSelectedFromResources();

        void dataReady();

        void itemClick(Object item);

        void itemSelected(Object item);

        void itemMaxReached(Object item);

        void itemDeselected(Object item);

        void itemSingleClicked(Object item);

        void itemNumOverflow(Object item);
    }

    /**
     * Told about taps on the custom tiles; position is the tile's index in the inserted list.
     */
    public interface ICustomComponentListener {
        void onCustomComponentClicked(int position);
    }

    /** Thumbnail size used while the grid has no width yet. */
    private static final int DEFAULT_CELL_SIZE = 128;

    private final Context context;
    private final int itemLayout;
    private final int columns;
    private final int pickMode;
    private final int noPictureRes;
    private final int thumbSelectedRes;
    private final int spacing;
    private final IItemsListener itemsListener;
    private int maxSelected;
    private int cellSize;

    private final ArrayList<Object> customElements = new ArrayList<Object>();
    private final ArrayList<Photo> photos = new ArrayList<Photo>();
    private final ArrayList<Photo> selected = new ArrayList<Photo>();

    public ThumbPhotoAdapter(Context context, int itemLayout, int columns, int pickMode, int maxSelected,
                             int noPictureRes, int thumbSelectedRes, int spacing) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.columns = columns;
        this.pickMode = pickMode;
        this.maxSelected = maxSelected;
        this.noPictureRes = noPictureRes;
        this.thumbSelectedRes = thumbSelectedRes;
        this.spacing = spacing;
        // The hosting Context must implement IItemsListener; otherwise construction throws
        // ClassCastException.
        this.itemsListener = (IItemsListener) context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView selectedMark;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumbImage);
            selectedMark = itemView.findViewById(R.id.thumbSelected);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        // Square cells: the grid's width shared by the columns.
        if (parent.getWidth() > 0) {
            // For example, a 1080 px grid with 3 columns gives 360 px cells. Until the parent is
            // measured (width 0), the layout's own height stays and thumbnails decode at
            // DEFAULT_CELL_SIZE.
            cellSize = parent.getWidth() / columns;
            view.getLayoutParams().height = cellSize;
        }
        // Each cell gets half the gap on every side, so neighbours are a full gap apart (8 px
        // gives 4 px per side), while the grid's outer edges get only half.
        view.setPadding(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
        final ViewHolder holder = new ViewHolder(view);
        holder.selectedMark.setImageResource(thumbSelectedRes);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than at bind, because inserted tiles or
                // refreshes shift positions. It is NO_POSITION while an update is pending.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    clicked(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position < customElements.size()) {
            // Tiles must be Integer drawable ids; any other element throws ClassCastException
            // here.
            holder.thumb.setImageResource((Integer) customElements.get(position));
            holder.selectedMark.setVisibility(View.GONE);
            return;
        }
        Photo photo = photos.get(position - customElements.size());
        // The placeholder goes first so a recycled cell never keeps the previous photo when
        // decoding fails.
        holder.thumb.setImageResource(noPictureRes);
        Bitmap thumb = decodeThumb(photo.getUri(), cellSize > 0 ? cellSize : DEFAULT_CELL_SIZE);
        if (thumb != null) {
            holder.thumb.setImageBitmap(thumb);
        }
        // contains compares Photo objects by identity, which is why setPhotos reuses the picked
        // objects.
        holder.selectedMark.setVisibility(selected.contains(photo) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return customElements.size() + photos.size();
    }

    /**
     * Decodes the photo scaled down by a power of two to about the given size (never below it).
     */
    private Bitmap decodeThumb(Uri uri, int size) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. It consumes the stream, so the photo is
            // opened again for the real decode.
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // For example, 4000x3000 at size 360 gives sample 8 (500x375); 16 would drop below
            // 360. If the bounds are unknown, sample stays 1.
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable Uri or a missing permission, yields null, and the
            // placeholder stays.
            return null;
        }
    }

    private void clicked(int position) {
        if (position < customElements.size()) {
            ((ICustomComponentListener) context).onCustomComponentClicked(position);
            return;
        }
        Photo photo = photos.get(position - customElements.size());
        // In single pick, tapping the picked photo reports it again instead of deselecting it.
        if (pickMode != PickConfig.MODE_SINGLE_PICK && selected.contains(photo)) {
            selected.remove(photo);
            notifyItemChanged(position);
            itemsListener.itemDeselected(photo);
        } else {
            pick(photo);
        }
    }

    /**
     * Single pick: the photo becomes the pick and is reported with itemSingleClicked. Multi pick:
     * the photo joins the pick (unless the maximum is reached: itemNumOverflow) and is reported
     * with itemSelected.
     */
    private void pick(Photo photo) {
        if (pickMode == PickConfig.MODE_SINGLE_PICK) {
            selected.clear();
            selected.add(photo);
            // The whole grid is refreshed because the previous pick's position is not tracked.
            notifyDataSetChanged();
            itemsListener.itemSingleClicked(photo);
            return;
        }
        if (!selected.contains(photo)) {
            // Lowering the maximum later never drops photos already picked; it only blocks new
            // ones.
            if (selected.size() >= maxSelected) {
                itemsListener.itemNumOverflow(photo);
                return;
            }
            selected.add(photo);
            // The cell position is offset by the number of tiles shown before the photos.
            notifyItemChanged(customElements.size() + photos.indexOf(photo));
        }
        itemsListener.itemSelected(photo);
    }

    /**
     * Replaces the listed photos. A picked photo keeps its Photo object (and Uri), so the pick and
     * the objects handed to the listener stay the same across a refresh.
     */
    public void setPhotos(ArrayList<Uri> uris) {
        // Uris match by their string form. Picked photos absent from the new list stay in the pick
        // but are not shown.
        HashMap<Uri, Photo> known = new HashMap<Uri, Photo>();
        for (Photo photo : selected) {
            known.put(photo.getUri(), photo);
        }
        photos.clear();
        for (Uri uri : uris) {
            Photo photo = known.get(uri);
            photos.add(photo != null ? photo : new Photo(uri));
        }
        notifyDataSetChanged();
    }

    /**
     * Picks the listed photo whose Uri reads as the given path, as a tap would (in multi pick an
     * already picked photo stays picked and is reported again).
     */
    public void select(String path) {
        for (Photo photo : photos) {
            // This is an exact string match, and only the first match is picked.
            if (photo.getUri().toString().equals(path)) {
                pick(photo);
                return;
            }
        }
    }

    /** Drops the photo with this Uri from the pick, without telling the listener. */
    public void deselect(Uri uri) {
        // The match is by Uri, not by object, so a caller's own Uri works.
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getUri().equals(uri)) {
                selected.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /** Empties the pick, without telling the listener. */
    public void deselectAll() {
        selected.clear();
        notifyDataSetChanged();
    }

    public void setMaxSelected(int maxSelected) {
        this.maxSelected = maxSelected;
    }

    /** Shows these tiles (drawable ids) before the photos. */
    public void insertCustomElements(ArrayList<Object> elements) {
        // This replaces any earlier tiles, and every photo's position shifts by the new count.
        customElements.clear();
        customElements.addAll(elements);
        notifyDataSetChanged();
    }

    /** The picked photos' Uris, in pick order. */
    public ArrayList<Uri> getSelectedImages() {
        // This is a fresh list; changing it leaves the pick untouched.
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (Photo photo : selected) {
            uris.add(photo.getUri());
        }
        return uris;
    }
}
