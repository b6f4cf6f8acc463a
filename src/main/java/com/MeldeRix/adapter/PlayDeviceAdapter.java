package com.MeldeRix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.zhongjiaan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cameras of the live view's device list: thumbnail and name, the one playing highlighted.
 */
public class PlayDeviceAdapter extends BaseAdapter {
	/** Background of the row that is playing. */
	private static final int SELECTED_COLOR = 0xFFCCE4FF;
	private static final int NORMAL_COLOR = 0xFFFFFFFF;
	private final Context con;
	private List<PlayNode> nodeList = new ArrayList<PlayNode>();
	/** Thumbnails by list position. */
	private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	private int currentNodeId = -1;

	public PlayDeviceAdapter(Context con) {
		this.con = con;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = new ArrayList<PlayNode>(nodeList);
		synchronized (bitmaps) {
			bitmaps.clear();
		}
		notifyDataSetChanged();
	}

	/** Highlights the row whose node.dwNodeId is nodeId. */
	public void setCurrentNodeId(int nodeId) {
		currentNodeId = nodeId;
		notifyDataSetChanged();
	}

	/** Thumbnail for the row at position (called off the UI thread; the caller refreshes). */
	public void addBitmap(int position, Bitmap bitmap) {
		synchronized (bitmaps) {
			bitmaps.put(position, bitmap);
		}
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public PlayNode getItem(int position) {
		return nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.item_play_device, parent, false);
		}
		PlayNode node = nodeList.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(node.getName());
		ImageView img = (ImageView) convertView.findViewById(R.id.img_thumb);
		Bitmap bitmap;
		synchronized (bitmaps) {
			bitmap = bitmaps.get(position);
		}
		img.setImageBitmap(bitmap);
		convertView.setBackgroundColor(node.node.dwNodeId == currentNodeId ? SELECTED_COLOR : NORMAL_COLOR);
		return convertView;
	}
}
