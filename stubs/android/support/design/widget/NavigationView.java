// Stand-in for the Android design library's android.support.design.widget.NavigationView: a vertical list of the
// visible items of the menu named by the layout's app:menu, below the header layout named by app:headerLayout
// (both attrs declared by the app's res/values). The list is rebuilt each time the view is shown.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

public class NavigationView extends LinearLayout {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private final LinearLayout items;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        int menuRes = 0;
        int headerRes = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("menu".equals(attrs.getAttributeName(i))) {
                menuRes = attrs.getAttributeResourceValue(i, 0);
            } else if ("headerLayout".equals(attrs.getAttributeName(i))) {
                headerRes = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (headerRes != 0) {
            LayoutInflater.from(context).inflate(headerRes, this, true);
        }
        menu = new PopupMenu(context, this).getMenu();
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        ScrollView scroll = new ScrollView(context);
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        scroll.addView(items);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        showItems();
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Icons are shown as they are; a null list (the only one callers give) means no tint. */
    public void setItemIconTintList(ColorStateList tint) {
    }

    public Menu getMenu() {
        return menu;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (items != null && visibility == VISIBLE) {
            showItems();
        }
    }

    private void showItems() {
        items.removeAllViews();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(pad);
            row.setPadding(pad, pad, pad, pad);
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(v -> {
                if (listener != null) {
                    // The listener's return value is ignored and the item is never marked checked,
                    // whereas the design library's NavigationView checks a checkable item when the
                    // listener returns true.
                    listener.onNavigationItemSelected(item);
                }
            });
            items.addView(row);
        }
    }
}
