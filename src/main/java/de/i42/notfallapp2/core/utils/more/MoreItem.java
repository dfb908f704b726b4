/*
 * Holds an icon resource id, a title resource id and an optional click callback for one entry,
 * with no view code involved. A view calls onClick, which passes the item itself to the callback.
 */
package de.i42.notfallapp2.core.utils.more;

/**
 * Class to model more item independet of ui
 *
 */
public class MoreItem {

    public interface OnClickListener {
        void onMoreItemClick(MoreItem moreItem);
    }

    private int imageResourceId;
    private int titleResourceId;
    private OnClickListener onClickListener;

    public MoreItem(int imageResourceId, int titleResourceId, OnClickListener onClickListener) {
        this.imageResourceId = imageResourceId;
        this.titleResourceId = titleResourceId;
        this.onClickListener = onClickListener;
    }

    /**
     * Does nothing when the item was built with a null listener.
     */
    public void onClick() {
        if (onClickListener != null) {
            onClickListener.onMoreItemClick(this);
        }
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public int getTitleResourceId() {
        return titleResourceId;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
