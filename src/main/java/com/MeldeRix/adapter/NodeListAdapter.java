/*
 * Base for the list adapters: holds the context and the row list, and answers count, item and id
 * from that list. inflate supplies row reuse, so subclasses only write getView and may override
 * setNodeList.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * What the list adapters share: the context, the list of row items (a row's position indexes it)
 * and the row view, inflated when the list has none to reuse.
 */
public abstract class NodeListAdapter<T> extends BaseAdapter {
	protected final Context con;
	/** Public because AcRemoteSearch clears RemoteDevAdapter's list itself. */
	public List<T> nodeList;

	public NodeListAdapter(Context con) {
		// Starts with an empty ArrayList, so getCount is 0 before setNodeList.
		this(con, new ArrayList<T>());
	}

	public NodeListAdapter(Context con, List<T> nodeList) {
		this.con = con;
		this.nodeList = nodeList;
	}

	/** Shows a copy of the list, so clearing nodeList leaves the caller's list alone. */
	public void setNodeList(List<T> nodeList) {
		this.nodeList = new ArrayList<T>(nodeList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public T getItem(int position) {
		return nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids do not follow an item when the list changes.
		return position;
	}

	/** convertView, or a new row of the given layout when there is none to reuse. */
	protected View inflate(View convertView, int layout, ViewGroup parent) {
		// Inflated against the parent for its layout params but not attached, since getView must
		// return a view not yet in the parent.
		return convertView != null ? convertView : LayoutInflater.from(con).inflate(layout, parent, false);
	}
}
