/*
 * A bottom bar that collects its TabBarItem children after inflation and listens to their clicks.
 * It keeps at most one item selected and reports the clicked index to a single listener. It also
 * registers itself with LocationHelper as the GPS state listener and forwards each change to every
 * GPSTabBarItem child. selectedTabBarItem remembers the marked item so it can be cleared before
 * another one is marked.
 */
package de.i42.notfallapp2.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.location.utils.LocationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The TabBar is a little button bar with icon and text shown at the bottom of an activity.
 *
 */
public class TabBar extends LinearLayout implements TabBarItem.OnClickListener, LocationHelper.OnGPSStateChangeListener {

    public interface OnSelectedItemChangeListener {
        void onSelectedItemChange(int selectedIndex);
    }

    /**
     * Filled in child order, so an index counts only TabBarItem children and not other children of
     * the bar.
     */
    List<TabBarItem> items;
    TabBarItem selectedTabBarItem;
    OnSelectedItemChangeListener onSelectedItemChangeListener;

    public TabBar(Context context) {
        super(context);
        init(context);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TabBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.tab_bar, this);
        items = new ArrayList<>();
        LocationHelper.setGpsStateChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TabBarItem tabBarItem;
        // This runs after the children from the tab_bar layout inflated in init are attached, and
        // also after the children declared with this bar in XML.
        for (int i = 0; i < getChildCount(); i++) {
            if(getChildAt(i) instanceof TabBarItem) {
                tabBarItem = (TabBarItem) getChildAt(i);
                items.add(tabBarItem);
                tabBarItem.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(TabBarItem tabBarItem) {
        // A click from an item that is not in the list gives -1. The selection then stays
        // unchanged, but the listener is still called, with -1.
        int index = items.indexOf(tabBarItem);
        if(index != -1) {
            setSelectedIndex(index);
        }

        if(onSelectedItemChangeListener != null) {
            onSelectedItemChangeListener.onSelectedItemChange(index);
        }
    }

    public void setOnSelectedItemChangeListener(OnSelectedItemChangeListener onSelectedItemChangeListener) {
        this.onSelectedItemChangeListener = onSelectedItemChangeListener;
    }

    @Override
    public void onGPSStateChange(boolean gpsOn) {
        // Scans the live children rather than items, so every GPSTabBarItem child is updated.
        for (int i = 0; i < getChildCount(); i++) {
            if(getChildAt(i) instanceof GPSTabBarItem) {
                GPSTabBarItem gpsTabBarItem = (GPSTabBarItem) getChildAt(i);
                gpsTabBarItem.setGpsOn(gpsOn);
            }
        }
    }

    /**
     * Method to remove selction in tabbar
     */
    public void removeSelection() {
        // Only the visual state is cleared. selectedTabBarItem keeps its reference, so a later
        // setSelectedIndex deselects it again with no visible effect.
        if(selectedTabBarItem != null) {
            selectedTabBarItem.setSelected(false);
        }
    }

    public void setSelectedIndex(int index) {
        // An index outside 0 to size-1 makes items.get throw IndexOutOfBoundsException before the
        // null check runs.
        TabBarItem tabBarItem = items.get(index);
        if(tabBarItem != null) {
            if(selectedTabBarItem != null) {
                selectedTabBarItem.setSelected(false);
            }
            // For example, with item 0 selected, setSelectedIndex(2) clears item 0, marks item 2
            // and remembers it. Calling it again with 2 changes nothing visible, because
            // setSelected ignores unchanged values.
            tabBarItem.setSelected(true);
            selectedTabBarItem = tabBarItem;
        }
    }

    /**
     * Returns the live list, so changes made by a caller affect both click lookup and selection.
     */
    public List<TabBarItem> getItems() {
        return items;
    }
}
