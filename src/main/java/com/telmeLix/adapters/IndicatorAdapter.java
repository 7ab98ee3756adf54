package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.R;

import java.util.ArrayList;

/**
 * Row of collage slot indicators: each cell shows a slot (empty shape or the photo placed in it);
 * a click reports the slot position.
 */
public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.ViewHolder> {

    public interface IndicatorInterface {
        void onIndicatorItemClick(int pos);
    }

    Context context;
    /**
     * A copy of the list handed in, so replacing a cell here leaves the caller's plain slot shapes
     * untouched (the gallery restores cells from its own list).
     */
    public ArrayList<Bitmap> bitmaps;
    IndicatorInterface listener;

    public IndicatorAdapter(Context context, ArrayList<Bitmap> bitmaps) {
        this.context = context;
        // Only the list is copied; the Bitmap objects are shared with the caller.
        this.bitmaps = new ArrayList<Bitmap>(bitmaps);
    }

    public void setListener(IndicatorInterface listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_indicator, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Cells replaced through the public bitmaps list show only after the caller notifies the
        // adapter.
        holder.indicatorImageView.setImageBitmap(bitmaps.get(position));
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView indicatorImageView;

        ViewHolder(View itemView) {
            super(itemView);
            indicatorImageView = itemView.findViewById(R.id.indicatorImageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // setListener must be called before any cell is clicked. The position can be
            // RecyclerView.NO_POSITION (-1) while the list is being laid out again.
            listener.onIndicatorItemClick(getAdapterPosition());
        }
    }
}
