/*
 * Binds a list of ExclusionModel entries to item_menu rows showing each name, and forwards taps to
 * the ItemClickListener.
 */
package com.garrotra.epos_2021.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrotra.R;
import com.garrotra.epos_2021.interfaces.ItemClickListener;
import com.garrotra.epos_2021.models.ExclusionModel;

import java.util.ArrayList;

// A row per entry showing its name; a tap answers (position, entry)
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    /**
     * Held by reference: changes made by the caller appear only after the caller notifies the
     * adapter.
     */
    private final ArrayList<ExclusionModel> list;
    private final ItemClickListener listener;

    public MenuAdapter(ArrayList<ExclusionModel> list, ItemClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        ExclusionModel item = list.get(position);
        holder.tvName.setText(item.name);
        // The position is read at tap time, so it stays correct after inserts and removals above
        // the row; it is RecyclerView.NO_POSITION when the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition(), item));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        MenuViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
