/*
 * Renders one tile per table. From each table it works out whether the table is vacant or locked,
 * the tile colour, the minutes since its last order, the total, and whether the order action
 * buttons show. Tile taps go to ItemClickListener, and the serve, cancel, pay and complete buttons
 * go to HomeActionClickListener with a string code. A Timer thread ticks every minute and posts a
 * rebind of all rows to the main thread, so the minute counts keep advancing. The name of the
 * vacant status is read from Room once, when the adapter is built.
 */
package com.garrotra.epos_2021.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.garrotra.R;
import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.comman.CommonFunctions;
import com.garrotra.epos_2021.comman.Validators;
import com.garrotra.epos_2021.interfaces.HomeActionClickListener;
import com.garrotra.epos_2021.interfaces.ItemClickListener;
import com.garrotra.epos_2021.models.Table;
import com.garrotra.epos_2021.utils.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

// A tile per table: number, status, time since its last order and its total, and the order actions
public class TablesAdapter extends RecyclerView.Adapter<TablesAdapter.TableViewHolder> {
    private final ArrayList<Table> tables;
    private final boolean fromTheme2;
    private final boolean isTheme3;
    public ItemClickListener itemClickListener;
    public HomeActionClickListener homeActionClickListener;
    public MyApp myApp = MyApp.getInstance();
    /**
     * Bound to the main looper, so updateTime runs on the UI thread even though the timer fires on
     * its own thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Rebinds every row, so onBindViewHolder recomputes the minutes shown.
     */
    public Runnable updateTime = () -> notifyItemRangeChanged(0, getItemCount());
    public Timer tmr = new Timer();
    /**
     * Needs a stored status named "Vacant"; without one, findStatus gives null and building the
     * adapter throws NullPointerException here.
     */
    private final String vacantStatus = myApp.findStatus("Vacant").status;

    public TablesAdapter(ArrayList<Table> tables, boolean fromTheme2, boolean isTheme3,
                         ItemClickListener itemClickListener, HomeActionClickListener homeActionClickListener) {
        this.tables = tables;
        this.fromTheme2 = fromTheme2;
        this.isTheme3 = isTheme3;
        this.itemClickListener = itemClickListener;
        this.homeActionClickListener = homeActionClickListener;
        // First tick after 60 s, then every 60 s.
        tmr.schedule(new TimerTask() {
            @Override
            public void run() {
                // Read once into a local, so the owner setting handler to null between the check
                // and the post cannot cause a NullPointerException.
                Handler current = handler;
                if (current != null) current.post(updateTime);
            }
        }, 60000, 60000);
    }

    @Override
    public TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TableViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_table, parent, false));
    }

    @Override
    public void onBindViewHolder(TableViewHolder holder, int position) {
        Table table = tables.get(position);
        // A null status counts as vacant; otherwise the status is compared with the stored vacant
        // name, ignoring case.
        boolean vacant = table.status == null || table.status.equalsIgnoreCase(vacantStatus);
        holder.tvTableNumber.setText(table.number);
        // Only occupied locked tables get the " (Busy)" suffix; a locked vacant table shows its
        // plain status.
        holder.tvTableStatus.setText(table.locked && !vacant ? table.status + " (Busy)" : table.status);
        // Vacant takes precedence: green, then red for locked, otherwise orange.
        holder.cvTable.setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),
                vacant ? R.color.chip_green_color : table.locked ? R.color.red : R.color.chip_orange_color));
        // Occupied tables only. When no date comes back, the time text is empty.
        Date createdAt = vacant ? null : CommonFunctions.convertStringDateToDate(table.last_order_created_at, Constants.PHP_DATE_TIME_FORMAT_ZULU);
        holder.tvTime.setText(createdAt == null ? "" :
                Math.max(0, (System.currentTimeMillis() - createdAt.getTime()) / 60000) + " min");
        // Blank for vacant tables and totals of 0 or less; 12.5 shows as "12.50".
        holder.tvTotal.setText(vacant || table.last_order_total <= 0 ? "" : String.format(Locale.UK, "%.2f", table.last_order_total));
        // An occupied table counts as having an order when either the server id string is
        // non-empty or the local _last_order_id is positive.
        boolean hasOrder = !vacant && (!Validators.isNullOrEmpty(table.last_order_id) || table._last_order_id > 0);
        // The action row shows only when neither theme flag is set.
        holder.llActions.setVisibility(hasOrder && !fromTheme2 && !isTheme3 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(holder.getAdapterPosition(), table);
        });
        // Listeners are set again on every bind and capture this bind's table, so a recycled view
        // never acts on the table it showed before.
        action(holder.btnServe, holder, table, "serve_order");
        action(holder.btnCancelOrder, holder, table, "cancel_order");
        action(holder.btnPay, holder, table, "pay_order");
        action(holder.btnComplete, holder, table, "complete_order");
    }

    private void action(Button button, TableViewHolder holder, Table table, String action) {
        button.setOnClickListener(v -> {
            if (homeActionClickListener != null) homeActionClickListener.onActionClick(holder.getAdapterPosition(), action, table);
        });
    }

    @Override
    public int getItemCount() {
        return tables.size();
    }

    static class TableViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView cvTable;
        TextView tvTableNumber, tvTableStatus, tvTime, tvTotal;
        View llActions;
        Button btnServe, btnCancelOrder, btnPay, btnComplete;

        TableViewHolder(View itemView) {
            super(itemView);
            cvTable = itemView.findViewById(R.id.cvTable);
            tvTableNumber = itemView.findViewById(R.id.tvTableNumber);
            tvTableStatus = itemView.findViewById(R.id.tvTableStatus);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            llActions = itemView.findViewById(R.id.llActions);
            btnServe = itemView.findViewById(R.id.btnServe);
            btnCancelOrder = itemView.findViewById(R.id.btnCancelOrder);
            btnPay = itemView.findViewById(R.id.btnPay);
            btnComplete = itemView.findViewById(R.id.btnComplete);
        }
    }
}
