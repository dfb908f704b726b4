/*
 * Feeds an expandable list in which each ConsultantSection is a group with a coloured header and
 * each of its ConsultantItems is a child row with title, subtitle, an action button and an info
 * button. getChildView binds every row the same way, then tailors two items by id: id 1, the video
 * chat appointment, whose visibility, button state and click target depend on Config and
 * DefaultConsultingViewConfiguration, and id 3, the chat, which can be hidden. Both buttons carry
 * the item id as their tag and route clicks through this adapter's onClick to the listeners
 * registered with the setters, so callers receive item ids rather than list positions.
 */
package de.i42.notfallapp2.consulting.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.consulting.entity.ConsultantItem;
import de.i42.notfallapp2.consulting.entity.ConsultantSection;
import de.i42.notfallapp2.consulting.view.ConsultingWebViewFragment;
import de.i42.notfallapp2.consulting.view.DefaultConsultingViewConfiguration;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.core.view.IconButton;
import de.i42.notfallapp2.videochat.model.AppointmentState;
import de.i42.notfallapp2.videochat.model.VideoChatInfoStatus;

import java.util.List;

public class ConsultantListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Receives the id of the item whose action button was tapped, taken from the button's tag.
     */
    public interface OnActionClickListener {
        void OnItemActionClick(int id);
    }

    public interface OnInfoClickListener {
        void OnItemInfoClick(int id);
    }

    private Context context;
    private OnActionClickListener actionListener;
    private OnInfoClickListener infoListener;
    private List<ConsultantSection> sections;
    private DefaultConsultingViewConfiguration defaultConsultingViewConfiguration;

    /**
     * The sections list is stored as given, not copied, and all group and child lookups index into
     * it directly.
     */
    public ConsultantListAdapter(Context context, List<ConsultantSection> sections) {
        this.context = context;
        this.sections = sections;
        this.defaultConsultingViewConfiguration = DefaultConsultingViewConfiguration.getInstance(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.sections.get(groupPosition).getItems().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group, so the same id repeats across groups;
        // hasStableIds reports false accordingly.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ConsultantItem item = (ConsultantItem) getChild(groupPosition, childPosition);

        // A fresh row is inflated when no recycled view is passed in, or when the recycled row's
        // action button was left disabled. A recycled row arrives
        // with whatever visibility, enabled state and listeners an earlier item left on it.
        if (convertView == null || !convertView.findViewById(R.id.action_button).isEnabled()) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_consultant_list_item, null);
        }

        AppTextView title = (AppTextView) convertView.findViewById(R.id.title);
        AppTextView subtitle = (AppTextView) convertView.findViewById(R.id.subtitle);
        IconButton actionButton = (IconButton) convertView.findViewById(R.id.action_button);
        AppButton infoButton = (AppButton) convertView.findViewById(R.id.info_button);
        ConstraintLayout layout = (ConstraintLayout) convertView.findViewById(R.id.constraint_layout);

        title.setText(item.getTitle());
        subtitle.setText((item.getSubtitle()));
        // Visibility is reset to VISIBLE on every bind because the id 1 and id 3 branches below
        // may set GONE, and a recycled row would otherwise keep that for an unrelated item.
        layout.setVisibility(View.VISIBLE);
        subtitle.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.VISIBLE);

        infoButton.setOnClickListener(this);
        // The tag holds the item id boxed as an Integer; onClick unboxes it to decide which id to
        // report.
        infoButton.setTag(item.getId());

        actionButton.setText(item.getButtonTitle());
        actionButton.setTag(item.getId());
        // This default listener can be replaced below for item 1 by one that opens the web view
        // popup.
        actionButton.setOnClickListener(this);

        Drawable drawable = item.getButtonDrawable();
        if (drawable != null) {
            actionButton.setIconSrc(drawable, (int) item.getButtonDrawablePadding());
        }

        Config config = DefaultConfig.getInstance(context);

        // item 1: video chat appointment
        if (item.getId() == 1) {
            // Both URLs must be exactly empty strings for the row to be hidden; a whitespace-only
            // URL still counts as configured here, unlike the trimmed check below.
            if (config.getVideoChatApiUrlV2().equals("") && config.getVideoChatApiUrl().equals("")) {
                    layout.setVisibility(View.GONE);
            }
            else {

                String videoChatAPIVersion2URL = config.getVideoChatApiUrlV2().trim();
                String videoChatAPIVersion2Client = config.getVideoChatClient().trim();

                // The string-based V2 status is used only when both the V2 URL and the client are
                // non-blank after trimming; for example a V2 URL with a client of only spaces
                // falls back to the integer appointment state.
                if (videoChatAPIVersion2URL.trim().length() == 0 || videoChatAPIVersion2Client.trim().length() == 0) {
                    // Check whether the current appointment state is pending or confirmed
                    int appointmentState = config.getVideoAppointmentState();

                    // A pending or confirmed appointment disables and greys the button and swaps
                    // its title; the disabled state also makes the recycle check above inflate a
                    // new row instead of reusing this one. Any other state leaves the button as
                    // bound above.
                    if(appointmentState == AppointmentState.STATE_PENDING.getStateValue() || appointmentState == AppointmentState.STATE_CONFIRMED.getStateValue()) {
                        // Disable the button
                        actionButton.setEnabled(false);
                        actionButton.setBackground(context.getResources().getDrawable(R.drawable.button_border_dark_gray) );
                        actionButton.setTextColor(context.getResources().getColor(R.color.colorGray) );
                        String buttonTitle = "";

                        if (appointmentState == AppointmentState.STATE_PENDING.getStateValue()) {
                            buttonTitle = context.getResources().getString(R.string.consultant_video_chat_button_title_pending);
                        } else if (appointmentState == AppointmentState.STATE_CONFIRMED.getStateValue()) {
                            buttonTitle = context.getResources().getString(R.string.consultant_video_chat_button_title_confirmed);
                        }

                        actionButton.setText(buttonTitle); // override the button title
                    }
                }
                else{
                    // Check whether the current appointment state is pending or confirmed
                    String appointmentState = config.getVideoAppointmentStateString();

                    // State strings are matched ignoring case, so an upper-case and a lower-case
                    // form of the same status both disable the button.
                    if(appointmentState.equalsIgnoreCase(VideoChatInfoStatus.STATE_CONFIRMED.getStateValue()) || appointmentState.equalsIgnoreCase(VideoChatInfoStatus.STATE_PENDING.getStateValue())) {
                        // Disable the button
                        actionButton.setEnabled(false);
                        actionButton.setBackground(context.getResources().getDrawable(R.drawable.button_border_dark_gray) );
                        actionButton.setTextColor(context.getResources().getColor(R.color.colorGray) );
                        String buttonTitle = "";

                        if (appointmentState.equalsIgnoreCase(VideoChatInfoStatus.STATE_PENDING.getStateValue())) {
                            buttonTitle = context.getResources().getString(R.string.consultant_video_chat_button_title_pending);
                        } else if (appointmentState.equalsIgnoreCase(VideoChatInfoStatus.STATE_CONFIRMED.getStateValue())) {
                            buttonTitle = context.getResources().getString(R.string.consultant_video_chat_button_title_confirmed);
                        }

                        actionButton.setText(buttonTitle); // override the button title
                   }

                }
                // The item's own title and subtitle are passed to the configuration, which
                // supplies the text actually shown for this row.
                title.setText(defaultConsultingViewConfiguration.getTitle(item.getTitle()));
                subtitle.setText(defaultConsultingViewConfiguration.getSubtitle(item.getSubtitle()));

                if (!defaultConsultingViewConfiguration.hasAppointmentInfoButton()) {
                    infoButton.setVisibility(View.GONE);
                }
                if (!defaultConsultingViewConfiguration.hasAppointmentSubtitle()) {
                    subtitle.setVisibility(View.GONE);
                }

                // Without API appointment arrangement the action button opens PopupActivity
                // hosting ConsultingWebViewFragment, named by class in the extra, and the
                // registered action listener is no longer called for this row.
                if (!defaultConsultingViewConfiguration.hasAPIAppointmentArrangement()) {
                    actionButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PopupActivity.class);
                            intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", ConsultingWebViewFragment.class.getName());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }
        // item 3: chat
        else if(item.getId() == 3) {
            // The two hide conditions are independent: lacking chat in the configuration or an
            // empty chat user URL each hides the row on its own.
            if (!defaultConsultingViewConfiguration.hasChat()) {
                layout.setVisibility(View.GONE);
            }

            if(config.getUrlChatUserGet().equals("")){
                layout.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.sections.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.sections.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.sections.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ConsultantSection section = (ConsultantSection) getGroup(groupPosition);

        // Header views are reused when passed in; background, margins and title are applied on
        // every bind, so a recycled header shows the current section.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.section_view, null);
        }

        convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // apply custom margin
        View dummyView = convertView.findViewById(R.id.dummy_view_for_margins);
        // The margin goes onto the dummy view's layout params; when none are attached yet, its
        // margins are left as they are.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dummyView.getLayoutParams();
        if (layoutParams != null) {
            // getDimension returns pixels as a float; the cast drops the fraction.
            int margin = (int) this.context.getResources().getDimension(R.dimen.default_side_margin);
            layoutParams.setMarginStart(margin);
            layoutParams.setMarginEnd(margin);
        }

        TextView title = (TextView) convertView.findViewById(R.id.section_view_title);
        title.setText(section.getTitle());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Relies on the Integer item id placed as the tag in getChildView.
        int id = (int) view.getTag();

        // IconButton is tested first, so the action button goes to actionListener and any other
        // Button instance goes to infoListener; a listener left null means the tap is ignored.
        if (view instanceof IconButton) {
            if (this.actionListener != null) {
                this.actionListener.OnItemActionClick(id);
            }
        } else if (view instanceof Button) {
            if (this.infoListener != null) {
                this.infoListener.OnItemInfoClick(id);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null silences action clicks.
     */
    public void setActionListener(OnActionClickListener listener) {
        this.actionListener = listener;
    }

    /**
     * Replaces any earlier listener; passing null silences info clicks.
     */
    public void setInfoListener(OnInfoClickListener listener) {
        this.infoListener = listener;
    }
}
