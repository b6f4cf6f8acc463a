/*
 * Lists the media files under Config.DownLoadVideo in a grid and lets the user open or delete
 * them. LoadDataThread fills the static data list with one item per file, without thumbnails, and
 * posts INIT_LIST. The handler then builds the adapter on the main thread and starts
 * ImageLoadTask, which fills in thumbnails and refreshes the grid after each item. Videos open in
 * an external viewer, while photos open AcImageViewer, which reads the same static data. The edit
 * button copies the adapter's selection flags into data and runs ImageDeleteTask, which deletes
 * the files and rebuilds the list.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.MeldeRix.adapter.ImageAdapter;
import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.MediaListItem;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.LocalFile;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.zhongjiaan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AcLocalFileList extends Activity {
	/**
	 * Public and static so AcImageViewer can read it. Each onCreate replaces it with a new empty
	 * list.
	 */
	public static List<MediaListItem> data = null;
	private GridView list;
	private ImageAdapter adapter;
	private Button btnBack;
	private Button btnEdit;
	private Handler handler;
	private final int INIT_LIST = 8888;
	private final int CREATE_FAILE = 8889;
	private ProgressDialog dlgBusy;
	private boolean isEdit = true;
	ShowProgress showProgress;
	/**
	 * The screen size is passed to every ImageAdapter this activity builds.
	 */
	private int wigth = 0;
	private int height = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_list);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		wigth = dm.widthPixels;
		height = dm.heightPixels;
		data = new ArrayList<MediaListItem>();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == INIT_LIST) {
					adapter = new ImageAdapter(AcLocalFileList.this, data,
							wigth, height);
					if (data.size() == 0) {
						Toast.makeText(AcLocalFileList.this,
								R.string.none_files, Toast.LENGTH_SHORT).show();
					}
					list = (GridView) findViewById(R.id.menu_gridView);
					list.setAdapter(adapter);
					list.setOnItemClickListener(new OnItemClick());
					adapter.setEdit(isEdit);
					dlgBusy.dismiss();
					// Thumbnails start only after the adapter exists, because onProgressUpdate
					// calls notifyDataSetChanged on it.
					new ImageLoadTask().execute();
				} else if (msg.what == CREATE_FAILE) {
					Toast.makeText(AcLocalFileList.this,
							"\ufffd\u07b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdSD\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
					dlgBusy.dismiss();
				}
				return false;
			}
		});

		btnBack = (Button) findViewById(R.id.back_btn);
		btnBack.setOnClickListener(new OnClick());
		btnEdit = (Button) findViewById(R.id.menu_btn1);
		btnEdit.setOnClickListener(new OnClick());
		if (dlgBusy == null) {
			dlgBusy = new ProgressDialog(this);
			dlgBusy.setCancelable(false);
			dlgBusy.setTitle(getString(R.string.loading_list));
			dlgBusy.setMessage(getString(R.string.wait_list));
		}
		// Both handler paths dismiss this dialog, so it closes whether the load works or fails.
		dlgBusy.show();
		new LoadDataThread().start();

	}

	/**
	 * 加载本地媒体数据
	 */
	class LoadDataThread extends Thread {
		@Override
		public void run() {
			LoadMediaData();
		}
	}

	/**
	 * 图片异步加载thread
	 *
	 */
	public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
		Bitmap tempBitmap;
		@Override
		protected Void doInBackground(Void... params) {
			// A video whose file is missing keeps a null bmp. When a thumbnail cannot be made, one
			// placeholder, decoded once and then reused, stands in for it.
			for (int i = 0; i < data.size(); i++) {
				MediaListItem item = data.get(i);
				if (item.isVideo) {
					File file = new File(item.fileName);
					if (file.exists()) {
						// 创建视频缩略图
						Bitmap getThumbBmp = ThumbnailUtils.createVideoThumbnail(
								item.fileName, MediaStore.Video.Thumbnails.MICRO_KIND);
						if (getThumbBmp == null) {
							if (tempBitmap == null)
								tempBitmap = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.main_category_record);
							item.bmp = tempBitmap;
						} else {
							item.bmp = getThumbBmp;
						}
					}
				} else {
					item.bmp = Utility.GetThumbImage(item.fileName);
				}
				// One progress update per item, so the grid redraws as each thumbnail arrives.
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 根据文件路径打开文件
	 *
	 * @param fileName
	 *            文件名称
	 */
	public void OpenDownFile(String fileName) {

		// The checks are substring matches tried in order 3gp, jpg, mp4: "/x/clip.mp4" opens as
		// video/mp4, and any other name does nothing.
		if (fileName.contains(".3gp")) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			File f = new File(fileName);
			Uri uri = Uri.fromFile(f);
			it.setDataAndType(uri, "video/3gp");
			startActivity(it);
		} else if (fileName.contains(".jpg")) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			File f = new File(fileName);
			Uri uri = Uri.fromFile(f);
			it.setDataAndType(uri, "image/*");
			startActivity(it);
		} else if (fileName.contains(".mp4")) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			File f = new File(fileName);
			Uri uri = Uri.fromFile(f);
			it.setDataAndType(uri, "video/mp4");
			startActivity(it);
		}

	}

	// 添加图片ITEM
	public void AddPicture(Bitmap bmp, String fileName, String des,
			boolean isVideo) {
		MediaListItem item = new MediaListItem();
		item.bmp = bmp;
		item.fileName = fileName;
		item.description = des;
		item.isVideo = isVideo;
		data.add(item);
	}

	// 载入本地媒体数据
	public void LoadMediaData() {
		if (LocalFile.CreateDirectory(Config.DownLoadVideo)) {
			List<String> files = LocalFile
					.GetMatchExtFiles(Config.DownLoadVideo);
			for (int i = 0; i < files.size(); i++) {
				String fileName = files.get(i);
				// With no slash, lastIndexOf gives -1, so the whole string becomes the name.
				String name = fileName.substring(fileName.lastIndexOf("/") + 1);
				Bitmap bmp = null;
				String des = name;
				boolean isVideo = false;
				// The match looks anywhere in the full path, directory names included.
				if (fileName.contains("3gp") || fileName.contains("mp4")) {
					isVideo = true;
				}
				AddPicture(bmp, fileName, des, isVideo);
			}
			// INIT_LIST is sent even when no files were found, and the handler then shows the
			// none_files toast.
			Message msg = Message.obtain();
			msg.what = INIT_LIST;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(CREATE_FAILE);
		}
	}

	/**
	 * Compares names ignoring case and returns the first match, or null when there is none.
	 */
	public MediaListItem GetItemByName(String fileName) {
		MediaListItem item;
		for (int i = 0; i < data.size(); i++) {
			item = data.get(i);
			if (item.fileName.equalsIgnoreCase(fileName))
				return item;
		}
		return null;
	}

	class OnItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (data.get(position).isVideo) {
				AcLocalFileList.this.OpenDownFile(data.get(position).getFileName());
			} else {
				// position is an index into the full list, videos included. AcImageViewer maps it
				// onto its images-only list.
				startActivity(new Intent(AcLocalFileList.this, AcImageViewer.class).putExtra("position", position));
			}

		}
	}

	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				AcLocalFileList.this.finish();
				break;
			case R.id.menu_btn1:
				boolean isselected = false;
				// Relies on the adapter's isSelected entries lining up one-to-one with data.
				for (int i = 0; i < adapter.isSelected.length; i++) {
					Log.w("isSelected", i + "isSelected:"
							+ adapter.isSelected[i]);
					AcLocalFileList.data.get(i).isSelected = adapter.isSelected[i];
					if (adapter.isSelected[i])
						isselected = true;
				}
				if (isselected) {
					new ImageDeleteTask().execute();
				} else
					Toast.makeText(AcLocalFileList.this, R.string.tips_select,
							Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}


	public class ImageDeleteTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Each delete's result is ignored. The list is cleared and rebuilt from disk in
			// onPostExecute, on the main thread that the grid reads it from, so it shows whatever
			// files remain.
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).isSelected) {
					delete(i);
				}
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			if (showProgress == null)
				showProgress = new ShowProgress(AcLocalFileList.this);
			showProgress.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showProgress.dismiss();
			Toast.makeText(AcLocalFileList.this,
					getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
			// Runs on the main thread: the file scan repeats here and INIT_LIST builds a new
			// adapter and starts a new thumbnail pass.
			data.clear();
			LoadMediaData();
			super.onPostExecute(result);
		}

	}

	/**
	 * Returns what File.delete reports, which is true only if the file was removed.
	 */
	public boolean delete(int position) {
		System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u027e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd\u0437\ufffd\ufffd\ufffd~~~~~~~~~~~~~");
		File file = new File(data.get(position).fileName);
		return file.delete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// Each time the activity comes back to the front, for example from the viewer, the
			// adapter is switched back to edit mode and redrawn.
			adapter.isEdit = true;
			adapter.notifyDataSetChanged();
		}
	}

}
