/*
 * Fills a reused or new item_ap row from the scan result at the position.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MeldeRix.zhongjiaan.R;

/**
 * Wi-Fi networks found by a scan: SSID and signal strength.
 */
public class ApAdapter extends NodeListAdapter<ScanResult> {
	public ApAdapter(Context con) {
		super(con);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflate(convertView, R.layout.item_ap, parent);
		ScanResult result = nodeList.get(position);
		((TextView) convertView.findViewById(R.id.tv_ssid)).setText(result.SSID);
		((TextView) convertView.findViewById(R.id.tv_level)).setText(
				con.getString(R.string.ap_signal, result.level));
		return convertView;
	}
}
