package com.MeldeRix.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MeldeRix.zhongjiaan.R;
import com.Player.Source.TVideoFile;

import java.util.List;

/**
 * Recordings found on a device: file name, start and end time, size.
 */
public class SearchAdapter extends BaseAdapter {
	private final Context con;
	private final List<TVideoFile> list;

	public SearchAdapter(Context con, List<TVideoFile> list) {
		this.con = con;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public TVideoFile getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.item_search, parent, false);
		}
		TVideoFile f = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(f.FileName);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(String.format(
				"%d-%02d-%02d %02d:%02d:%02d - %02d:%02d:%02d", f.syear, f.smonth, f.sday,
				f.shour, f.sminute, f.ssecond, f.ehour, f.eminute, f.esecond));
		((TextView) convertView.findViewById(R.id.tv_size)).setText(
				Formatter.formatFileSize(con, f.nFileSize));
		return convertView;
	}
}
