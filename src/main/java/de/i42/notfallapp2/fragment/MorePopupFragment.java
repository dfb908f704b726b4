package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cpiz.android.bubbleview.BubbleLinearLayout;
import com.cpiz.android.bubbleview.BubbleStyle;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.more.MoreItem;
import de.i42.notfallapp2.core.view.AppTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that shows the given items as rows in a speech-bubble layout. The arrow points down
 * toward the bottom-end corner, and the dialog sits above the tab bar.
 */
public class MorePopupFragment extends DialogFragment {

    private List<MoreItem> items;


    /**
     * This method is called to create a new instance of this Fragment with the given items.
     *
     * @param items The items to display.
     * @return The created instance of the fragment.
     */
    public static MorePopupFragment newInstance(List<MoreItem> items) {
        // items is held in a field, not in the arguments bundle; onCreate closes a popup that the
        // system recreated without them.
        MorePopupFragment volume = new MorePopupFragment();
        volume.items = items;
        return volume;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The items and their listeners are not kept when the system recreates the popup, so a
        // recreated popup closes.
        if (items == null) {
            items = new ArrayList<>();
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Context
        Context context = getContext();

        // Relative layout view
        final RelativeLayout relativeLayout = new RelativeLayout(getContext());

        // Layout params for the anchor
        final View anchorView = createAnchorView(context);
        // The bubble's arrow is aimed at this anchor, so moving or resizing the anchor changes
        // where the arrow points.
        relativeLayout.addView(anchorView);

        // Add up the arrow layout
        final BubbleLinearLayout arrowLinearLayout = createBubbleLayout(anchorView, context);
        relativeLayout.addView(arrowLinearLayout);

        // Add items
        for (MoreItem item : items) {
            LinearLayout itemLayout = createItem(item, context);
            arrowLinearLayout.addView(itemLayout);
        }

        return relativeLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window sizing runs here rather than in onCreateView because it needs the dialog's
        // window. It is reapplied on every resume.
        setupView();
    }

    /**
     * Setups the basic layout outside the bubble view.
     */
    private void setupView() {

        // Get the window from the dialog
        Window window = getDialog().getWindow();

        // Resources
        Resources resources = getContext().getResources();

        // Remove background
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Disable dim
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Calculate the item height
        int itemHeight = (int) resources.getDimension(R.dimen.more_popup_bubble_view_item_height);

        // Calculate the top padding
        int topPadding = (int) resources.getDimension(R.dimen.more_popup_bubble_view_padding_top);

        // Calculate the arrow view height
        int arrowHeight = (int) resources.getDimension(R.dimen.more_popup_bubble_view_arrow_height);

        // Calculate the total window width
        int windowWidth = (int) resources.getDimension(R.dimen.more_popup_width);

        // Calculate the total window height taking the arrow view height into account
        int windowHeight = (items.size() * itemHeight) + topPadding + arrowHeight + itemHeight;

        // Calculate the margin
        int margin = (int) getResources().getDimension(R.dimen.default_side_margin);

        // Calculate the vertical position of the popup
        int dialogY = (int) getResources().getDimension(R.dimen.tabbar_height) - (int) getResources().getDimension(R.dimen.more_popup_y_offset_fix);

        // Apply the layout params to the window
        final WindowManager.LayoutParams params = window.getAttributes();
        // Height is the rows plus padding plus arrow, plus one extra itemHeight. For example, 3
        // items with itemHeight 48, topPadding 8 and arrow 10 give 3*48+8+10+48 = 210. With
        // BOTTOM|END gravity, x and y count inward from the end and bottom edges. So y =
        // tabbar_height minus the offset fix (e.g. 56 - 4 = 52) lifts the popup above the tab bar.
        params.width = windowWidth;
        params.height = windowHeight;
        params.x = margin;
        params.y = dialogY;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM | Gravity.END);
    }

    /**
     * Creates the "anchor" view.
     */
    private View createAnchorView(Context context) {
        // A view with no content pinned to the bottom-end corner; it draws nothing and only gives
        // the arrow a target.
        final View anchorView = new View(context);
        final int anchorWidth = (int) getResources().getDimension(R.dimen.more_popup_anchor_view_width);
        final int anchorHeight = (int) getResources().getDimension(R.dimen.more_popup_anchor_view_height);
        RelativeLayout.LayoutParams anchorViewLayoutParams = new RelativeLayout.LayoutParams(anchorWidth, anchorHeight);
        anchorViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        anchorViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        anchorView.setLayoutParams(anchorViewLayoutParams);
        return anchorView;
    }

    /**
     * Creates the bubble layout containing all available items.
     */
    private BubbleLinearLayout createBubbleLayout(View anchorView, Context context) {

        // Resources
        final Resources resources = getResources();

        // Create the layout
        final BubbleLinearLayout bubbleLayout = new BubbleLinearLayout(context);

        // Layout params for the bubble view layout
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

        // Apply the layout params
        bubbleLayout.setLayoutParams(layoutParams);

        // Make it vertical
        bubbleLayout.setOrientation(LinearLayout.VERTICAL);

        // Add padding to the top for the arrow view
        bubbleLayout.setPadding(0, (int) resources.getDimension(R.dimen.more_popup_bubble_view_padding_top), 0, 0);

        // Make the arrow view point to the bottom (Actual bottom in regard to the location of the bottom bar)
        bubbleLayout.setArrowDirection(BubbleStyle.ArrowDirection.Down);

        // Set the arrow height
        bubbleLayout.setArrowHeight(resources.getDimension(R.dimen.more_popup_bubble_view_arrow_height));

        // Set the arrow width
        bubbleLayout.setArrowWidth(resources.getDimension(R.dimen.more_popup_bubble_view_arrow_width));

        // Set the weight sum so the items split the height equally
        bubbleLayout.setWeightSum(items.size());

        // Point the arrow to the anchor view
        bubbleLayout.setArrowTo(anchorView);

        // Make the corners round
        bubbleLayout.setCornerRadius(resources.getDimension(R.dimen.more_popup_bubble_view_corner_radius));

        // The top padding and arrow height here are the same dimensions setupView adds into the
        // window height, so change them together. weightSum equals items.size() and each row has
        // weight 1, so the rows share any leftover height equally.
        return bubbleLayout;
    }

    /**
     * Creates the item view showing the image and title of the given item.
     */
    private LinearLayout createItem(final MoreItem item, Context context) {

        // Resources
        final Resources resources = getResources();

        // Create the general item layout
        final LinearLayout itemLayout = new LinearLayout(context);

        // Calculate the item height
        final int itemHeight = (int) resources.getDimension(R.dimen.more_popup_bubble_view_item_height);

        // The layout params for the item layout
        final LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight, 1.0f); // Weight 1 to make the equal split possible

        // Add margins
        final int margin = (int) resources.getDimension(R.dimen.more_popup_bubble_view_item_margin);
        // Rows get side margins only. Their height comes from itemHeight plus their equal weight
        // share.
        itemLayoutParams.setMargins(margin, 0, margin, 0);

        // Set the layout params
        itemLayout.setLayoutParams(itemLayoutParams);

        // Horizontal alignment for the image and title in the next step
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Make it clickable
        itemLayout.setClickable(true);

        // Handle the click
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's action runs before the dialog is dismissed.
                item.onClick();
                dismiss();
            }
        });

        // Create the image
        final ImageView image = new ImageView(context);

        // Get the image size from the resources
        final int imageSize = (int) resources.getDimension(R.dimen.more_popup_bubble_view_item_image_size);

        // Set the layout params (Size and margin)
        final LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        // The end margin separates the icon from the title. In this horizontal row, CENTER gravity
        // centers the child vertically.
        imageLayoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.more_popup_bubble_view_item_image_margin_end), 0);

        // Set the gravity to center
        imageLayoutParams.gravity = Gravity.CENTER;

        // Apply the layout params
        image.setLayoutParams(imageLayoutParams);

        // Set the image resource
        image.setImageResource(item.getImageResourceId());

        // Create the title
        final AppTextView title = new AppTextView(context);

        // Set the layout params
        final LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Set the gravity to center
        titleLayoutParams.gravity = Gravity.CENTER;

        // Apply the layout params
        title.setLayoutParams(titleLayoutParams);

        // Make the text white
        title.setTextColor(Color.WHITE);

        // Set the text
        title.setText(resources.getString(item.getTitleResourceId()));

        // Add image and title to the item
        itemLayout.addView(image);
        // The order of the addView calls sets the row order: icon first, then title.
        itemLayout.addView(title);

        return itemLayout;
    }

}
