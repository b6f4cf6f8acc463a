/*
 * Checks a server for a newer app version on a background thread, then drives the whole update
 * flow through a Handler bound to the constructing thread's looper. run() queries version info and
 * posts GET_INFO to that Handler. onPostExecute then shows a prompt dialog, and accepting it
 * builds a progress dialog and calls downFile. downFile streams the file to external storage on a
 * second thread, posting UPDATA per chunk and FAIL on errors, then hands the file to update(). The
 * fields percent, isStop, dialog and verinfo are shared between these threads and the UI thread.
 */
package com.MeldeRix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MeldeRix.entity.Show;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TNewVerInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdataNewVision extends Thread {
	boolean isAuto;
	/**
	 * Static, so every instance uses the context given to the most recent constructor; it is cast
	 * to Activity when screens are closed.
	 */
	public static Context con;
	String sCurVerNo;
	private String iAddress;
	private int iPort;
	private PlayerClient playCilent;
	TNewVerInfo verinfo;
	private ProgressBar progressBar;
	private TextView showProgress;
	/**
	 * Written by the download thread and read by the Handler whenever an UPDATA message is
	 * handled.
	 */
	private int percent;
	private Dialog dialog;
	public final int GET_INFO=2;
	public final int UPDATA=3;
	public final int FAIL=4;
	/**
	 * Set by the cancel buttons and tested on every read in downFile, so a running download stops
	 * at its next buffer.
	 */
	public boolean isStop=false;
	/**
	 * The Handler binds to the looper of the thread that constructs this object, so construction
	 * must happen on the UI thread for the dialog work below.
	 */
	private Handler handle=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_INFO:
				// arg2 carries verinfo.iUpRequire from run(); any nonzero value opens the update
				// prompt.
				onPostExecute(msg.arg2!=0);
				break;
				
				case UPDATA:
					progressBar.setProgress(percent);
					showProgress.setText(percent+"");
					// Once the whole file is in, close the progress dialog and the current screen, once
					if(percent>=100&&dialog.isShowing()){ 
						dialog.dismiss(); 
						Activity activity = (Activity) con;
						playCilent.RealseClient();
						activity.finish();
					}
					break;
				case FAIL:
					dialog.dismiss();
					Show.toast(con, R.string.update_fail);
					break;
			}
			return false;
		}
	});
	boolean showToast;
	/**
	 * This constructor leaves isAuto false, so run() queries without the startup delay.
	 */
	public UpdataNewVision(Context con, String iAddress, int iPort,String sCurVerNo,PlayerClient playCilent,boolean showToast) {
		this.showToast=showToast;
		this.con = con;
		this.iAddress = iAddress;
		this.iPort = iPort;
		this.sCurVerNo = sCurVerNo;
		this.playCilent = playCilent;
		verinfo = new TNewVerInfo();
	}
	public UpdataNewVision(Context con, String iAddress, int iPort,String sCurVerNo,PlayerClient playCilent,boolean showToast, boolean isauto) {
		this.isAuto = isauto;
		this.showToast=showToast;
		this.con = con;
		this.iAddress = iAddress;
		this.iPort = iPort;
		this.sCurVerNo = sCurVerNo;
		this.playCilent = playCilent;
		verinfo = new TNewVerInfo();
	}

	@Override
	public void run() {
		// The automatic check waits 4 seconds before querying.
		if(isAuto){
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.w("", iAddress+"" + iPort+""+sCurVerNo+""+StreamData.CustomName);
		// With an empty current version no query is made and no message is sent, so neither a
		// dialog nor a toast appears.
		if(!TextUtils.isEmpty(sCurVerNo)){
		verinfo = playCilent.QueryNewVerInfoEx(iAddress, iPort, 3, sCurVerNo, StreamData.CustomName);
		if (verinfo != null&&verinfo.iUpRequire!=0&&!verinfo.sNewVerNo. contains("")) {
			Log.w("", verinfo.iUpRequire+"");
			handle.sendMessage(Message.obtain(handle, GET_INFO, 0, verinfo.iUpRequire));
		}else {
			Log.w("", "");
			handle.sendMessage(Message.obtain(handle, GET_INFO, 0, 0));
		}
		}
	}

	protected Boolean doInBackground(Void... params) {
		return true;
	}

	protected void onPostExecute(Boolean result) {
		if (result) {
			AlertDialog d = new AlertDialog.Builder(con).setTitle(con.getString(R.string.version_new )).setMessage(verinfo.sUpPromptMsg + "").setPositiveButton(R.string.version_updata, 
				new DialogInterface.OnClickListener() {
					@Override
					@SuppressLint("InflateParams")
					public void onClick(DialogInterface updataDialog, int which) {
						// Resets the flag so a new download proceeds after an earlier cancel.
						isStop = false;
						LayoutInflater inflater = LayoutInflater.from(con);
						dialog = new Dialog(con, R.style.progress_Dialog);
						dialog.setCancelable(false); 
						View popView = inflater.inflate(R.layout.pop_progress_layout, null);	

						progressBar = (ProgressBar) popView.findViewById(R.id.progressBar1);
						showProgress = (TextView) popView.findViewById(R.id.tv_percent);
						progressBar.setMax(100);
						Button btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
						btnCancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								isStop=true;
								// An iUpRequire of 2 makes cancelling the download end the
								// activity and kill the process.
								if(verinfo.iUpRequire==2){
									Activity activity = (Activity) con;
									playCilent.RealseClient();
									activity.finish();
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}
						});
						dialog.setContentView(popView);
						dialog.setCanceledOnTouchOutside(false); 
						// With an empty link the method returns before downFile, so this progress
						// dialog is built but never shown.
						if ("".equals(verinfo.sUpDownLinkAddr)) {
							Log.d("url", verinfo.sUpDownLinkAddr);
							Show.toast(con, R.string.update_fail);
							return;
						}
						downFile(verinfo.sUpDownLinkAddr);
					}
				}).setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (verinfo.iUpRequire==2) {
							isStop = true;
							dialog.dismiss();
							Activity activity = (Activity) con;
							playCilent.RealseClient();
							activity.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				}).show();
			// The prompt cannot be dismissed without pressing a button.
			d.setCancelable(false);
			d.setCanceledOnTouchOutside(false); 
		}else{
			if(showToast)Show.toast(con, R.string.version_noupdata);
		}
	}

	public void downFile(final String url) {
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = resolveUpdateFile();
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// isStop is tested after each read, so a chunk read after cancelling is
						// dropped without being written.
						while ((ch = is.read(buf)) != -1&&!isStop) {
							fileOutputStream.write(buf, 0, ch);
							count+=ch;
							// Multiplying by 100L keeps the arithmetic in long. For example, 1024
							// of 2048 bytes gives 102400/2048 = 50. In int, count*100 would
							// overflow once count passed 21474836 bytes. A zero iFileSize throws
							// ArithmeticException, which neither catch clause handles.
							percent=(int) (count*100L/verinfo.iFileSize);
							Log.d("", percent+"");
							// One message is sent per chunk of up to 1024 bytes; the Handler shows
							// whatever percent holds when it runs.
							handle.sendEmptyMessage(UPDATA);
						}
						// A cancelled download deletes the partial file and posts no message.
						if (isStop) {
							if(file.exists()){
								file.delete();
							}
							fileOutputStream.close();
							return;
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Reached only after the stream is read to its end without a stop.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Both failure paths post FAIL, which dismisses the progress dialog and shows
					// a toast.
					handle.sendEmptyMessage(FAIL);
				} catch (IOException e) {
					e.printStackTrace();
					handle.sendEmptyMessage(FAIL);
				}
			}
		}.start();

	}
	public void down() {
		// Posting moves the dialog cancel and the activity start onto the Handler's thread.
		handle.post(new Runnable() {
			@Override
			public void run() {
				dialog.cancel();
				update();
			}
		});
	}
	public void update() {
		Intent intent = new Intent("");
		File file;
		try {
			// The path is rebuilt from verinfo.sFileName exactly as downFile built it, so it names
			// the file just written; if resolution fails, nothing is started.
			file = resolveUpdateFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		intent.setDataAndType(Uri.fromFile(file), "");
		con.startActivity(intent);

	}

	/**
	 * Joins sFileName to the external storage root and throws if the canonical result lies outside
	 * it. For example, a name of "../x" resolves above the root and is refused.
	 */
	private File resolveUpdateFile() throws IOException {
		File base = Environment.getExternalStorageDirectory();
		File file = new File(base, verinfo.sFileName);
		String basePath = base.getCanonicalPath();
		// Appending the separator also refuses a sibling directory whose path merely starts with
		// the root's name, and refuses the root itself.
		if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
			throw new IOException("Invalid file name: " + verinfo.sFileName);
		}
		return file;
	}
}
