/*
 * Binds report rows to item_report views with title, count and value. Header rows are bold, and
 * the count and value fall back to orderCount and totalPrice when count and value are null.
 */
package com.garrotra.epos_2021.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrotra.R;
import com.garrotra.epos_2021.models.ReportTextModel;

import java.util.ArrayList;

// A report row: title, count and value; headers in bold
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {
    private final ArrayList<ReportTextModel> rows;

    public ReportAdapter(ArrayList<ReportTextModel> rows) {
        this.rows = rows;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report, parent, false));
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        ReportTextModel row = rows.get(position);
        holder.tvTitle.setText(row.title);
        // The typeface is set both ways, because a recycled view may still carry bold from an
        // earlier header row.
        holder.tvTitle.setTypeface(null, row.isHeader ? Typeface.BOLD : Typeface.NORMAL);
        // If both fields are null, setText(null) leaves the view empty.
        holder.tvCount.setText(row.count != null ? row.count : row.orderCount);
        holder.tvValue.setText(row.value != null ? row.value : row.totalPrice);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvCount, tvValue;

        ReportViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvCount = itemView.findViewById(R.id.tvCount);
            tvValue = itemView.findViewById(R.id.tvValue);
        }
    }
}
