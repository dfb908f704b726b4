/*
 * Feeds a RecyclerView with chat messages, choosing one of four row layouts from two facts about
 * each message: whether it is outgoing and whether it carries a date group label. getItemViewType
 * picks the type, and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder
 * casts the holder back by the same type and calls its bind. Every holder renders the message text
 * with its time on a smaller coloured line below, and the grouped holders also fill a date label.
 * The adapter works directly on the list the caller passed in.
 */
package de.i42.notfallapp2.chat.adapter;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.chat.model.Message;
import de.i42.notfallapp2.core.view.AppTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The list is held by reference, so changes made by the caller or by clear and addAll are what
     * getItemCount and binding see.
     */
    private List<Message> messageList;

    /**
     * Each type is one combination of outgoing and dateGroup. The same constant must be used in
     * getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    private static final int VIEW_TYPE_MESSAGE_SENT_GROUPED = 3;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED_GROUPED = 4;

    public MessageListAdapter(Context context, List<Message> messageList) {
        this.context = context;
        this.messageList = messageList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_item_sent_message, parent, false);
            return new SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_item_received_message, parent, false);
            return new ReceivedMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED_GROUPED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_item_grouped_received_message, parent, false);
            return new GroupedReceivedMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_SENT_GROUPED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_item_grouped_sent_message, parent, false);
            return new GroupedSentMessageHolder(view);
        }

        // Reached only for a type that getItemViewType does not produce.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message message = messageList.get(position);

        // The cast holds because the holder was created for this same view type in
        // onCreateViewHolder.
        if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_SENT) {
            ((SentMessageHolder) holder).bind(message);
        } else if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_RECEIVED) {
            ((ReceivedMessageHolder) holder).bind(message);
        } else if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_SENT_GROUPED) {
            ((GroupedSentMessageHolder) holder).bind(message);
        } else if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_RECEIVED_GROUPED) {
            ((GroupedReceivedMessageHolder) holder).bind(message);
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Neither clear nor addAll notifies the RecyclerView, so the caller must call a notify method
     * afterwards for the rows to update.
     */
    public void clear() {
        messageList.clear();
    }

    public boolean addAll(List<Message> messages) {
        return messageList.addAll(messages);
    }

    // Determines the appropriate ViewType according to the sender of the message.
    @Override
    public int getItemViewType(int position) {
        Message message = messageList.get(position);

        // Any non-null dateGroup selects a grouped layout, which shows that label in its date
        // view.
        if (message.outgoing) {
            // If the current user is the sender of the message
            if (message.dateGroup == null) {
                return VIEW_TYPE_MESSAGE_SENT;
            }
            else {
                return VIEW_TYPE_MESSAGE_SENT_GROUPED;
            }
        } else {
            // If some other user sent the message
            if (message.dateGroup == null) {
                return VIEW_TYPE_MESSAGE_RECEIVED;
            }
            else {
                return VIEW_TYPE_MESSAGE_RECEIVED_GROUPED;
            }
        }
    }

    private abstract class BaseMessageHolder extends RecyclerView.ViewHolder {
        AppTextView messageText;

        BaseMessageHolder(View itemView) {
            super(itemView);
            // All four layouts must contain a view with id chat_text, since every holder type runs
            // this constructor.
            messageText = (AppTextView) itemView.findViewById(R.id.chat_text);
        }

        abstract void bind(Message message);

        /**
         * The time starts right after the message and the newline, so the spans cover exactly the
         * time. For message "Hi" and time "09:05" the text is "Hi\n09:05", timeIndex is 3 and
         * endIndex is 8. Because the time is a paragraph of its own, only that line takes the
         * alignment, size and colour.
         */
        protected Spanned getFormattedText(String message, String time, Layout.Alignment alignment) {
            String text = String.format("%s\n%s", message, time);

            int endIndex = text.length();
            int timeIndex = message.length() + 1;

            SpannableStringBuilder ssb = new SpannableStringBuilder(text);

            int fontSize = context.getResources().getDimensionPixelSize(R.dimen.chat_time_font_size);
            int color = ContextCompat.getColor(context, R.color.colorChatTime);

            ssb.setSpan(new AlignmentSpan.Standard(alignment), timeIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(fontSize), timeIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(color), timeIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return ssb;
        }
    }

    private class SentMessageHolder extends BaseMessageHolder {

        SentMessageHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(Message message) {
            // The timestamp is taken as seconds, and multiplying by 1000L turns it into
            // milliseconds in long arithmetic. HH:mm prints 24-hour time in the device's default
            // time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            String timeString = simpleDateFormat.format(new Date(message.timestamp * 1000L));
            messageText.setText(getFormattedText(message.text, timeString, Layout.Alignment.ALIGN_NORMAL));
        }
    }

    private class ReceivedMessageHolder extends BaseMessageHolder {
        ReceivedMessageHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(Message message) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            String timeString = simpleDateFormat.format(new Date(message.timestamp * 1000L));
            // Received messages put the time on the opposite side from sent ones, which use
            // ALIGN_NORMAL.
            messageText.setText(getFormattedText(message.text, timeString, Layout.Alignment.ALIGN_OPPOSITE));
        }
    }

    private class GroupedSentMessageHolder extends SentMessageHolder {
        AppTextView dateTextView;

        GroupedSentMessageHolder(View itemView) {
            super(itemView);
            // Grouped layouts must also contain a view with id date for the group label.
            dateTextView = itemView.findViewById(R.id.date);
        }

        @Override
        void bind(Message message) {
            // The parent bind fills the message and time first, and this then adds the date label.
            super.bind(message);
            dateTextView.setText(message.dateGroup);
        }
    }

    private class GroupedReceivedMessageHolder extends ReceivedMessageHolder {
        AppTextView dateTextView;

        GroupedReceivedMessageHolder(View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.date);
        }

        @Override
        void bind(Message message) {
            // As in the sent variant, the received holder fills the text and time, and then the
            // date label is set.
            super.bind(message);
            dateTextView.setText(message.dateGroup);
        }
    }
}
