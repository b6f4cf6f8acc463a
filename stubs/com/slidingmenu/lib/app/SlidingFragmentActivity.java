// Stand-in for the open-source sliding menu library's activity base (not served by any registry):
// a support-v4 FragmentActivity whose window holds a SlidingMenu with the content and the menu.
package com.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu sm;

	public SlidingMenu getSlidingMenu() {
		if (sm == null) {
			sm = new SlidingMenu(this);
			super.setContentView(sm);
		}
		return sm;
	}

	@Override
	public void setContentView(int layoutId) {
		setContentView(getLayoutInflater().inflate(layoutId, null));
	}

	@Override
	public void setContentView(View v) {
		getSlidingMenu().setContent(v);
	}

	/**
	 * This stub drops the layout params, unlike the sliding menu library, which passes them on
	 * with the content view.
	 */
	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		getSlidingMenu().setContent(v);
	}

	public void setBehindContentView(int layoutId) {
		setBehindContentView(getLayoutInflater().inflate(layoutId, null));
	}

	public void setBehindContentView(View v) {
		getSlidingMenu().setMenu(v);
	}
}
