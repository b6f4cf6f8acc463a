/*
 * Binds TVideoFile recordings to rows with a formatted time range and a readable size.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MeldeRix.zhongjiaan.R;
import com.Player.Source.TVideoFile;

import java.util.List;

/**
 * Recordings found on a device: file name, start and end time, size.
 */
public class SearchAdapter extends NodeListAdapter<TVideoFile> {
	public SearchAdapter(Context con, List<TVideoFile> list) {
		super(con, list);
	}

	@Override
	public int getCount() {
		// Also accepts a null list, which shows no rows.
		return nodeList == null ? 0 : nodeList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflate(convertView, R.layout.item_search, parent);
		// Only the start carries a date; the end shows the time alone, and every field but the
		// year is padded to two digits, e.g. hour 8 prints as 08. formatFileSize turns the byte
		// count into units such as KB or MB.
		TVideoFile f = nodeList.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(f.FileName);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(String.format(
				"%d-%02d-%02d %02d:%02d:%02d - %02d:%02d:%02d", f.syear, f.smonth, f.sday,
				f.shour, f.sminute, f.ssecond, f.ehour, f.eminute, f.esecond));
		((TextView) convertView.findViewById(R.id.tv_size)).setText(
				Formatter.formatFileSize(con, f.nFileSize));
		return convertView;
	}
}
