/*
 * Shows the stored blood pressure readings in a RecyclerView, one row each. The adapter keeps the
 * list it is given and reads it at bind time. updateData swaps in a new list and redraws every
 * row. Each row's holder builds one styled text in which only the two pressure values carry colour
 * spans.
 */
package de.i42.notfallapp2.health;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;

import java.util.List;

/**
 * One row per stored reading: date and time, then "sys/dia" in the colours of its band and the
 * heart rate.
 */
public class BloodPressureListAdapter extends RecyclerView.Adapter<BloodPressureListAdapter.BloodPressureViewHolder> {

    /**
     * Held by reference, so getItemCount and binding always read whichever list was set last.
     */
    private List<BloodPressure> bloodPressureList;

    public BloodPressureListAdapter(List<BloodPressure> list) {
        this.bloodPressureList = list;
    }

    public void updateData(List<BloodPressure> list) {
        this.bloodPressureList = list;
        // A full refresh, since the new list may differ from the old one at any position.
        notifyDataSetChanged();
    }

    @Override
    public BloodPressureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.health_blood_pressure_table_item, parent, false);
        return new BloodPressureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BloodPressureViewHolder holder, int position) {
        holder.bind(bloodPressureList.get(position));
    }

    @Override
    public int getItemCount() {
        return bloodPressureList.size();
    }

    static class BloodPressureViewHolder extends RecyclerView.ViewHolder {
        TextView dateTV;
        TextView bloodPressureTV;

        BloodPressureViewHolder(View itemView) {
            super(itemView);
            dateTV = itemView.findViewById(R.id.date_tv);
            bloodPressureTV = itemView.findViewById(R.id.blood_pressure_tv);
        }

        void bind(BloodPressure bloodPressure) {
            Context context = itemView.getContext();
            dateTV.setText(IHealthHelper.getFormattedDateAndTime(bloodPressure.time));
            SpannableStringBuilder text = new SpannableStringBuilder();
            // Both colour lookups get sys and dia together, so the colour of each value can depend
            // on the pair.
            append(text, bloodPressure.sys, IHealthHelper.getHighBloodPressureColor(context, bloodPressure.sys, bloodPressure.dia));
            text.append("/");
            append(text, bloodPressure.dia, IHealthHelper.getLowBloodPressureColor(context, bloodPressure.sys, bloodPressure.dia));
            text.append(" ").append(context.getString(R.string.health_table_blood_pressure_unit));
            text.append("   ").append(context.getString(R.string.health_table_heart_rate, bloodPressure.heartRate));
            bloodPressureTV.setText(text);
        }

        private static void append(SpannableStringBuilder text, String value, int color) {
            // The start is taken before appending so the span covers exactly the value. For
            // example, sys "120" spans 0 to 3, "/" sits at 3, and dia "80" spans 4 to 6. With
            // EXCLUSIVE_EXCLUSIVE, text appended later, such as "/" and the unit, does not take
            // the colour.
            int start = text.length();
            text.append(value);
            text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
