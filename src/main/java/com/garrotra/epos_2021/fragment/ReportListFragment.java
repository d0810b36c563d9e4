/*
 * Shows a vertical list of report entries chosen by the logged-in user's permissions, and opens
 * the matching report screen when one is tapped. onViewCreated builds the RecyclerView and its
 * adapter around paymentList first, then fills that same list in setUpPayments. A tap may first
 * require the logged-in user's password, depending on the "report_password_enable" setting.
 * reportClicked turns the entry id into a new fragment, and changeFragment swaps it into the
 * activity's container on the back stack.
 */
package com.garrotra.epos_2021.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrotra.R;
import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.adapters.MenuAdapter;
import com.garrotra.epos_2021.base.BaseFragment;
import com.garrotra.epos_2021.models.ExclusionModel;
import com.garrotra.epos_2021.models.SiteSetting;
import com.garrotra.epos_2021.online.fragments.EnterPasswordDialogFragment;
import com.garrotra.epos_2021.utils.ToastUtils;

import java.util.ArrayList;

public class ReportListFragment extends BaseFragment {
    /**
     * Entries for the list; each id is matched by reportClicked, so ids here and there must stay
     * in step.
     */
    private ArrayList<ExclusionModel> paymentList = new ArrayList<>();
    /**
     * Read once in initView, so a change to the setting takes effect only when the view is created
     * again.
     */
    private SiteSetting report_password_enable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before setUpPayments, so the adapter is built around the list before it
        // has any entries.
        try {
            initView(view);
            setUpPayments();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        try {
            report_password_enable=myApp.findSetting("report_password_enable");
            RecyclerView recyclerView1 = view.findViewById(R.id.rvReports);
            // The tapped item is cast to ExclusionModel; a failed cast lands in the catch below
            // and the tap does nothing.
            MenuAdapter adapter = new MenuAdapter(paymentList, (position, item) -> {
                try {
                    ExclusionModel exclusionModel = (ExclusionModel) item;
                    // Password protection is on only when the setting exists and its value is
                    // "true" or "1", ignoring case; any other value opens the report directly.
                    if (report_password_enable !=null && (report_password_enable.value.equalsIgnoreCase("true") ||
                            report_password_enable.value.equalsIgnoreCase("1"))) {
                        EnterPasswordDialogFragment passwordDialogFragment = myApp.getInstanceEnterPassword(null, "Please enter password", "Please enter password to view report");
                        passwordDialogFragment.show(getActivity().getSupportFragmentManager(), "password");
                        // The dialog result must be a String exactly equal to the logged-in user's
                        // password (case-sensitive); a non-String result leaves the screen
                        // unchanged with no message.
                        passwordDialogFragment.setDialogDismissListener(dialogData -> {
                            if (dialogData instanceof String) {
                                if (((String) dialogData).equals(myApp.myPreferences.getLoggedInUser().password)) {
                                    reportClicked(exclusionModel);
                                } else {
                                    ToastUtils.makeSnackToast(getActivity(),
                                            "Incorrect password");
                                }
                            }
                        });
                    } else {
                        reportClicked(exclusionModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Vertical, non-reversed layout, so entries appear in the order setUpPayments adds
            // them.
            recyclerView1.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            recyclerView1.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mostly separate if checks rather than one else-if chain; since every id differs, a given id
     * still opens at most one screen, and an unknown id opens nothing.
     */
    private void reportClicked(ExclusionModel exclusionModel) {
        if (exclusionModel.id.equalsIgnoreCase("full_report")) {
            // Non-archived full report: is_archived is false and the title is "Full Report".
            changeFragment(getInstance("Full Report", false));
        }
        if (exclusionModel.id.equalsIgnoreCase("full_archived_report")) {
            changeFragment(getInstance("Full Archived Report", true));
        } else if (exclusionModel.id.equalsIgnoreCase("full_z_report_report")) {
            ZFullReportFragment ordersFragment = new ZFullReportFragment();
            changeFragment(ordersFragment);
        }
        if (exclusionModel.id.equalsIgnoreCase("online_order_report")) {
            changeFragment(getInstance("Online Order Report", false, true));
        }
        if (exclusionModel.id.equalsIgnoreCase("selected_user_report")) {
            changeFragment(getInstance(true));
        }

        if (exclusionModel.id.equalsIgnoreCase("product_sales_report")) {
            ProductSalesReportFragment ordersFragment = new ProductSalesReportFragment();
            changeFragment(ordersFragment);
        }

        // This entry opens PrintReportOptionsDialogFragment through the same replace transaction
        // as the other screens, not through show().
        if (exclusionModel.id.equalsIgnoreCase("merchant_transaction_report")) {
            PrintReportOptionsDialogFragment ordersFragment = new PrintReportOptionsDialogFragment();
            changeFragment(ordersFragment);
        }
        if (exclusionModel.id.equalsIgnoreCase("product_category_sales_report")) {
            changeFragment(new CategorySalesReportFragment());
        }
    }
    /**
     * Packs a title and the is_archived flag into the fragment's arguments; the archived entry
     * passes true and the plain full report passes false.
     */
    public FullReportFragment getInstance(String title, boolean isArchived) {
        FullReportFragment fullReportFragment = new FullReportFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_archived", isArchived);
        args.putString("title", title);
        fullReportFragment.setArguments(args);
        return fullReportFragment;
    }

    /**
     * Clearing first means running this again rebuilds the list instead of adding duplicate
     * entries.
     */
    private void setUpPayments() {
        try {
            paymentList.clear();

            // Full Report is always first; Selected User Report and Online Order Report are always
            // last, with permission-gated entries between them.
            ExclusionModel fullReport = new ExclusionModel();
            fullReport.id = "full_report";
            fullReport.name = "Full Report";
            paymentList.add(fullReport);

            // Each gated entry needs userPermission to be non-null and its list flag to be true.
            // For example, with userPermission null the list holds only Full Report, Selected User
            // Report and Online Order Report.
            if (MyApp.userPermission!=null &&
                    MyApp.userPermission.z_report.actions.list){
                ExclusionModel fullArchivedReport = new ExclusionModel();
                fullArchivedReport.id = "full_z_report_report";
                fullArchivedReport.name = "Z-Report";
                paymentList.add(fullArchivedReport);
            }

            if (MyApp.userPermission!=null &&
                    MyApp.userPermission.archive_order.actions.list){
                ExclusionModel fullArchivedReport = new ExclusionModel();
                fullArchivedReport.id = "full_archived_report";
                fullArchivedReport.name = "Full Archived Report";
                paymentList.add(fullArchivedReport);
            }
            if (MyApp.userPermission!=null &&
                    MyApp.userPermission.transaction_list.actions.list){
                ExclusionModel merchantReport = new ExclusionModel();
                merchantReport.id = "merchant_transaction_report";
                merchantReport.name = "Merchant Transactions Report";
                paymentList.add(merchantReport);
            }
            if (MyApp.userPermission!=null &&
                    MyApp.userPermission.product_wise.actions.list){
                ExclusionModel productReport = new ExclusionModel();
                productReport.id = "product_sales_report";
                productReport.name = "Product Sales Report";
                paymentList.add(productReport);
            }

            if (MyApp.userPermission!=null &&
                    MyApp.userPermission.product_category_wise.actions.list) {
                ExclusionModel product_category_sales_report = new ExclusionModel();
                product_category_sales_report.id = "product_category_sales_report";
                product_category_sales_report.name = "Product Category Report";
                paymentList.add(product_category_sales_report);
            }

            ExclusionModel selectedUser = new ExclusionModel();
            selectedUser.id = "selected_user_report";
            selectedUser.name = "Selected User Report";
            paymentList.add(selectedUser);

            ExclusionModel onlineOrderReport = new ExclusionModel();
            onlineOrderReport.id = "online_order_report";
            onlineOrderReport.name = "Online Order Report";
            paymentList.add(onlineOrderReport);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeFragment(Fragment newFragment) {
        try {
            // getActivity() is null once the fragment is detached; the resulting exception is
            // caught below and nothing is shown.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Replaces whatever is in nav_payment_fragment, and addToBackStack lets Back return to
            // this list.
            transaction.replace(R.id.nav_payment_fragment, newFragment);
            transaction.addToBackStack("can_go_back");
            transaction.commit();

            // Makes the activity rebuild its options menu for the newly shown screen.
            getActivity().invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets only the user_report flag with no title; called with true for the Selected User Report.
     */
    public FullReportFragment getInstance(boolean user_report) {
        FullReportFragment fullReportFragment = new FullReportFragment();
        Bundle args = new Bundle();
        args.putBoolean("user_report", user_report);
        fullReportFragment.setArguments(args);
        return fullReportFragment;
    }

    /**
     * Used for the Online Order Report, with user_report false, online_report true and the given
     * title.
     */
    public FullReportFragment getInstance(String title, boolean user_report, boolean online_report) {
        FullReportFragment fullReportFragment = new FullReportFragment();
        Bundle args = new Bundle();
        args.putBoolean("user_report", user_report);
        args.putBoolean("online_report", online_report);
        args.putString("title", title);
        fullReportFragment.setArguments(args);
        return fullReportFragment;
    }
}
