/*
 * Binds each MessageInfo of nodeList to the alarm row layout, reusing rows through
 * NodeListAdapter.inflate.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.zhongjiaan.R;

/**
 * Alarm records: device name, time and text; unread ones are marked and in bold.
 */
public class AlarmEventAdapter extends NodeListAdapter<MessageInfo> {
	public AlarmEventAdapter(Context con) {
		super(con);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflate(convertView, R.layout.item_alarm_event, parent);
		MessageInfo info = nodeList.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		tvName.setText(info.getDevName());
		// Both the typeface and the tv_new visibility are set on every bind, since a reused row
		// may still show its previous item's state.
		tvName.setTypeface(null, info.isNew() ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(info.getTime());
		((TextView) convertView.findViewById(R.id.tv_info)).setText(info.getInfo());
		convertView.findViewById(R.id.tv_new).setVisibility(info.isNew() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
