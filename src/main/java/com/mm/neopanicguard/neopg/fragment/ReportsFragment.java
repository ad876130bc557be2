/*
 * Lists report categories in a three-column grid and opens ReportActivity_ for the category the
 * user taps. initViews, called once the list view is bound, builds the adapter over the reports
 * list, shows a loading dialog and fills the list from the session's settings data. updateAdapter
 * replaces the list contents, notifies the adapter and dismisses the dialog.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.BaseActivity;
import com.mm.neopanicguard.neopg.activity.ReportActivity_;
import com.mm.neopanicguard.neopg.adapter.ReportsAdapter;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.ReportCategory;

import java.util.ArrayList;
import java.util.List;

public class ReportsFragment extends Fragment {
    RecyclerView reportsList;

    private ReportsAdapter reportsAdapter;
    private ProgressDialog progressDialog;
    
    /**
     * Passed to the adapter when it is built; updateAdapter clears and refills this same instance,
     * then notifies the adapter.
     */
    private List<ReportCategory> reports = new ArrayList<>();
    private ReportsAdapter.OnReportClickListener clickListener = category -> {
        Intent intent = new Intent(getActivity(), ReportActivity_.class);
        // The tapped category goes to the report screen under the extra key report_extra.
        intent.putExtra("report_extra", category);
        startActivity(intent);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismisses a dialog that is still showing, for example when updateAdapter got null
        // categories and never hid it.
        hideProgressDialog();
        super.onDestroyView();
    }

    void initViews() {
        reportsList.setHasFixedSize(true);
        reportsList.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        reportsAdapter = new ReportsAdapter(reports, clickListener, ((BaseActivity) getActivity()).getRemoteConfig());
        // Allowing zero recycled views of view type 0 means views of that type are never reused
        // from the pool.
        reportsList.getRecycledViewPool().setMaxRecycledViews(0, 0);
        reportsList.setAdapter(reportsAdapter);
        // Shown before the update; if the session holds no categories, the dialog stays up until
        // the view is destroyed.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.loading), getString(R.string.please_wait), true);
        updateAdapter(Session.getInstance().getSettingsData().report_categories);
    }

    void updateAdapter(List<ReportCategory> reportCategories) {
        // Null input leaves both the current list and the dialog untouched.
        if(reportCategories == null) return;
        reports.clear();
        reports.addAll(reportCategories);
        reportsAdapter.notifyDataSetChanged();
        hideProgressDialog();
    }

    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the field makes repeated calls do nothing.
            progressDialog = null;
        }
    }
}
