/*
 * Feeds an ExpandableListView with topics as groups and each topic's sections as children. Group
 * rows change colour when expanded. Child rows store their group index and section id as view
 * tags, and clicks are routed through this adapter's onClick. On a click, it builds an id list
 * with the clicked section first, followed by the topic's other sections in order, and passes it
 * with the topic's name and id to the registered OnSectionClickListener. clear and reload replace
 * the topic list and refresh the view.
 */
package de.i42.notfallapp2.countryinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.countryinfo.viewmodel.CountryInfoViewModel;

import java.util.ArrayList;
import java.util.List;

public class InfosListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    private Context context;
    /**
     * This list is replaced wholesale by clear and reload. Positions and stored group-index tags
     * refer to whichever list is current.
     */
    private List<CountryInfoViewModel.TopicData> topics;
    /**
     * This may stay null, in which case section clicks do nothing.
     */
    private OnSectionClickListener onSectionClickListener;

    public InfosListAdapter(Context context,
                            List<CountryInfoViewModel.TopicData> topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public int getGroupCount() {
        return topics.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return topics.get(groupPosition).sections.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return topics.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return topics.get(groupPosition).sections.get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CountryInfoViewModel.TopicData listTitle = (CountryInfoViewModel.TopicData) getGroup(groupPosition);

        // A recycled row is reused when one is offered. A new one is inflated only when
        // convertView is null.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_country_info_list_section, null);
        }

        // Both branches set a colour, so a recycled view never keeps the background of a group in
        // the other state.
        if (isExpanded) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorViewPrimaryBackground));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        AppTextView titleTextView = convertView.findViewById(R.id.list_item_text);
        titleTextView.setText(listTitle.name);

        ((ImageView) convertView.findViewById(R.id.group_indicator)).setSelected(isExpanded);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CountryInfoViewModel.SectionData detailText = (CountryInfoViewModel.SectionData) getChild(groupPosition, childPosition);
        String text = detailText.name;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_country_infos_list_item, null);
        }

        // The background is always reset because convertView may be a recycled row.
        convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorViewPrimaryBackground));

        int sideSpacing = context.getResources().getDimensionPixelSize(R.dimen.country_info_section_side_margin);
        // The last child of a group gets the side margin as bottom padding, and every other child
        // gets the divider margin. For example, with three sections, children 0 and 1 use the
        // divider margin and child 2 uses the side margin.
        int bottomSpacing = isLastChild ? context.getResources().getDimensionPixelSize(R.dimen.country_info_section_side_margin)
                : context.getResources().getDimensionPixelSize(R.dimen.country_info_section_divider_margin);
        convertView.setPadding(sideSpacing, 0, sideSpacing, bottomSpacing);

        AppTextView detailTextView = convertView.findViewById(R.id.list_item_text);
        detailTextView.setText(text);

        ConstraintLayout listItem = convertView.findViewById(R.id.list_item);
        // The tags are set on the inner list_item, which is the view that receives the click.
        // onClick reads both tags back from it.
        listItem.setTag(R.id.group_index, groupPosition);
        listItem.setTag(R.id.section_id, detailText.id);
        listItem.setOnClickListener(this);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false means the list's own child-click handling is not used. Section clicks
        // arrive only through the listener set on list_item.
        return false;
    }

    public void clear() {
        // A fresh empty list is assigned rather than clearing the caller's list, so the list
        // passed to reload earlier is left untouched.
        topics = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void reload(final List<CountryInfoViewModel.TopicData> topics) {
        // The caller's list is kept by reference, not copied.
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (onSectionClickListener != null) {
            // The group index selects the topic in the current list, so it relies on the tags
            // written by the latest getChildView.
            int groupIndex = (int) v.getTag(R.id.group_index);
            CountryInfoViewModel.TopicData topicData = topics.get(groupIndex);

            int sectionId = (int) v.getTag(R.id.section_id);
            List<Integer> sectionIds = new ArrayList<>();
            sectionIds.add(sectionId);
            // Example: if the topic's sections have ids 4, 7 and 9 and the user clicks 7, the list
            // becomes 7, 4, 9.
            for (CountryInfoViewModel.SectionData sectionData : topicData.sections) {
                // Every section whose id equals the clicked id is skipped, so repeated ids appear
                // only once, at the front.
                if (sectionData.id != sectionId) {
                    sectionIds.add(sectionData.id);
                }
            }

            onSectionClickListener.onSectionClick(topicData.name, topicData.id, sectionIds);
        }
    }

    public void setOnSectionClickListener(OnSectionClickListener onSectionClickListener) {
        this.onSectionClickListener = onSectionClickListener;
    }

    public interface OnSectionClickListener {
        void onSectionClick(String topicTitle, int topicId, List<Integer> sectionIds);
    }
}
