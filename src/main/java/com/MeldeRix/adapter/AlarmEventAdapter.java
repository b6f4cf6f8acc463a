package com.MeldeRix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.zhongjiaan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm records: device name, time and text; unread ones are marked and in bold.
 */
public class AlarmEventAdapter extends BaseAdapter {
	private final Context con;
	private List<MessageInfo> nodeList = new ArrayList<MessageInfo>();

	public AlarmEventAdapter(Context con) {
		this.con = con;
	}

	/** Shows the records in the list's order (positions index the caller's list). */
	public void setNodeList(List<MessageInfo> nodeList) {
		this.nodeList = new ArrayList<MessageInfo>(nodeList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public MessageInfo getItem(int position) {
		return nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.item_alarm_event, parent, false);
		}
		MessageInfo info = nodeList.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		tvName.setText(info.getDevName());
		tvName.setTypeface(null, info.isNew() ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(info.getTime());
		((TextView) convertView.findViewById(R.id.tv_info)).setText(info.getInfo());
		convertView.findViewById(R.id.tv_new).setVisibility(info.isNew() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
