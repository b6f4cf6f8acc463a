/*
 * Thin java.io.File helpers for the local media folders: create a folder, delete a file, and list
 * picture and video files by extension.
 */
package com.MeldeRix.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalFile {
	private static final String[] MEDIA_EXT = { ".jpg", ".jpeg", ".png",
			".bmp", ".3gp", ".mp4" };

	/** true when the folder exists afterwards */
	public static boolean CreateDirectory(String dir) {
		File file = new File(dir);
		// An existing folder counts as success without calling mkdirs, which would return false
		// for it.
		return file.isDirectory() || file.mkdirs();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** the paths of the picture and video files directly in dir, sorted by name */
	public static List<String> GetMatchExtFiles(String dir) {
		List<String> files = new ArrayList<String>();
		File[] list = new File(dir).listFiles();
		if (list == null) {
			return files;
		}
		// File sorts by path, which within one folder is name order; case sensitivity follows the
		// platform.
		Arrays.sort(list);
		for (File f : list) {
			if (!f.isFile()) {
				continue;
			}
			// Lower-casing makes the extension check case-insensitive, so "A.JPG" matches.
			String name = f.getName().toLowerCase();
			for (String ext : MEDIA_EXT) {
				if (name.endsWith(ext)) {
					files.add(f.getPath());
					break;
				}
			}
		}
		return files;
	}
}
