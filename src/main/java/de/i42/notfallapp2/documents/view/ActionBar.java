/*
 * Bottom bar for a document list with submit, mail, delete and move buttons; each click is
 * forwarded to one ActionBarListener when one is set. The layout is inflated into the view itself,
 * and a string resource decides at construction whether submit is shown. Callers grey out actions
 * through the disable methods, and only submit can be turned back on.
 */
package de.i42.notfallapp2.documents.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.view.AppTextView;

public class ActionBar extends ConstraintLayout {

    View rootView;

    /**
     * Set to GONE together with submit, so it takes no space when submit is hidden.
     */
    View submitSpacerView;

    ConstraintLayout submitView;

    ConstraintLayout mailView;
    ConstraintLayout deleteView;
    ConstraintLayout moveView;

    /**
     * Each method corresponds to one button of the bar.
     */
    public interface ActionBarListener {
        void submitDocument();
        void mailDocument();
        void deleteDocument();
        void moveDocument();
    }

    /**
     * Clicks that arrive before setActionBarListener is called, or after null is passed to it, are
     * ignored.
     */
    private ActionBarListener listener;

    public ActionBar(Context context) {
        super(context);
        init(context);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so the children and click handlers exist whether the view is
     * built from code or from XML.
     */
    private void init(Context context) {
        rootView = inflate(context, R.layout.action_bar, this);

        submitSpacerView = rootView.findViewById(R.id.submit_spacer_view);

        submitView = rootView.findViewById(R.id.submit);
        mailView = rootView.findViewById(R.id.mail);
        deleteView = rootView.findViewById(R.id.delete);
        moveView = rootView.findViewById(R.id.move);

        // The resource value "0" hides submit and its spacer and leaves submit without a click
        // handler; any other value, such as "1", keeps submit visible and wired.
        if (context.getString(R.string.document_submit_button_visibility).equals("0")) {
            submitView.setVisibility(GONE);
            submitSpacerView.setVisibility(GONE);
        } else {
            submitView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.submitDocument();
                    }
                }
            });
        }

        mailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.mailDocument();
                }
            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.deleteDocument();
                }
            }
        });

        moveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.moveDocument();
                }
            }
        });
    }

    /**
     * Disables the icon, the label and the container together: the children take on their disabled
     * look, and the disabled container no longer calls its click listener.
     */
    public void disableDeleteAction() {
        ImageView deleteImageView = deleteView.findViewById(R.id.delete_image);
        AppTextView deleteTextView = deleteView.findViewById(R.id.delete_label);

        deleteImageView.setEnabled(false);
        deleteTextView.setEnabled(false);
        deleteView.setEnabled(false);
    }

    public void disableMoveAction() {
        ImageView moveImageView = moveView.findViewById(R.id.move_image);
        AppTextView moveTextView = moveView.findViewById(R.id.move_label);

        moveImageView.setEnabled(false);
        moveTextView.setEnabled(false);
        moveView.setEnabled(false);
    }

    public void disableSubmitAction() {
        ImageView submitImageView = submitView.findViewById(R.id.submit_image);
        AppTextView submitTextView = submitView.findViewById(R.id.submit_label);

        submitImageView.setEnabled(false);
        submitTextView.setEnabled(false);
        submitView.setEnabled(false);
    }

    /**
     * Reverses disableSubmitAction by enabling the same three views.
     */
    public void enableSubmitAction() {
        ImageView submitImageView = submitView.findViewById(R.id.submit_image);
        AppTextView submitTextView = submitView.findViewById(R.id.submit_label);

        submitImageView.setEnabled(true);
        submitTextView.setEnabled(true);
        submitView.setEnabled(true);
    }

    /**
     * Replaces any earlier listener; the bar holds one at a time.
     */
    public void setActionBarListener(ActionBarListener listener) {
        this.listener = listener;
    }
}
