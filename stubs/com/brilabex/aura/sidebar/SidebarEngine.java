// Stand-in for the native sidebar part of the navigation engine: keeps the widgets, logos and visibility it is
// given. Its licence check always refuses.
package com.brilabex.aura.sidebar;

import com.brilabex.sidebar.widgets.Widget;

import java.util.ArrayList;
import java.util.List;

class SidebarEngine {
	static final List<Widget> widgets = new ArrayList<>();
	static final List<String> logos = new ArrayList<>();
	static boolean visible;

	static int init() { return 0; }
	static void deinit() { widgets.clear(); }
	static void show(boolean show) { visible = show; }
	static boolean checkLicenseKey(String key) { return false; }

	static int setWidget(int index, Widget widget) {
		widgets.add(Math.min(Math.max(index, 0), widgets.size()), widget);
		return 0;
	}

	static int updateWidget(Widget widget) {
		for (int i = 0; i < widgets.size(); i++) {
			if (widgets.get(i).getTag().equals(widget.getTag())) {
				widgets.set(i, widget);
				return 0;
			}
		}
		return -1;
	}

	static Widget[] getWidgets() { return widgets.toArray(new Widget[0]); }
	static void addLogo(String path, int x, int y, int w, int h) { logos.add(path); }
	static void removeLogos() { logos.clear(); }
}
