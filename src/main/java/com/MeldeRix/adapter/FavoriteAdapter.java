/*
 * Binds favourite PlayNodes and, unlike the base class, keeps the list it is given instead of a
 * copy.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.zhongjiaan.R;

import java.util.List;

/**
 * The favourite devices: name and device id.
 */
public class FavoriteAdapter extends NodeListAdapter<PlayNode> {
	public FavoriteAdapter(Context con, List<PlayNode> nodeList) {
		super(con, nodeList);
	}

	/** Shows the caller's list itself, not a copy (FgFavorite's positions index that list). */
	@Override
	public void setNodeList(List<PlayNode> nodeList) {
		// Changes the caller later makes to this list show after the next notifyDataSetChanged,
		// without calling this method again.
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflate(convertView, R.layout.item_favorite, parent);
		PlayNode node = nodeList.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(node.getName());
		((TextView) convertView.findViewById(R.id.tv_info)).setText(node.getDeviceId());
		return convertView;
	}
}
