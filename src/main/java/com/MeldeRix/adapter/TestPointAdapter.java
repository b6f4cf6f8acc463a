package com.MeldeRix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.MeldeRix.zhongjiaan.R;
import com.Player.Source.TDemoDevInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Demo devices: name and the thumbnail loaded from each one's picture link.
 */
public class TestPointAdapter extends BaseAdapter {
	private final Context con;
	private List<TDemoDevInfo> nodeList = new ArrayList<TDemoDevInfo>();
	/** Thumbnails by list position. */
	private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	public TestPointAdapter(Context con) {
		this.con = con;
	}

	public void setNodeList(List<TDemoDevInfo> nodeList) {
		this.nodeList = new ArrayList<TDemoDevInfo>(nodeList);
		bitmaps.clear();
		notifyDataSetChanged();
	}

	public void addBitmap(int index, Bitmap bitmap) {
		bitmaps.put(index, bitmap);
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public TDemoDevInfo getItem(int position) {
		return nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.item_test_point, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(nodeList.get(position).sDevName);
		((ImageView) convertView.findViewById(R.id.img_thumb)).setImageBitmap(bitmaps.get(position));
		return convertView;
	}
}
