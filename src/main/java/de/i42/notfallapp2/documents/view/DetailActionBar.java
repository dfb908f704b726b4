/*
 * Action bar for one document's detail screen, with submit, mail, rename, delete and move buttons;
 * each click is forwarded to one DetailActionBarListener when one is set. The layout is inflated
 * into the view itself, and all three constructors run the same setup. Callers grey out single
 * actions with the disable methods, and this bar has no method to enable them again.
 */
package de.i42.notfallapp2.documents.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.view.AppTextView;

public class DetailActionBar extends ConstraintLayout {

    View rootView;

    ConstraintLayout submitView;

    ConstraintLayout mailView;
    ConstraintLayout renameView;
    ConstraintLayout deleteView;
    ConstraintLayout moveView;

    public interface DetailActionBarListener {
        void submitDocument();
        void mailDocument();
        void renameDocument();
        void deleteDocument();
        void moveDocument();
    }

    /**
     * Null until setActionBarListener is called; clicks that arrive while it is null do nothing.
     */
    private DetailActionBarListener listener;

    public DetailActionBar(Context context) {
        super(context);
        init(context);
    }

    public DetailActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetailActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor, so the children and click handlers exist however the view is
     * created.
     */
    private void init(Context context) {
        rootView = inflate(context, R.layout.detail_action_bar, this);

        submitView = rootView.findViewById(R.id.submit);
        mailView = rootView.findViewById(R.id.mail);
        renameView = rootView.findViewById(R.id.rename);
        deleteView = rootView.findViewById(R.id.delete);
        moveView = rootView.findViewById(R.id.move);

        // With the resource value "0" the submit button is GONE, but there is no spacer to hide
        // and the click handler below is still attached; a gone view cannot be tapped.
        if (context.getString(R.string.document_submit_button_visibility).equals("0")) {
            submitView.setVisibility(GONE);
        }

        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.submitDocument();
                }
            }
        });

        mailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.mailDocument();
                }
            }
        });

        renameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.renameDocument();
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
     * Disables the icon, the label and the container together, so the button both looks and acts
     * disabled; a disabled container does not call its click listener.
     */
    public void disableRenameAction() {
        ImageView renameImageView = renameView.findViewById(R.id.rename_image);
        AppTextView renameTextView = renameView.findViewById(R.id.rename_label);

        renameImageView.setEnabled(false);
        renameTextView.setEnabled(false);
        renameView.setEnabled(false);
    }

    /**
     * Changes only the enabled state, not visibility, so it also works on a submit button that is
     * hidden.
     */
    public void disableSubmitAction() {
        ImageView submitImageView = submitView.findViewById(R.id.submit_image);
        AppTextView submitTextView = submitView.findViewById(R.id.submit_label);

        submitImageView.setEnabled(false);
        submitTextView.setEnabled(false);
        submitView.setEnabled(false);
    }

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

    /**
     * Replaces any earlier listener; the bar holds one at a time.
     */
    public void setActionBarListener(DetailActionBarListener listener) {
        this.listener = listener;
    }
}
