// Stand-in for the open-source sliding menu library (not served by any registry): a FrameLayout holding
// a menu (the "behind" view) and the content; one of the two is shown, without animation.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private final FrameLayout menu, content;
	private boolean slidingEnabled = true;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		menu = new FrameLayout(context);
		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		menu.setVisibility(View.GONE);
	}

	public void setMenu(View v) {
		menu.removeAllViews();
		menu.addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContent(View v) {
		content.removeAllViews();
		content.addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		menu.setVisibility(View.VISIBLE);
		content.setVisibility(View.GONE);
	}

	public void showContent() {
		content.setVisibility(View.VISIBLE);
		menu.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	/** Whether a horizontal swipe (a third of the width) opens or closes the menu. */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (slidingEnabled) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				float dx = ev.getX() - downX;
				// Here a swipe anywhere of over a third of the width switches views on release,
				// whereas the library drags the menu with the finger and by default starts an
				// opening drag only near the edge.
				if (dx > getWidth() / 3f)
					showMenu();
				else if (dx < -getWidth() / 3f)
					showContent();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
