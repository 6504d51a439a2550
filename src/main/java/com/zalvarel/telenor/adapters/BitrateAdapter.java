/*
 * Binds each BitRatesModel to a text row coloured by its selected flag. The list is shared with
 * its owner and changed in place: a click sets selected on the tapped row and clears it on every
 * other, rebinds all rows so the colours follow, and then calls the listener if one is set.
 */
package com.zalvarel.telenor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.models.BitRatesModel;

import java.util.List;

/**
 * The quality list inside the player controls. A click marks that quality as the only selected one
 * and hands it to the listener.
 */
public class BitrateAdapter extends RecyclerView.Adapter<BitrateAdapter.MyViewHolder> {

    /**
     * Not copied; selection flags written here are visible to whoever passed the list.
     */
    private List<BitRatesModel> list;
    private OnBitrateItemClickListener onBitrateItemClickListener;

    public BitrateAdapter(List<BitRatesModel> list, OnBitrateItemClickListener onBitrateItemClickListener) {
        this.list = list;
        this.onBitrateItemClickListener = onBitrateItemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bitrate_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        BitRatesModel bitRatesModel = list.get(position);
        holder.bitrate.setText(bitRatesModel.getBitrate());
        // Colour comes from the flag alone, so a recycled row always shows its current model's
        // state.
        holder.bitrate.setTextColor(ContextCompat.getColor(holder.bitrate.getContext(),
                bitRatesModel.isSelected() ? R.color.bitrate_selected : R.color.bitrate_unselected));
        holder.bitrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position read at click time, since the one given to onBindViewHolder can go
                // stale after the data changes.
                int pos = holder.getAdapterPosition();
                // Example with four rows and a tap on row 2: rows 0, 1 and 3 become unselected and
                // row 2 selected.
                for (int i = 0; i < list.size(); i++)
                    list.get(i).setSelected(i == pos);
                // Full rebind, so the previously highlighted row loses its colour too.
                notifyDataSetChanged();
                if (onBitrateItemClickListener != null)
                    onBitrateItemClickListener.onClick(list.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView bitrate;

        MyViewHolder(View itemView) {
            super(itemView);
            bitrate = itemView.findViewById(R.id.bitrate);
        }
    }

    /**
     * Receives the tapped model and its position after the selection has been updated.
     */
    public interface OnBitrateItemClickListener {
        void onClick(BitRatesModel bitRatesModel, int pos);
    }
}
