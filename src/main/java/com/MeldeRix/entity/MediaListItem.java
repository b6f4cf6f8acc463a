/*
 * Plain holder for one grid entry: thumbnail, file name, caption, and flags for video and
 * selection.
 */
package com.MeldeRix.entity;

import android.graphics.Bitmap;

/**
 * One picture or video file in the local file grid.
 */
public class MediaListItem {
	public Bitmap bmp;
	public String fileName;
	public String description;
	public boolean isVideo;
	public boolean isSelected;

	public String getFileName() {
		return fileName;
	}
}
