/*
 * Binds PlayNodes as radio-button rows with a single selection held as a device id. A row click
 * stores that id and redraws, so only the matching row is checked.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.zhongjiaan.R;

/**
 * The cameras to search recordings on. A tap on a row makes it the one chosen device.
 */
public class RemoteDevAdapter extends NodeListAdapter<PlayNode> {
	/** Device id of the chosen row; "" until a row is tapped. */
	private String selectedId = "";

	public RemoteDevAdapter(Context con) {
		super(con);
	}

	public String getSelectedID() {
		return selectedId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflate(convertView, R.layout.item_remote_dev, parent);
		final PlayNode node = nodeList.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(node.getName());
		((RadioButton) convertView.findViewById(R.id.rb_select)).setChecked(
				selectedId.equals(node.getDeviceId()));
		// A new listener on each bind, so a reused row selects the node it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection is by device id, so it survives list changes while that id is present,
				// and rows sharing an id all show checked.
				selectedId = node.getDeviceId();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
