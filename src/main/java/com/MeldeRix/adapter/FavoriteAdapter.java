package com.MeldeRix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.zhongjiaan.R;

import java.util.List;

/**
 * The favourite devices: name and device id.
 */
public class FavoriteAdapter extends BaseAdapter {
	private final Context con;
	private List<PlayNode> nodeList;

	public FavoriteAdapter(Context con, List<PlayNode> nodeList) {
		this.con = con;
		this.nodeList = nodeList;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(con).inflate(R.layout.item_favorite, parent, false);
		}
		PlayNode node = nodeList.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(node.getName());
		((TextView) convertView.findViewById(R.id.tv_info)).setText(node.getDeviceId());
		return convertView;
	}
}
