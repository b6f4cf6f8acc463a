/*
 * Binds MediaListItem cells; the thumbnail size is computed once in the constructor and applied
 * only to newly inflated cells. isSelected is a parallel array sized to the list at construction,
 * and setEdit shows or hides the check boxes by redrawing.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.MeldeRix.entity.MediaListItem;
import com.MeldeRix.zhongjiaan.R;

import java.util.List;

/**
 * Grid of local pictures and videos: thumbnail, file name and a video mark. While editing, each
 * cell shows a check box whose state is kept in isSelected (one flag per item).
 */
public class ImageAdapter extends NodeListAdapter<MediaListItem> {
	public boolean isEdit;
	public boolean[] isSelected;
	private final int thumbWidth;
	private final int thumbHeight;

	/** w and h are the screen's size; a thumbnail is a third of the width, 4:3 at most. */
	public ImageAdapter(Context con, List<MediaListItem> list, int w, int h) {
		super(con, list);
		// Sized once here; positions at or beyond this length get no check box.
		isSelected = new boolean[list.size()];
		thumbWidth = w / 3;
		// E.g. w 1080 and h 1920: width 360, 3/4 of that is 270 and h/4 is 480, so height 270; on
		// a screen where h/4 is smaller, h/4 is used.
		thumbHeight = Math.min(thumbWidth * 3 / 4, h / 4);
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only new cells get the size; reused cells keep what they got when first inflated.
		if (convertView == null) {
			convertView = inflate(null, R.layout.item_image, parent);
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			img.getLayoutParams().width = thumbWidth;
			img.getLayoutParams().height = thumbHeight;
		}
		MediaListItem item = nodeList.get(position);
		((ImageView) convertView.findViewById(R.id.img)).setImageBitmap(item.bmp);
		// A description, when set, is shown instead of the file name.
		String name = item.description != null ? item.description : item.getFileName();
		((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
		convertView.findViewById(R.id.tv_video).setVisibility(item.isVideo ? View.VISIBLE : View.GONE);
		final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_select);
		// Cleared on every bind, so a box left hidden keeps no listener for a position it showed
		// before.
		cb.setOnClickListener(null);
		if (isEdit && position < isSelected.length) {
			cb.setVisibility(View.VISIBLE);
			cb.setChecked(isSelected[position]);
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is read from the box after its click, so isSelected follows what
					// the user sees.
					isSelected[position] = cb.isChecked();
				}
			});
		} else {
			cb.setVisibility(View.GONE);
		}
		return convertView;
	}
}
