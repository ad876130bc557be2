/*
 * Shows report categories in a RecyclerView, with each row showing an icon loaded by Picasso from
 * the category's icon value and its title. Each ViewHolder owns its press feedback. A touch
 * listener on the row root paints it black with white content while pressed, restores the normal
 * colours on release or cancel, and turns a release into onClick. onClick resets the colours and
 * posts the category at the holder's position to OnReportClickListener on a later turn of the
 * message loop.
 */
package com.mm.neopanicguard.neopg.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig;
import com.mm.neopanicguard.neopg.objects.ReportCategory;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so later changes to it show up on the next bind.
     */
    private List<ReportCategory> reports;
    private OnReportClickListener onReportClickListener;
    private RemoteConfig remoteConfig;

    public ReportsAdapter(List<ReportCategory> data, OnReportClickListener onReportClickListener, RemoteConfig remoteConfig) {
        this.reports = data;
        this.onReportClickListener = onReportClickListener;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_report, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ReportCategory reportEntry = reports.get(position);
        // Picasso loads asynchronously into the reused ImageView, replacing any earlier request
        // for that same view.
        Picasso.get().load(reportEntry.icon).into(holder.imageReport);
        holder.textReport.setText(reportEntry.title);
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageReport;
        TextView textReport;
        View reportItemRoot;

        ViewHolder(View itemView) {
            super(itemView);
            imageReport = (ImageView) itemView.findViewById(R.id.report_image);
            textReport = (TextView) itemView.findViewById(R.id.report_text);
            reportItemRoot = itemView.findViewById(R.id.report_item_root);
            // Touch handling sits on the inner root view, while the plain click listener sits on
            // itemView.
            addTouchListener(reportItemRoot);
            // Sets the resting colours once at creation; the touch and click code restores these
            // same values.
            imageReport.setColorFilter(itemView.getContext().getResources().getColor(R.color.reports_color));
            textReport.setTextColor(itemView.getContext().getResources().getColor(R.color.reports_color));

            itemView.setOnClickListener(this);
        }

        void addTouchListener(final View view) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for every event keeps the whole gesture on this view, so the
                    // platform click never fires from it. ACTION_UP calls onClick directly
                    // instead.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            view.setBackgroundColor(Color.BLACK);
                            imageReport.setColorFilter(Color.WHITE);
                            textReport.setTextColor(Color.WHITE);
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP: {
                            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
                            imageReport.setColorFilter(view.getContext().getResources().getColor(R.color.reports_color));
                            textReport.setTextColor(view.getContext().getResources().getColor(R.color.reports_color));
                            // Only a real release opens the report; cancel, outside, or a second
                            // pointer lifting just restore the colours.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                ViewHolder.this.onClick(v);
                            }
                            return true;
                        }
                    }
                    // Other actions, such as moves, reach this point and are consumed too.
                    Log.d("POINTER", "Pointer : " + event);
                    return true;
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Colours are reset here as well, for clicks that arrive through itemView without the
            // touch path.
            reportItemRoot.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
            imageReport.setColorFilter(view.getContext().getResources().getColor(R.color.reports_color));
            textReport.setTextColor(view.getContext().getResources().getColor(R.color.reports_color));
            // Posting defers the callback until this event has finished. The category is read at
            // the moment of the tap, not when the runnable runs.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final ReportCategory report = reports.get(position);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onReportClickListener.onReportClick(report);
                }
            });
        }
    }

    public interface OnReportClickListener {
        void onReportClick(ReportCategory report);
    }
}
