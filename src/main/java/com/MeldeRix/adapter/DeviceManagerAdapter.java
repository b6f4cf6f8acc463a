/*
 * Binds PlayNode rows and is the click listener of every camera row's check box, which finds its
 * node through the view tag. A toggle updates the node's isFavorite and writes the FgFavorite
 * preferences file. That file is keyed by device id, with the node name as the value.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.fragment.FgFavorite;
import com.MeldeRix.zhongjiaan.R;

/**
 * Rows of one level of the device tree: the node's name and its kind (directory, DVR, or the
 * camera's device id). Camera rows carry the favourite mark.
 */
public class DeviceManagerAdapter extends NodeListAdapter<PlayNode> implements View.OnClickListener {
	public DeviceManagerAdapter(Context con) {
		super(con);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflate(convertView, R.layout.item_device_manager, parent);
		PlayNode node = nodeList.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(node.getName());
		TextView tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
		CheckBox fav = (CheckBox) convertView.findViewById(R.id.fav);
		if (node.IsDirectory()) {
			tvInfo.setText(R.string.node_directory);
			// Hidden on directory and DVR rows, which therefore never reach onClick.
			fav.setVisibility(View.GONE);
		} else if (node.IsDvr()) {
			tvInfo.setText(R.string.node_dvr);
			fav.setVisibility(View.GONE);
		} else {
			tvInfo.setText(node.getDeviceId());
			fav.setVisibility(View.VISIBLE);
			// State, tag and listener are set on each bind, since a reused check box may still
			// hold another node.
			fav.setChecked(node.isFavorite);
			fav.setTag(node);
			fav.setOnClickListener(this);
		}
		return convertView;
	}

	/** A camera row's favourite toggle: adds or removes its device id in FgFavorite's preferences. */
	@Override
	public void onClick(View v) {
		PlayNode node = (PlayNode) v.getTag();
		// The box has already toggled when onClick runs, so its checked state is the new value.
		node.isFavorite = ((CheckBox) v).isChecked();
		SharedPreferences.Editor editor = con.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).edit();
		if (node.isFavorite) {
			editor.putString(node.getDeviceId(), node.getName());
		} else {
			editor.remove(node.getDeviceId());
		}
		// commit writes synchronously before returning.
		editor.commit();
	}
}
