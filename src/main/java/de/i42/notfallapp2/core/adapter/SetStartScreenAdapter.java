/*
 * Fills a grid with one square text cell per StartScreen and forwards cell clicks to one
 * registered listener along with the clicked position. getView inflates each new cell, sizes it to
 * the grid's column width and caches a view holder in a view tag. It also stores the position
 * under a second tag, which onClick reads back. Until a listener is set, clicks do nothing.
 */
package de.i42.notfallapp2.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.model.StartScreen;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.core.view.ExpandableHeightGridView;

import java.util.List;

public class SetStartScreenAdapter extends ArrayAdapter<StartScreen> implements View.OnClickListener {

    private Context context;
    private OnStartScreenClickListener onStartScreenClickListener;

    public SetStartScreenAdapter(Context context, List<StartScreen> startScreens) {
        // The -1 layout id is never used, because getView inflates its own layout instead of
        // relying on ArrayAdapter's default view.
        super(context, -1, startScreens);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StartScreenViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.settings_start_screen_grid_view_item, parent, false);

            // The cast requires the adapter to sit in an ExpandableHeightGridView; any other
            // parent throws ClassCastException when the first cell is created.
            ExpandableHeightGridView gridView = (ExpandableHeightGridView) parent;
            gridView.setExpanded(true);
            // Width and height both take the column width, so every cell is square.
            int size = gridView.getColumnWidth();
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            // The adapter is the click handler of every cell, so onClick tells cells apart only by
            // their position tag.
            convertView.setOnClickListener(this);

            viewHolder = new StartScreenViewHolder(convertView);
            convertView.setTag(R.id.start_screen_view_holder, viewHolder);
        } else {
            viewHolder = (StartScreenViewHolder) convertView.getTag(R.id.start_screen_view_holder);
        }
        // Set on every call, so a recycled cell reports the position it now shows.
        convertView.setTag(R.id.start_screen_index, position);

        StartScreen startScreen = getItem(position);
        viewHolder.text.setText(startScreen.getTitle(context));

        return convertView;
    }

    public void setOnStartScreenClickListener(OnStartScreenClickListener onStartScreenClickListener) {
        this.onStartScreenClickListener = onStartScreenClickListener;
    }

    @Override
    public void onClick(View v) {
        // Without a registered listener the click is dropped.
        if (onStartScreenClickListener != null) {
            int index = (int) v.getTag(R.id.start_screen_index);
            onStartScreenClickListener.onStartScreenClick(v, index);
        }
    }

    static class StartScreenViewHolder {

        private AppTextView text;

        StartScreenViewHolder(View view) {
            text = (AppTextView) view.findViewById(R.id.text);
        }
    }

    public interface OnStartScreenClickListener {

        void onStartScreenClick(View view, int index);

    }
}
