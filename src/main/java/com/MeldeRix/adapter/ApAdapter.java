package com.MeldeRix.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MeldeRix.zhongjiaan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi networks found by a scan: SSID and signal strength.
 */
public class ApAdapter extends BaseAdapter {
	private final Context con;
	private List<ScanResult> nodeList = new ArrayList<ScanResult>();

	public ApAdapter(Context con) {
		this.con = con;
	}

	public void setNodeList(List<ScanResult> nodeList) {
		this.nodeList = new ArrayList<ScanResult>(nodeList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public ScanResult getItem(int position) {
		return nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.item_ap, parent, false);
		}
		ScanResult result = nodeList.get(position);
		((TextView) convertView.findViewById(R.id.tv_ssid)).setText(result.SSID);
		((TextView) convertView.findViewById(R.id.tv_level)).setText(
				con.getString(R.string.ap_signal, result.level));
		return convertView;
	}
}
