/*
 * Downloads a chosen recording from the device into Config.DownLoadVideo on a worker thread and
 * then opens it. A list tap stores the file in CommonData.VideoFile, sets the volatile isDowning
 * flag and starts a thread. That thread derives a local name, opens an existing copy or calls
 * StartDownFile, and then pulls frames with GetDownFileData into a buffered stream. The worker
 * reaches the UI only through handler messages, which show, update and dismiss the progress
 * dialog. Clearing isDowning, from the dialog's back key or the back button, ends the loop; the
 * worker then stops the download and deletes the partial file.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.MeldeRix.adapter.SearchAdapter;
import com.MeldeRix.entity.Config;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerDownFileCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TDownFrame;
import com.Player.Source.TVideoFile;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Lists the recordings found by AcRemoteSearch. Tapping one downloads it into Config.DownLoadVideo
 * and opens it.
 */
public class AcSearchRecordResult extends Activity
{
	private SearchAdapter adapter;
	private List<TVideoFile> data;
	private TextView tvTitle;
	private Button btnBack;
	private ImageButton btnSearch;
	private ListView lvResult;
	public static String title;
	/**
	 * Message codes for handler: progress update, dismiss on success, show, and dismiss with a
	 * failure toast.
	 */
	private final int SETPROGRESS = 1;
	private final int DISMISSDIALOG = 2;
	private final int SHOWDIALOG = 3;
	private final int FailAndDISMISSDIALOG = 4;
	private ProgressDialog progressDialog;
	/**
	 * Volatile because the worker thread polls it while the UI thread clears it to cancel.
	 */
	private volatile boolean isDowning = false;
	private PlayerDownFileCore Dwonplayer;
	/**
	 * 是否下载成功
	 */
	private boolean isdownSuccess = false;
	/**
	 * 下载的文件名字
	 */
	private String fileName = null;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_record_result);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(R.string.downloading);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
			// Clearing isDowning makes the worker leave its frame loop and delete the partial
			// file. Returning false leaves the key event to the dialog's own handling.
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				isDowning = false;
				progressDialog.setProgress(0);
				progressDialog.dismiss();
			}
				return false;
			}
		});
		InitView();
	}
	public void InitView()
	{
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new OnClick());
		lvResult = (ListView) findViewById(R.id.lvResult);
		// Both the adapter and data point to the static AcRemoteSearch.data, so a position in the
		// list indexes into the same list.
		adapter = new SearchAdapter(this, AcRemoteSearch.data);
		lvResult.setAdapter(adapter);
		lvResult.setOnItemClickListener(new OnItemClick());
		title = getIntent().getStringExtra("deviceName");
		if(!TextUtils.isEmpty(title))
			tvTitle.setText(title);
		data = AcRemoteSearch.data;
	}
	public void OpenDownFile(String fileName)
	{
		if(fileName.contains(".3gp"))
		{
			Intent it = new Intent(Intent.ACTION_VIEW);
			File f = new File(fileName);
			Uri uri = Uri.fromFile(f);
			it.setDataAndType(uri, "video/3gp");
			startActivity(it);
		}else if(fileName.contains(".jpg"))
		{
			Intent it = new Intent(Intent.ACTION_VIEW);
			File f = new File(fileName);
			Uri uri = Uri.fromFile(f);
			it.setDataAndType(uri, "image/*");
			startActivity(it);
		}
	}
	/**
	 * Builds a flat local name from the device path by dropping separators, brackets and the
	 * listed substrings. For example, /rec/ch1[2]-x.jpg becomes recch12x, to which the worker
	 * appends .jpg again.
	 */
	private String getFileName(TVideoFile VideoFile)
	{
		String fileName = VideoFile.FileName;
		fileName = fileName.replace("/", "");
		fileName = fileName.replace("-", "");
		fileName = fileName.replace(".", "");
		fileName = fileName.replace("[", "");
		fileName = fileName.replace("]", "");
		fileName = fileName.replace("idea120", "");
		fileName = fileName.replace("jpg", "");
		return fileName;
	} 
	public class OnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
			case R.id.btnBack:
				// A running download is cancelled first. The 300 ms sleep gives the worker time to
				// see the cleared flag before the partial file named by fileName is deleted here.
				if(isDowning)
				{
					isDowning = false;
					try
					{
						Thread.sleep(300);
					}catch (Exception e)
					{
					}
					File f = fileName == null ? null : new File(fileName);
					if(f != null && f.exists())
						f.delete();
				}
				finish();
				break;
			case R.id.btnSearch:
				onSearchRequested();
				break;
			default:
				break;
			}
		}
	}
	class OnItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, final int position, long id)
		{
			// Stored in the static CommonData.VideoFile, which the worker thread reads for the
			// whole download, so a tap while a download runs is ignored.
			if (isDowning)
				return;
			CommonData.VideoFile=data.get(position);
				// Set before the thread starts, so a second tap during thread setup is already
				// ignored.
				isDowning = true;
				progressDialog.setProgress(0);
				Thread t = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Dwonplayer = new PlayerDownFileCore(CommonData.VideoDeviceId);
						TDateTime starttime=new TDateTime();
						TDateTime endtime=new TDateTime();
						// The file's start and end fields become the time window passed to
						// StartDownFile.
						starttime.iYear=CommonData.VideoFile.syear;
						starttime.iMonth=CommonData.VideoFile.smonth;
						starttime.iDay=CommonData.VideoFile.sday;
						starttime.iHour=CommonData.VideoFile.shour;
						starttime.iMinute=CommonData.VideoFile.sminute;
						starttime.iSecond=CommonData.VideoFile.ssecond;
						
						endtime.iYear=CommonData.VideoFile.eyear;
						endtime.iMonth=CommonData.VideoFile.emonth;
						endtime.iDay=CommonData.VideoFile.eday;
						endtime.iHour=CommonData.VideoFile.ehour;
						endtime.iMinute=CommonData.VideoFile.eminute;
						endtime.iSecond=CommonData.VideoFile.esecond;
						isdownSuccess = false;
						try{
							if(CommonData.VideoFile.FileName.contains("jpg"))
							{
								// A copy already on disk is opened directly, and no download or
								// dialog is started.
								fileName =  Config.DownLoadVideo+getFileName(CommonData.VideoFile)+".jpg";
							}else
							{
								fileName = Config.DownLoadVideo+getFileName(CommonData.VideoFile)+".3gp";
							}
							File f = new File(fileName);
							if(f.exists())
							{
								OpenDownFile(fileName);
								isDowning = false;
								return;
							}
						}catch(Exception e)
						{
							e.printStackTrace();
						}
						handler.sendEmptyMessage(SHOWDIALOG);
						int ret = Dwonplayer.StartDownFile(CommonData.VideoFile.FileName, CommonData.VideoFile.nFileSize, 0,starttime,endtime);
						Log.e("Dwonplayer.StartDownFile", "Dwonplayer.StartDownFile ret is " + ret+CommonData.VideoFile.FileName);
						// A nonzero return is treated as a started download; zero leads to the
						// failure message.
						if (ret != 0)
						{
							File f =null;
							int emptyFrames = 0;
							boolean isOther=false;
							DataOutputStream out =null;
							try
							{
								if(CommonData.VideoFile.FileName.contains("jpg"))
								{
									fileName =  Config.DownLoadVideo+getFileName(CommonData.VideoFile)+".jpg";
								}else
								{
									fileName = Config.DownLoadVideo+getFileName(CommonData.VideoFile)+".3gp";
								}
								f = new File(fileName);
								if(f.exists())
								{
									OpenDownFile(fileName);
									isDowning = false;
									return;
								}
								// Creates the download folder on first use, before the empty file
								// and its stream are created.
								File fileDir = new File(Config.DownLoadVideo);
								if (!fileDir.exists())
									fileDir.mkdirs();
								f.createNewFile();
								out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
							} catch (Exception e)
							{
								e.printStackTrace();
								Dwonplayer.StopDownFile();//停止下载
								if (isOther)
								{
									try
									{
										out.close();
									} catch (Exception e2)
									{
									}
								}
								// If the file or stream cannot be created, the download is
								// stopped, the failure toast is shown and any file already created
								// is removed.
								handler.sendEmptyMessage(FailAndDISMISSDIALOG);
								if (f != null && f.exists())//删除已经下载的文件
									f.delete();
								isDowning = false;
								return;
							}
							// Ends on cancel (isDowning cleared), a null frame, an error, a stall
							// or completion.
							while (isDowning)
							{
								try
								{
									TDownFrame tmpTDownFrame = Dwonplayer.GetDownFileData();
									if (tmpTDownFrame == null) {
										handler.sendEmptyMessage(FailAndDISMISSDIALOG);
										break;
									}
									Log.e("GetDownFileData", "DownFrame.iLen is "+tmpTDownFrame.iLen+"DownFrame.DownOver is "+tmpTDownFrame.DownOver+" Have download size is "+Dwonplayer.CurrentDownSize);
									// Only frames with data are written; a zero-length frame means
									// nothing has arrived yet or the transfer has ended.
									if (out != null && tmpTDownFrame.iData != null && tmpTDownFrame.iLen > 0)
										out.write(tmpTDownFrame.iData);
									int downpos = Dwonplayer.GetDownPos();//获取下载百分比
									Message msg = Message.obtain();
									msg.what = SETPROGRESS;
									msg.arg1 = downpos;
									handler.sendMessage(msg);
									// Counts consecutive empty frames, each followed by a 100 ms
									// pause; any frame with data resets the count.
									if (tmpTDownFrame.iLen == 0)
									{
										emptyFrames++;
										Thread.sleep(100);
									} else
										emptyFrames = 0;
									// More than 250 empty frames in a row, at least 25 seconds of
									// pauses without data, counts as a stall and fails the
									// download.
									if (emptyFrames > 250){//下载失败
										Dwonplayer.StopDownFile();//停止下载
										if (out != null)//关闭流
											out.close();
										if(f != null && f.exists())//删除已经下载的文件
											f.delete();
										handler.sendEmptyMessage(FailAndDISMISSDIALOG);
										isDowning = false;
										return;
									}
									// Completion needs both a 100 percent position and an empty
									// frame, so a last data frame reported at 100 is still written
									// before the file is closed and opened.
									if (downpos == 100 && tmpTDownFrame.iLen == 0)//下载完成
									{
										handler.sendEmptyMessage(DISMISSDIALOG);//隐藏对话框
										try{
											Dwonplayer.StopDownFile();//停止下载
											if (out != null)
												out.close();//关闭流
											AcSearchRecordResult.this.OpenDownFile(fileName);//打开文件
										}catch (Exception e)
										{
											e.printStackTrace();
										}
										isDowning = false;
										isdownSuccess = true;
										break;
									}
								} catch (Exception e)
								{
									e.printStackTrace();
									if (f != null && f.exists())//删除已经下载的文件
										f.delete();
									handler.sendEmptyMessage(FailAndDISMISSDIALOG);
									break;
								}
							}
							// After a cancel, a null frame, an error or any other exit that was not a
							// completed download, stops the download, closes the stream and removes
							// the partial file.
							if(!isdownSuccess)
							{
								Dwonplayer.StopDownFile();
								try
								{
									if (out != null)
										out.close();
								} catch (Exception e)
								{
								}
								isDowning = false;
							}
							if(!isdownSuccess && (f != null && f.exists()))//删除未下载完成的文件
								f.delete();
						} else
						{
							handler.sendEmptyMessage(FailAndDISMISSDIALOG);
							isDowning = false;
						}
					}
				});
				t.start();
		}
	}
	/**
	 * Handler(Callback) binds to the looper of the thread that creates it. As a field it is built
	 * with the activity on the main thread, so handleMessage runs there and may touch the dialog.
	 */
	@SuppressWarnings("deprecation")
	Handler handler = new Handler(new android.os.Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)	{
			case SETPROGRESS:
				progressDialog.setProgress(msg.arg1);
				break;
			case DISMISSDIALOG:
				progressDialog.setProgress(0);
				progressDialog.dismiss();
				break;
			case SHOWDIALOG:
				progressDialog.show();
				break;
			// Sent on each failure path: a null frame, a stall, an exception, a file that cannot
			// be created, or a StartDownFile return of zero.
			case FailAndDISMISSDIALOG:
				Toast.makeText(AcSearchRecordResult.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
				progressDialog.setProgress(0);
				progressDialog.dismiss();
				break;
			default:
				break;
			}
			return false;
		}
	});
}
