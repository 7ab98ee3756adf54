/*
 * Binds each drawable id in the list to the image of an inflated cell, and each cell's holder
 * forwards its taps to the listener given through setMyListener. That listener is called directly
 * on every click, so it needs to be set before cells can be tapped.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.R;

import java.util.ArrayList;

/**
 * Grid of collage masks: one cell per drawable id, a click reports the cell position.
 */
public class ChoseCollageAdapter extends RecyclerView.Adapter<ChoseCollageAdapter.ViewHolder> {

    public interface ChooseCollageAdapterListener {
        void onClick(int position);
    }

    Context context;
    /**
     * Held by reference, not copied; its size is the cell count.
     */
    ArrayList<Integer> resources;
    ChooseCollageAdapterListener myListener;

    public ChoseCollageAdapter(Context context, ArrayList<Integer> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setMyListener(ChooseCollageAdapterListener myListener) {
        this.myListener = myListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the parent only supplies layout params, and the RecyclerView
        // attaches the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chose_collage, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.collageImageView.setImageResource(resources.get(position));
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView collageImageView;

        ViewHolder(View itemView) {
            super(itemView);
            collageImageView = itemView.findViewById(R.id.collageImageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it can be NO_POSITION (-1) while an update is
            // pending.
            myListener.onClick(getAdapterPosition());
        }
    }
}
