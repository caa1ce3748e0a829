package com.brilabex.sidebar.widgets;

import android.os.Bundle;

/**
 * Listener interface for receiving callback for Sidebar actions
 */
public interface OnSidebarActionListener {

    /**
     * Called when some Sidebar action occurs.
     *
     * @param widget which widget generated action
     * @param action which action was performed
     * @param data additional data associated with action
     */
    void onSidebarAction(Widget widget, int action, Bundle data);
}
