/*
 * Shows local photos full-width, one at a time. If a static drawable was set beforehand, it is
 * shown at once and no list is built. Otherwise a background thread filters AcLocalFileList.data
 * down to its non-video items, maps the incoming position onto that filtered list, then decodes
 * and scales the chosen image. It then sends MESSAGE, and the handler puts the bitmap on screen on
 * the main thread. Previous, next and delete repeat the same decode-and-scale step and send the
 * same message, and once an image is shown, touches go to Imagedeal.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.MeldeRix.entity.MediaListItem;
import com.MeldeRix.utils.Imagedeal;
import com.MeldeRix.utils.LocalFile;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.zhongjiaan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the non-video items of AcLocalFileList.data one at a time, scaled to the screen width, with
 * previous and next wrapping around at both ends.
 */
public class AcImageViewer extends Activity implements View.OnTouchListener,
		View.OnClickListener {

	private ImageView img;
	private Imagedeal deal;

	private float screenWidth;
	private Bitmap map;
	/**
	 * Static, so it is shared by every instance: setDrawable must be called before the activity
	 * starts, and onDestroy clears it.
	 */
	private static Drawable drawable;
	private Button back, last, next;
	private TextView pageNumber;
	/**
	 * Starts as an index into the full AcLocalFileList.data from the intent. After the load it is
	 * an index into the images-only list.
	 */
	private int position;
	private final static int MESSAGE = 0;
	/** The images-only list; null until the background load has built it, or with a preset drawable. */
	private volatile List<MediaListItem> data;
	private Toast toast;

	/**
	 * Runs on the main thread, so map, position and data must already be set before MESSAGE is
	 * sent. deal is rebuilt each time because the ImageView now holds a new bitmap.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MESSAGE) {
				img.setImageBitmap(map);
				deal = Imagedeal.getdeal(img);
				// The page label is one-based: position 2 in a list of 5 shows "3/5".
				pageNumber.setText((position + 1) + "/" + data.size());

			}
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_viewer);
		// Defaults to 0 when the intent carries no position.
		position = this.getIntent().getIntExtra("position", 0);

		img = (ImageView) findViewById(R.id.img);
		img.setOnTouchListener(this);
		pageNumber = (TextView) this.findViewById(R.id.number_photos);
		back = (Button) this.findViewById(R.id.back_btn);
		last = (Button) this.findViewById(R.id.last_photo);
		next = (Button) this.findViewById(R.id.next_photo);
		last.setOnClickListener(this);
		next.setOnClickListener(this);
		back.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		toast = Toast.makeText(this, getResources().getString(R.string.wait_list), Toast.LENGTH_SHORT);
		// With a preset drawable no list is built, so data stays null and previous and next return
		// at once.
		if (drawable != null) {
			img.setImageDrawable(drawable);
			deal = Imagedeal.getdeal(img);
		} else {
			toast.show();
			new Thread() {
				public void run() {
					List<MediaListItem> tempData = AcLocalFileList.data;
					List<MediaListItem> data = new ArrayList<MediaListItem>();
					int i = 0;
					int index = 0;
					// Example: the full list is [video, photo, video, photo] and position is 3.
					// The photo at i=3 is added when index is 1, so position becomes 1.
					for (; i < tempData.size(); i++) {
						if (!tempData.get(i).isVideo) {
							if (i == position) {
								position = index;
							}
							// index is bumped only for added items, so it always equals the next
							// slot in the filtered list.
							if (data.add(tempData.get(i)))
								index++;
						}

					}

					map = Utility.getBitmap(data.get(position).fileName);
					// screenWidth is a float, so the height keeps the aspect ratio: a 640x480
					// bitmap on a 1080-wide screen becomes 1080x810.
					map = Bitmap.createScaledBitmap(map,
							(int) screenWidth,
							(int) (screenWidth
									/ map.getWidth() * map.getHeight()), false);

					Log.i("map", map.getWidth() + ";" + map.getHeight());

					try {
						// If this sleep is interrupted, data is never published and no message is
						// sent, so the screen stays on the wait toast.
						Thread.sleep(500);

						// Published only now, so previous and next wait for the finished list.
						AcImageViewer.this.data = data;
						handler.sendEmptyMessage(MESSAGE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public boolean onTouch(View v, MotionEvent event) {
		// While no image is shown yet, a tap restarts the wait toast; cancelling first makes it
		// show again instead of being ignored.
		if (img.getDrawable() == null && event.getAction() == MotionEvent.ACTION_DOWN) {
			if (toast != null) {
				toast.cancel();
			}
			toast.show();

		} else if (img.getDrawable() != null && v.getId() == R.id.img) {
			deal.set(v, event);
		}
		// Returning true consumes every touch, so the ImageView gets the whole gesture stream.
		return true;
	}

	/**
	 * @return the drawable
	 */
	public static Drawable getDrawable() {
		return drawable;
	}

	/**
	 * @param drawable
	 *            the drawable to set
	 */
	public static void setDrawable(Drawable drawable) {
		AcImageViewer.drawable = drawable;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Clearing the static drawable makes the next opening load the list again. The ImageView
		// is emptied before map is recycled, so it never draws a recycled bitmap.
		drawable = null;
		if (deal != null) {
			deal.stop();
		}
		img.setImageDrawable(null);
		if (map != null) {
			map.recycle();
		}

		super.onDestroy();
	}

	public void onStop() {
		super.onStop();
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.last_photo:
			Log.i("last_photo", "last_photo");
			lastPhoto();
			break;
		case R.id.next_photo:
			nextPhoto();
			Log.i("next_photo", "next_photo");
			break;

		}

	}

	public void save() {
	}

	/**
	 * Decodes on the calling main thread and wraps around: at position 0 with 5 images it moves to
	 * 4.
	 */
	public void lastPhoto() {
		if (data == null)
			return;
		if (position != 0)
			position--;
		else {
			position = data.size() - 1;
		}
		map = Utility.getBitmap(data.get(position).fileName);
		map = Bitmap.createScaledBitmap(map, (int) screenWidth,
				(int) (screenWidth / map.getWidth() * map.getHeight()), false);
		handler.sendEmptyMessage(MESSAGE);
	}

	public void nextPhoto() {
		if (data == null)
			return;
		// At the last index, for example 4 of 5, it wraps around to 0.
		if (position != data.size() - 1)
			position++;
		else {
			position = 0;
		}
		map = Utility.getBitmap(data.get(position).fileName);
		map = Bitmap.createScaledBitmap(map, (int) screenWidth,
				(int) (screenWidth / map.getWidth() * map.getHeight()), false);
		handler.sendEmptyMessage(MESSAGE);
	}

	/**
	 * Asks for confirmation, then removes the item from data only if the file is actually deleted.
	 */
	public void deletePhtos() {
		if(data.size()>0)
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.delete))
					.setMessage(data.get(position).getFileName())
					.setPositiveButton(
							getResources().getString(R.string.positive),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									if (LocalFile.deleteFile(data.get(position).getFileName())) {
										// Deleting the only item leaves nothing to show, so the
										// activity finishes.
										if (data.size() == 1) {
											Toast.makeText(AcImageViewer.this,
													R.string.none_files,
													Toast.LENGTH_SHORT).show();
											data.remove(position);
											map = null;
											AcImageViewer.this.finish();

										} else {
											data.remove(position);
											// After the removal, index 0 holds the item that
											// followed, so it is shown in place. Otherwise the
											// previous item is shown: with [a,b,c] at position 1,
											// deleting b shows a.
											if (position == 0) {
												map = Utility.getBitmap(data
														.get(position).fileName);
												map = Bitmap.createScaledBitmap(
														map,
														(int) screenWidth,
														(int) (screenWidth
																/ map.getWidth() * map
																.getHeight()),
														false);
											} else {
												position--;
												map = Utility.getBitmap(data
														.get(position).fileName);
												map = Bitmap.createScaledBitmap(
														map,
														(int) screenWidth,
														(int) (screenWidth
																/ map.getWidth() * map
																.getHeight()),
														false);
											}

										}
										handler.sendEmptyMessage(MESSAGE);
									}
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel), null)
					.show();

	}


}
