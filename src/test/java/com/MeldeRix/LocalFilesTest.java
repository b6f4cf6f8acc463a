/*
 * Checks how the app lists, opens, deletes and pages through media files in a temporary Download
 * folder, run under Robolectric. Config.DownLoadVideo points at that folder. file() puts real PNGs
 * or empty files there. AcLocalFileList shows them in a grid, and the viewer helpers start
 * AcImageViewer and compare its "n/m" counter and bitmap shape with the expected picture. The
 * remapping test fills the static AcLocalFileList.data itself, so the viewer reads that list
 * without the grid screen running.
 */
package com.MeldeRix;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.MediaListItem;
import com.MeldeRix.zhongjiaan.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Local files, the picture viewer and AcImageViewer's position remapping. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
	/**
	 * TemporaryFolder gives every test a fresh folder and removes it afterwards, so files made by
	 * one test never show up in another's grid.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File dir;

	@Before
	public void setUp() throws Exception {
		dir = tmp.newFolder("Download");
		// The trailing slash matters because file names are appended straight onto this prefix, as
		// in Config.DownLoadVideo + "rec013gp.3gp" in PlaybackTest.
		Config.DownLoadVideo = dir.getPath() + "/";
	}

	/**
	 * A positive w writes a decodable black PNG of w by h, so the viewer's bitmap shape can be
	 * checked. A w of 0 makes an empty file, which is enough for videos and for the ignored
	 * notes.txt; h is then unused.
	 */
	File file(String name, int w, int h) throws Exception {
		File f = new File(dir, name);
		if (w > 0)
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		else
			new FileOutputStream(f).close();
		return f;
	}

	static GridView grid(AcLocalFileList a) {
		GridView g = (GridView) a.findViewById(R.id.menu_gridView);
		// Reads of the count wait until the grid has an adapter, so an early read cannot hit a
		// null adapter.
		TestData.waitFor(() -> g.getAdapter() != null);
		return g;
	}

	static AcImageViewer viewer(Intent i) {
		AcImageViewer v = Robolectric.buildActivity(AcImageViewer.class, i).setup().get();
		// A non-empty "n/m" counter is taken as the sign that the viewer has loaded its first
		// picture.
		TestData.waitFor(() -> text(v).length() > 0);
		return v;
	}

	static String text(AcImageViewer v) {
		return ((TextView) v.findViewById(R.id.number_photos)).getText().toString();
	}

	/**
	 * Compares height/width rather than exact pixels, so a scaled bitmap still passes. For
	 * example, 30 by 10 expects 0.333 within 0.02.
	 */
	static void shows(AcImageViewer v, String n, int w, int h) {
		// Runs the UI work posted by the last click before the counter and image are read.
		ShadowLooper.idleMainLooper();
		assertEquals(n, text(v));
		Bitmap b = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.img)).getDrawable()).getBitmap();
		assertEquals(h / (double) w, b.getHeight() / (double) b.getWidth(), 0.02);
	}

	// The download folder's media listed; a video opens; a selected file is deleted.
	@Test
	public void localFiles() throws Exception {
		// Three media files and one text file. A count of 3 shows notes.txt is left out, and name
		// order puts b.3gp at index 1.
		File a = file("a.jpg", 40, 30), b = file("b.3gp", 0, 0), c = file("c.png", 20, 40);
		file("notes.txt", 0, 0);
		ActivityController<AcLocalFileList> ctl = Robolectric.buildActivity(AcLocalFileList.class).setup();
		AcLocalFileList l = ctl.get();
		GridView g = grid(l);
		assertEquals(3, g.getAdapter().getCount());
		assertEquals("b.3gp", ((MediaListItem) g.getAdapter().getItem(1)).description);
		assertTrue(((MediaListItem) g.getAdapter().getItem(1)).isVideo);

		g.performItemClick(null, 1, 1);
		Intent i = TestData.next(l);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("video/3gp", i.getType());
		assertEquals(b.getPath(), i.getData().getPath());

		// The grid has no window, so it is measured and laid out by hand at 480 wide to create
		// child views. Without this, getChildAt(0) is null.
		g.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
		g.layout(0, 0, 480, 800);
		CheckBox select = (CheckBox) g.getChildAt(0).findViewById(R.id.cb_select);
		assertEquals(View.VISIBLE, select.getVisibility());
		// Ticks only the first row (a.jpg) before the menu_btn1 delete, so only a.jpg must
		// disappear.
		select.performClick();
		l.findViewById(R.id.menu_btn1).performClick();
		TestData.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(l.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		// Lets the list refresh run before the grid is counted again.
		ShadowLooper.idleMainLooper();
		assertFalse(a.exists());
		assertTrue(b.exists() && c.exists());
		assertEquals(2, grid(l).getAdapter().getCount());
	}

	// Tapping a picture opens the viewer on it with "n/m"; next and previous wrap.
	@Test
	public void pictureViewer() throws Exception {
		// Videos and pictures alternate. Grid index 4 is e.png, the third of three pictures, hence
		// "3/3" at 30 by 10.
		file("a.3gp", 0, 0);
		file("b.png", 40, 30);
		file("c.mp4", 0, 0);
		file("d.png", 20, 40);
		file("e.png", 30, 10);
		AcLocalFileList l = Robolectric.buildActivity(AcLocalFileList.class).setup().get();
		grid(l).performItemClick(null, 4, 4);
		Intent i = TestData.next(l);
		assertEquals(AcImageViewer.class.getName(), i.getComponent().getClassName());
		AcImageViewer v = viewer(i);
		shows(v, "3/3", 30, 10);
		// Next from the last picture wraps to "1/3". Previous from the first wraps back to "3/3",
		// and once more gives "2/3".
		v.findViewById(R.id.next_photo).performClick();
		shows(v, "1/3", 40, 30);
		v.findViewById(R.id.last_photo).performClick();
		shows(v, "3/3", 30, 10);
		v.findViewById(R.id.last_photo).performClick();
		shows(v, "2/3", 20, 40);

		// A drawable set before launch is shown as it is: touching it zooms, next does nothing.
		AcImageViewer.setDrawable(new BitmapDrawable(v.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565)));
		// Starts again with the same intent after setDrawable. The counter staying empty after
		// next_photo shows this launch never entered list paging.
		ActivityController<AcImageViewer> c = Robolectric.buildActivity(AcImageViewer.class, i).setup();
		c.get().findViewById(R.id.img).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		c.get().findViewById(R.id.next_photo).performClick();
		assertEquals("", text(c.get()));
		c.destroy();
	}

	// The position indexes the full list with videos; one pointing at a video is kept as it is.
	@Test
	public void positionRemapping() throws Exception {
		// names and size are parallel arrays. An empty size row marks a video and gives a
		// zero-size file.
		String[] names = { "a.3gp", "b.png", "c.mp4", "d.png", "e.png" };
		int[][] size = { {}, { 40, 30 }, {}, { 20, 40 }, { 30, 10 } };
		AcLocalFileList.data = new ArrayList<MediaListItem>();
		for (int n = 0; n < names.length; n++) {
			MediaListItem m = new MediaListItem();
			m.isVideo = size[n].length == 0;
			m.fileName = file(names[n], m.isVideo ? 0 : size[n][0], m.isVideo ? 0 : size[n][1]).getPath();
			AcLocalFileList.data.add(m);
		}
		// "position" indexes the full list, videos included. Position 1 is b.png, the first of the
		// pictures b, d, e, so "1/3". putExtra changes i in place, so each later call reuses the
		// same intent.
		Intent i = new Intent().putExtra("position", 1);
		shows(viewer(i), "1/3", 40, 30);
		shows(viewer(i.putExtra("position", 3)), "2/3", 20, 40);
		// Position 2 is c.mp4, a video, so it is kept and used as a picture index. Index 2 of b,
		// d, e is e.png, giving "3/3" at 30 by 10.
		shows(viewer(i.putExtra("position", 2)), "3/3", 30, 10);
	}
}
