package com.MeldeRix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.zhongjiaan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras to search recordings on. A tap on a row makes it the one chosen device.
 */
public class RemoteDevAdapter extends BaseAdapter {
	private final Context con;
	public List<PlayNode> nodeList = new ArrayList<PlayNode>();
	/** Device id of the chosen row; "" until a row is tapped. */
	private String selectedId = "";

	public RemoteDevAdapter(Context con) {
		this.con = con;
	}

	/** Shows a copy of the list, so clearing nodeList leaves the caller's list alone. */
	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = new ArrayList<PlayNode>(nodeList);
		notifyDataSetChanged();
	}

	public String getSelectedID() {
		return selectedId;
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
			convertView = LayoutInflater.from(con).inflate(R.layout.item_remote_dev, parent, false);
		}
		final PlayNode node = nodeList.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(node.getName());
		((RadioButton) convertView.findViewById(R.id.rb_select)).setChecked(
				selectedId.equals(node.getDeviceId()));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedId = node.getDeviceId();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
