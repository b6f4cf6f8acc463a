/*
 * Binds live-view PlayNodes with thumbnails kept by position in a map that is locked on every
 * access, because addBitmap runs off the UI thread while getView reads on it. setCurrentNodeId
 * marks the playing node by its dwNodeId and redraws. setNodeList drops the thumbnails along with
 * the old list.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.zhongjiaan.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cameras of the live view's device list: thumbnail and name, the one playing highlighted.
 */
public class PlayDeviceAdapter extends NodeListAdapter<PlayNode> {
	/** Background of the row that is playing. */
	private static final int SELECTED_COLOR = 0xFFCCE4FF;
	private static final int NORMAL_COLOR = 0xFFFFFFFF;
	/** Thumbnails by list position. */
	private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	/**
	 * -1 until setCurrentNodeId is called; a row is highlighted only when its dwNodeId equals this
	 * value.
	 */
	private int currentNodeId = -1;

	public PlayDeviceAdapter(Context con) {
		super(con);
	}

	/** Also drops the thumbnails, which belonged to the old list's positions. */
	@Override
	public void setNodeList(List<PlayNode> nodeList) {
		synchronized (bitmaps) {
			bitmaps.clear();
		}
		// Cleared before the new list is shown, so no row draws the thumbnail of the node that
		// used to sit at its position.
		super.setNodeList(nodeList);
	}

	/** Highlights the row whose node.dwNodeId is nodeId. */
	public void setCurrentNodeId(int nodeId) {
		currentNodeId = nodeId;
		notifyDataSetChanged();
	}

	/** Thumbnail for the row at position (called off the UI thread; the caller refreshes). */
	public void addBitmap(int position, Bitmap bitmap) {
		synchronized (bitmaps) {
			// No redraw here, since notifyDataSetChanged must run on the UI thread.
			bitmaps.put(position, bitmap);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflate(convertView, R.layout.item_play_device, parent);
		PlayNode node = nodeList.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(node.getName());
		ImageView img = (ImageView) convertView.findViewById(R.id.img_thumb);
		Bitmap bitmap;
		synchronized (bitmaps) {
			bitmap = bitmaps.get(position);
		}
		// A position with no thumbnail yet gives null, which clears the image left on a reused
		// row.
		img.setImageBitmap(bitmap);
		// Set on every bind, so a reused row never keeps another row's highlight.
		convertView.setBackgroundColor(node.node.dwNodeId == currentNodeId ? SELECTED_COLOR : NORMAL_COLOR);
		return convertView;
	}
}
