/*
 * Feeds a RecyclerView with a mixed list of order rows and status header rows, using the layout
 * resource id itself as the view type so onCreateViewHolder can inflate it directly. Binding an
 * order row derives the action label, card colours, pre-order or delayed tag and control
 * visibility from its status, order type, payment status and delivery or preparation time. Taps on
 * the action card, view link, card body, print icon and delete checkbox go to the listeners passed
 * to the constructor. The delete checkbox shows only when showCheck and isHasDeletePermission are
 * both set and the order is at least 180 days old.
 */
package com.garrotra.epos_2021.online.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.garrotra.R;
import com.garrotra.epos_2021.comman.CommonFunctions;
import com.garrotra.epos_2021.comman.Validators;
import com.garrotra.epos_2021.online.interfaces.RecyclerItemViewClickListener;
import com.garrotra.epos_2021.online.models.OrderDetail;
import com.garrotra.epos_2021.online.models.OrderStatusIndicatorHeader;

import java.util.ArrayList;
import java.util.Date;

/*
 * Adapter that would handle all the recycler view functionalities of orders list
 * */
public class OnlineOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must hold only OrderDetail and OrderStatusIndicatorHeader objects: anything that is not an
     * OrderDetail gets the header view type and is cast to OrderStatusIndicatorHeader when bound.
     */
    public ArrayList<Object> ordersList;

    private Activity activity;
    /**
     * itemViewClickListener handles the action card; viewClickListener handles both the view link
     * and the card body; printClickListener handles the print icon. Each may be null, and the
     * click handlers check before calling.
     */
    private RecyclerItemViewClickListener viewClickListener, itemViewClickListener, printClickListener;

    /**
     * Receives delete checkbox toggles, but only those made by the user pressing the box.
     */
    private RecyclerItemViewClickListener rtcClicked;

    /**
     * Both flags are read on each bind, so after changing them the adapter must be notified for
     * visible rows to show or hide the checkbox.
     */
    public boolean showCheck = false;
    public boolean isHasDeletePermission = false;

    /**
     * Sets only the action card listener; the view link, card body and print taps do nothing
     * because their listeners stay null.
     */
    public OnlineOrdersAdapter(FragmentActivity activity, ArrayList<Object> ordersList, RecyclerItemViewClickListener itemViewClickListener) {
        this.ordersList = ordersList;
        this.activity = activity;
        this.itemViewClickListener = itemViewClickListener;
    }

    /**
     * Wires every tap target, including rtcClicked for the delete checkbox.
     */
    public OnlineOrdersAdapter(FragmentActivity activity, ArrayList<Object> ordersList, RecyclerItemViewClickListener itemViewClickListener, RecyclerItemViewClickListener viewClickListener, RecyclerItemViewClickListener printClickListener,RecyclerItemViewClickListener rtcClicked) {
        this.ordersList = ordersList;
        this.activity = activity;
        this.itemViewClickListener = itemViewClickListener;
        this.viewClickListener = viewClickListener;
        this.printClickListener = printClickListener;
        this.rtcClicked=rtcClicked;
    }

    /**
     * Any item that is not an OrderDetail, headers included, gets the status indicator layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (ordersList.get(position) instanceof OrderDetail)
            return R.layout.item_online_order_list;
        else {
            return R.layout.item_online_orders_status_indicator;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout id, so it is inflated as is; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.item_online_order_list)
            return new OrderViewHolder(view);
        else
            return new OrderStatusHeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Header rows only set their title text; the order branch below is skipped for them.
            if (getItemViewType(position) == R.layout.item_online_orders_status_indicator) {
                OrderStatusHeaderViewHolder orderStatusHeaderViewHolder = (OrderStatusHeaderViewHolder) holder;
                OrderStatusIndicatorHeader orderStatusIndicatorHeader = (OrderStatusIndicatorHeader) ordersList.get(position);
                orderStatusHeaderViewHolder.tvTitle.setText(orderStatusIndicatorHeader.title);
            }
            if (getItemViewType(position) == R.layout.item_online_order_list) {
                OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
                OrderDetail detail = (OrderDetail) ordersList.get(position);
                boolean isDineInOrder = false;
                boolean isDelayOrder = false, isPreOrder;
                // An order_type flagged by Validators.isNullOrEmpty marks a dine-in order. Later
                // branches call methods on order_type only when this is false.
                isDineInOrder = Validators.isNullOrEmpty(detail.order_type);
                // The checkbox needs all three conditions: with past_days 179 it stays GONE even
                // in select mode with permission.
                if (showCheck && detail.past_days >= 180 && isHasDeletePermission) {
                    orderViewHolder.rbSelect.setVisibility(View.VISIBLE);
                } else {
                    orderViewHolder.rbSelect.setVisibility(View.GONE);
                }
                // The saved state is restored before the new listener is attached, while the
                // listener from this holder's previous row is still set. The isPressed check below
                // stops that restore, or any programmatic change, from writing isDeleteSelected or
                // notifying rtcClicked.
                orderViewHolder.rbSelect.setChecked(detail.isDeleteSelected);

                orderViewHolder.rbSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (buttonView.isPressed())  {
                        detail.isDeleteSelected=isChecked;
                        rtcClicked.onItemClick(buttonView, position, detail);
                    }
                });

                // Dine-in orders are never treated as pre-orders, so CommonFunctions.isPreOrder is
                // not called for them.
                if (!isDineInOrder)
                    isPreOrder = CommonFunctions.isPreOrder(detail.delivery_date, detail.status);
                else {
                    isPreOrder = false;
                }

                String paymentStatus;


                // Only "p", in either case, counts as paid; any other value shows Unpaid.
                if (detail.payment_status.equalsIgnoreCase("p"))
                    paymentStatus = "Paid";
                else
                    paymentStatus = "Unpaid";

                // Statuses other than those tested below, such as "cancelled", keep this default
                // label.
                String textToShow = "Tap to view";

                if (detail.status.equalsIgnoreCase("pending")) {
                    textToShow = "Tap to view";
                } else if (detail.status.equalsIgnoreCase("delivered")) {
                    // Dine-in shows Served; otherwise "delivery" shows Delivered and any other
                    // type, such as pickup or collection, shows Collected.
                    textToShow = isDineInOrder ? "Served" : detail.order_type.equalsIgnoreCase("delivery") ? "Delivered" : "Collected";
                } else if (detail.status.equalsIgnoreCase("accepted") || detail.status.equalsIgnoreCase("waiting") || detail.status.equalsIgnoreCase("driver accepted")) {
                    if (!isDineInOrder) {
                        textToShow = detail.order_type.equalsIgnoreCase("delivery") ? "Mark as delivered" : "Mark as collected";
                        // Both values are parsed with the same "hh:mm a" pattern, so only times of
                        // day are compared. For example, a preparation time of 07:15 PM with a
                        // current time of 07:30 PM marks the order as delayed.
                        Date preperationDate = CommonFunctions.convertStringDateToDate(detail.preparation, "hh:mm a");
                        Date currentActiveTime = CommonFunctions.convertStringDateToDate(CommonFunctions.getCurrentTimeFormatted("hh:mm a"), "hh:mm a");
                        if (preperationDate.getTime() < currentActiveTime.getTime()) {
                            isDelayOrder = true;
                        }
                    } else {
                        // Dine-in orders in an active status are never marked delayed, because the
                        // preparation check above runs only for other types.
                        textToShow = "Mark as served";
                    }
                } else if (detail.status.equalsIgnoreCase("failed")) {
                    textToShow = "Rejected";
                }
                //set color of main view
                if (detail.status.equalsIgnoreCase("pending")) {
                    // Pending cards choose a colour by priority: pre-order first, then dine-in,
                    // then delivery, then pickup or collection. Other order types set no
                    // background here.
                    if (isPreOrder) {
                        orderViewHolder.llMainView.setBackgroundColor(ContextCompat.getColor(activity, R.color.orders_card_bg_orange));
                    } else if (isDineInOrder) {
                        orderViewHolder.llMainView.setBackgroundColor(ContextCompat.getColor(activity, R.color.orders_card_bg_amber));
                    } else if (detail.order_type.equalsIgnoreCase("delivery")) {
                        orderViewHolder.llMainView.setBackgroundColor(ContextCompat.getColor(activity, R.color.orders_card_bg_green));
                    } else if (detail.order_type.equalsIgnoreCase("pickup") || detail.order_type.equalsIgnoreCase("collection")) {
                        orderViewHolder.llMainView.setBackgroundColor(ContextCompat.getColor(activity, R.color.orders_card_bg_indigo));
                    }
                    orderViewHolder.tvStatus.setVisibility(View.VISIBLE);
                    orderViewHolder.tvOrderStatus.setTextColor(activity.getResources().getColor(R.color.white));
                    orderViewHolder.tvCustomerName.setTextColor(activity.getResources().getColor(R.color.white));
                    // For pending orders the view link is hidden but keeps its space; the card
                    // body tap still reaches viewClickListener.
                    orderViewHolder.tvView.setVisibility(View.INVISIBLE);
                    orderViewHolder.ivPrint.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));

                } else {
                    // isDelayOrder can be true only for accepted, waiting or driver accepted
                    // orders that are not dine-in; it is false for every other status here.
                    if (isDelayOrder) {
                        orderViewHolder.tvStatus.setVisibility(View.VISIBLE);
                        orderViewHolder.llMainView.setBackgroundColor(ContextCompat.getColor(activity, R.color.orders_card_bg_delay));
                        orderViewHolder.tvOrderStatus.setTextColor(activity.getResources().getColor(R.color.white));
                        orderViewHolder.tvCustomerName.setTextColor(activity.getResources().getColor(R.color.white));
                        orderViewHolder.tvView.setTextColor(activity.getResources().getColor(R.color.white));
                        orderViewHolder.ivPrint.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));
                    } else {
                        // Every branch sets the same set of views, because recycled holders
                        // otherwise keep the colours of whichever row they showed before.
                        orderViewHolder.llMainView.setBackgroundColor(ContextCompat.getColor(activity, R.color.orders_card_bg_grey));
                        orderViewHolder.tvStatus.setVisibility(View.GONE);
                        orderViewHolder.tvOrderStatus.setTextColor(activity.getResources().getColor(R.color.light_black));
                        orderViewHolder.tvCustomerName.setTextColor(activity.getResources().getColor(R.color.light_black));
                        orderViewHolder.tvView.setTextColor(activity.getResources().getColor(R.color.light_black));
                        orderViewHolder.ivPrint.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.black)));
                    }
                    // setPaintFlags replaces the whole flag set, so the view link ends up with
                    // underline as its only paint flag.
                    orderViewHolder.tvView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    orderViewHolder.tvView.setVisibility(View.VISIBLE);
                }
                // Printing is offered only once an order has left the pending status.
                if (detail.status.equalsIgnoreCase("pending")) {
                    orderViewHolder.ivPrint.setVisibility(View.INVISIBLE);
                } else {
                    orderViewHolder.ivPrint.setVisibility(View.VISIBLE);
                }

                // Delivered and failed orders disable the action card, so taps on it no longer
                // reach itemViewClickListener. Only the label colour differs between them, and the
                // accepted branch matches the default one.
                if (detail.status.equalsIgnoreCase("delivered")) {
                    orderViewHolder.cvAction.setEnabled(false);
                    orderViewHolder.tvAction.setTextColor(activity.getResources().getColor(R.color.chip_green_color));
                } else if (detail.status.equalsIgnoreCase("failed")) {
                    orderViewHolder.cvAction.setEnabled(false);
                    orderViewHolder.tvAction.setTextColor(activity.getResources().getColor(R.color.chip_orange_color));
                } else if (detail.status.equalsIgnoreCase("accepted")) {
                    orderViewHolder.cvAction.setEnabled(true);
                    orderViewHolder.tvAction.setTextColor(activity.getResources().getColor(R.color.chip_green_color));
                } else {
                    orderViewHolder.cvAction.setEnabled(true);
                    orderViewHolder.tvAction.setTextColor(activity.getResources().getColor(R.color.chip_green_color));
                }

                orderViewHolder.tvCustomerName.setText(detail.customer_name);
                if (isDineInOrder) {
                    orderViewHolder.tvOrderStatus.setText("Dine in");
                    orderViewHolder.tvPreOrder.setVisibility(View.GONE);
                } else {
                    // Capitalises the first letter, so "delivery" becomes "Delivery". substring(0,
                    // 1) needs at least one character, which the dine-in check above is relied on
                    // to ensure.
                    String view_title = (detail.order_type.substring(0, 1).toUpperCase() + detail.order_type.substring(1));
                    // "pickup" in any case is relabelled "Collection"; other types keep the
                    // capitalised form, built again from order_type.
                    if (view_title.equalsIgnoreCase("pickup"))
                        view_title = "Collection";
                    else
                        view_title = detail.order_type.substring(0, 1).toUpperCase() + detail.order_type.substring(1);
                    // When an order is both a pre-order and delayed, the pre-order tag wins. The
                    // delivery date is reformatted from yyyy-MM-dd to dd/MM/yyyy for display.
                    if (isPreOrder) {
                        orderViewHolder.tvPreOrder.setVisibility(View.VISIBLE);
                        orderViewHolder.tvPreOrder.setText("Pre-order: " + CommonFunctions.formatUnknownDateTime(detail.delivery_date, "yyyy-MM-dd", "dd/MM/yyyy"));
                        orderViewHolder.tvOrderStatus.setText(view_title);
                        orderViewHolder.tvCustomerName.setText(detail.customer_name);
                    } else if (isDelayOrder) {
                        orderViewHolder.tvPreOrder.setVisibility(View.VISIBLE);
                        orderViewHolder.tvPreOrder.setText("Delayed");
                        orderViewHolder.tvOrderStatus.setText(view_title);
                        orderViewHolder.tvCustomerName.setText(detail.customer_name);
                    } else {
                        orderViewHolder.tvPreOrder.setVisibility(View.GONE);
                        orderViewHolder.tvOrderStatus.setText(view_title);
                    }
                }
                orderViewHolder.tvStatus.setText(paymentStatus);
                // The colour follows the label chosen above, so paid orders show green text and
                // unpaid orders show the reject colour.
                if(paymentStatus.equalsIgnoreCase("Paid")){
                    orderViewHolder.tvStatus.setTextColor(activity.getResources().getColor(R.color.chip_green_color));
                }else{
                    orderViewHolder.tvStatus.setTextColor(activity.getResources().getColor(R.color.reject_color));
                }

                // Writes at error level on every bind, including rebinds while scrolling.
                Log.e("status", "" + detail.payment_status);
                Log.e("status", "" + detail.status);
                orderViewHolder.tvAction.setText(textToShow);

                // Listeners are replaced on each bind so a recycled holder reports this row's
                // detail and the position captured at bind time.
                orderViewHolder.cvAction.setOnClickListener(view -> {
                    if (itemViewClickListener != null)
                        itemViewClickListener.onItemClick(view, position, detail);
                });

                orderViewHolder.tvView.setOnClickListener(view -> {
                    if (viewClickListener != null)
                        viewClickListener.onItemClick(view, position, detail);
                });

                orderViewHolder.ivPrint.setOnClickListener(view -> {
                    if (printClickListener != null)
                        printClickListener.onItemClick(view, position, detail);
                });
                // Tapping the card body calls the same handler as the view link, with the card
                // view as the clicked view.
                orderViewHolder.cvOrder.setOnClickListener(view -> {
                    if (viewClickListener != null)
                        viewClickListener.onItemClick(view, position, detail);
                });

            }
        } catch (Resources.NotFoundException e) {
            // Only missing resources are caught here; the row keeps whatever was bound before the
            // failure.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count includes header rows as well as orders, so positions index the mixed list
        // directly.
        return ordersList.size();
    }

    // ViewHolder for order list
    protected static class OrderViewHolder extends RecyclerView.ViewHolder {
        CheckBox rbSelect;
        private MaterialCardView cvOrder, cvAction;
        private AppCompatImageView  ivPrint;
        private TextView tvOrderStatus, tvCustomerName, tvView, tvAction;
        private TextView tvPreOrder, tvStatus;
        private LinearLayout llMainView;


        /**
         * Each child is looked up once here so binding needs no findViewById calls; tvCustomerName
         * is bound to R.id.tvName.
         */
        public OrderViewHolder(View itemView) {
            super(itemView);
            rbSelect = (CheckBox) itemView.findViewById(R.id.rbSelect);
            cvOrder = (MaterialCardView) itemView.findViewById(R.id.cvOrder);
            tvOrderStatus = (TextView) itemView.findViewById(R.id.tvOrderStatus);
            tvCustomerName = (TextView) itemView.findViewById(R.id.tvName);
            ivPrint = (AppCompatImageView) itemView.findViewById(R.id.ivPrint);
            tvView = (TextView) itemView.findViewById(R.id.tvView);
            tvAction = (TextView) itemView.findViewById(R.id.tvAction);
            tvPreOrder = (TextView) itemView.findViewById(R.id.tvPreOrder);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            llMainView = (LinearLayout) itemView.findViewById(R.id.llMainView);
            cvAction = (MaterialCardView) itemView.findViewById(R.id.cvAction);
        }

    }

    // Viewholder for header indicator text
    protected static class OrderStatusHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;

        public OrderStatusHeaderViewHolder(View itemView) {
            super(itemView);
            // Header rows hold only this title, set from OrderStatusIndicatorHeader.title when
            // bound.
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }

    }


}
