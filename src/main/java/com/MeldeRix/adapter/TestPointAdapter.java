/*
 * Binds demo devices by name, with thumbnails stored by list position. addBitmap only stores a
 * thumbnail, so the caller refreshes the list to show it, and setNodeList clears thumbnails that
 * belonged to the old positions.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MeldeRix.zhongjiaan.R;
import com.Player.Source.TDemoDevInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Demo devices: name and the thumbnail loaded from each one's picture link.
 */
public class TestPointAdapter extends NodeListAdapter<TDemoDevInfo> {
	/** Thumbnails by list position. */
	private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	public TestPointAdapter(Context con) {
		super(con);
	}

	/** Also drops the thumbnails, which belonged to the old list's positions. */
	@Override
	public void setNodeList(List<TDemoDevInfo> nodeList) {
		bitmaps.clear();
		super.setNodeList(nodeList);
	}

	public void addBitmap(int index, Bitmap bitmap) {
		// A second put for the same index replaces the earlier thumbnail.
		bitmaps.put(index, bitmap);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position with no entry gives null, which clears any image left on a reused row.
		convertView = inflate(convertView, R.layout.item_test_point, parent);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(nodeList.get(position).sDevName);
		((ImageView) convertView.findViewById(R.id.img_thumb)).setImageBitmap(bitmaps.get(position));
		return convertView;
	}
}
