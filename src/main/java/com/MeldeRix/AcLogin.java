/*
 * Shows the login screen, fills it from a config XML file in the app's data directory, and logs in
 * through a PlayerClient on a background thread that reports to a main-thread Handler. onCreate
 * wires the views and a popup for editing the server address, then initeDate loads stored values
 * and may start login at once: in local mode always, otherwise when the saved "auto" flag is set
 * and the intent is not from a logout. LoginServer checks input and splits
 * StreamData.ServerAddress before LoginThread reuses or rebuilds the client. On success,
 * credentials go back into StreamData, shared preferences and the XML file, and AcMain opens.
 * Static StreamData fields carry server, user, password and file paths between all these methods.
 */
package com.MeldeRix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.ConfigXml;
import com.MeldeRix.entity.LoginStateCode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.ApplicationUtils;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.utils.Utils;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;

import java.io.File;
import java.io.RandomAccessFile;

public class AcLogin extends Activity implements View.OnClickListener {

	/** 启动推送服务 */
	protected static final int PUSHSERVICE_ISRUN = 1;

	protected static final int UPDATA = 0;

	/** 成功 */
	protected static final int OK = -555;
	/** 日志标签 */
	private static final String LOGININFO = "loginInfo";
	/**
	 * Filled by initeDate from Utils.getImsi, then copied to StreamData.imsi and passed to every
	 * PlayerClient.InitParam and UserInfo built here.
	 */
	protected String imsi;

	public EditText editUser; // 用户名输入框
	public EditText editPassword; // 密码输入框
	public TextView textRegister; // 注册Text
	public TextView textForget; // 忘记密码Text
	/**
	 * Remember-password box: its state decides whether the stored password is shown, and it is
	 * saved as the "auto" preference and the XML remember attribute.
	 */
	public CheckBox cbRemeber;
	ImageView loginDomo;

	private AppMain appMain;
	boolean isAutoLogin; // 是否有自动登陆标记

	private View server_btn;

	/**
	 * Popup holding the server address field and its confirm and cancel buttons, toggled by
	 * server_btn.
	 */
	private PopupWindow pw;

	protected Dialog dialog;
	/**
	 * Created lazily by LoginServer before any login thread starts, so Uihandler can always
	 * dismiss it.
	 */
	private ShowProgress progressDialog;

	/**
	 * Copies of the stored credentials taken in initeDate to pre-fill the fields.
	 */
	private String mUserID;

	private String mPassword;


	/**
	 * Fixed credentials used instead of the text fields when logging in offline.
	 */
	private static final String LOCALPASSWORD = "nologinuser";

	private static final String LOCALUSER = "nologinuser";

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_login); // 加载布局文件
		appMain = (AppMain) getApplicationContext();
		editUser = (EditText) findViewById(R.id.et_user); // 获取用户名输入框
		editPassword = (EditText) findViewById(R.id.et_password); // 获取密码输入框
		textRegister = (TextView) findViewById(R.id.txt_register);// 获取注册Text
		textForget = (TextView) findViewById(R.id.txt_forget);// 获取忘记密码Text
		loginDomo = (ImageView) findViewById(R.id.login_demo);

		String s = getString(R.string.register);
		String s1 = getString(R.string.forget_pass);

		// Wrapped in underline markup so the two texts look like links.
		textRegister.setText(Html.fromHtml("<u>" + s + "</u>"));
		textForget.setText(Html.fromHtml("<u>" + s1 + "</u>"));
		cbRemeber = (CheckBox) findViewById(R.id.ck_login_remenber); // 获取记住密码CheckBox

		textRegister.setOnClickListener(this);
		textForget.setOnClickListener(this);
		loginDomo.setOnClickListener(this);

		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.clear_btn).setOnClickListener(this);

		findViewById(R.id.log_btn).setOnClickListener(this);

		server_btn = findViewById(R.id.server_btn);
		server_btn.setOnClickListener(this);

		// 初始化服务器地址设置对话框
		View view = LayoutInflater.from(this).inflate(R.layout.popup, null);
		view.setBackgroundResource(R.drawable.popup_bg);

		viewSure = (Button) view.findViewById(R.id.button1_sure);
		viewCancel = (Button) view.findViewById(R.id.button2_cancel);
		txtAddress = (EditText) view.findViewById(R.id.server_id);

		viewSure.setOnClickListener(this);
		viewCancel.setOnClickListener(this);

		pw = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		pw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_bg));
		// 设置此参数获得焦点，否则无法点击
		pw.setFocusable(true);
		// 需要设置背景，点击外边和back键才能使窗口消失
		pw.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		pw.setOutsideTouchable(true);

		// Must run before the next line, because it loads StreamData.ServerAddress from the config
		// file that the popup field then shows.
		initeDate();
		txtAddress.setText(StreamData.ServerAddress);
		Utility.isDayOrMonthFirstStart(this);
	}

	/**
	 * Loads stored settings into StreamData and the fields, records IMSI and version, then decides
	 * whether to log in without a tap.
	 */
	void initeDate() {

		StreamData.CustomName = getString(R.string.custom_name);
		// Absolute paths inside the app's private data directory; writeToXML writes the config
		// path and PlayerClient.SetSaveDirName gets the node list path.
		StreamData.ConfigXmlname = "//data//data//" + getPackageName()
				+ "//" + StreamData.ConfigXmlname_1;
		StreamData.NodelistXmlname = "//data//data//" + getPackageName()
				+ "//" + StreamData.NodelistXmlname_1;

		ConfigXml tmpXml = new ConfigXml();
		try {
			File file = new File(StreamData.ConfigXmlname);
			// With no file, StreamData keeps whatever values its static fields already held; a
			// parse error is caught, which may leave only some fields updated.
			if (file.exists()) {
				String xml = tmpXml.getXml(StreamData.ConfigXmlname);
				tmpXml.parseXml(xml);
				Log.d("tmpXml.username", tmpXml.username);
				StreamData.ServerAddress = tmpXml.server;
				StreamData.UserName = tmpXml.username;
				StreamData.Password = tmpXml.password;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mUserID = StreamData.UserName;
		mPassword = StreamData.Password;

		editUser.setText(mUserID);
		// Moves the cursor to the end of the pre-filled user name.
		CharSequence etusere = editUser.getText();
		if (etusere instanceof Spannable) {
			Spannable spanText = (Spannable) etusere;
			Selection.setSelection(spanText, etusere.length());
		}

		// The password is shown only if the box is already checked here; the auto-login branch
		// below checks it and fills the password itself.
		if (cbRemeber.isChecked()) {
			editPassword.setText(mPassword);
		}
		imsi = Utils.getImsi(this);

		StreamData.imsi = imsi;
		try {
			String versionName = Utils.getVersionName(this);
			StreamData.Version = versionName;
			Log.i(LOGININFO, "versionName:" + versionName + ",imsi:" + imsi);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the local_mode resource is "true", an offline login with the fixed credentials
		// starts at once and the field checks are skipped.
		if ("true".equals(getString(R.string.local_mode))) {
			LoginServer(true);

		} else {
			// A screen coming from a logout never auto-logs in, and it clears the flag so later
			// launches don't either.
			if (!getIntent().getBooleanExtra("isFromLogout", false)) {
				SharedPreferences autoFile = getSharedPreferences(
						AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE);
				int isAuto = autoFile.getInt("auto", 0);
				// A value of 1 is written by SaveLoginInfotoXml when the remember box was checked
				// at the last successful login.
				if (isAuto == 1) {
					isAutoLogin = true;
					cbRemeber.setChecked(true);
					editPassword.setText(mPassword);
					LoginServer(false);

				}

			} else {
				Editor spEditor = getSharedPreferences(
						AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE).edit();
				// 删除自动登录标记
				spEditor.putInt("auto", 0);
				spEditor.commit();

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private EditText txtAddress;
	private Button viewCancel;
	private Button viewSure;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.server_btn:
			if (pw.isShowing()) {
				pw.dismiss();
			} else {
				pw.showAsDropDown(server_btn);
			}

			break;

		case R.id.log_btn: {
			try {
				// Any exception from starting the log thread is swallowed, so the tap then has no
				// visible effect.
				appMain.getWriteLogThread().start();
			} catch (Exception e) {

			}
			break;
		}

		case R.id.clear_btn: {
			// Only the user name is cleared; the password field keeps its text.
			editUser.setText("");
			break;
		}

		case R.id.btn_login:
			LoginServer(false);
			break;
		case R.id.txt_register:

			startActivity(new Intent(this, AcRegister.class));

			break;
		case R.id.txt_forget:
			String user = editUser.getText().toString();
			// Passes the typed user name so the next screen can start with it.
			startActivity(new Intent(this, AcForgetPassword.class).putExtra(
					"user", user));
			break;
		case R.id.login_demo:

			startActivity(new Intent(this, AcTest.class));

			break;

		case R.id.button1_sure:
			pw.dismiss();
			String s = txtAddress.getText().toString().trim();
			// With no port, or an empty or non-numeric one, the default port 8300 is used.
			if (!s.matches(".*:\\d{1,5}")) {
				s = s.replaceAll(":.*", "") + ":8300";
			}

			StreamData.ServerAddress = s;
			// The address is saved at once, together with the current StreamData credentials and
			// remember state.
			StreamData.isRemenber = cbRemeber.isChecked();
			writeToXML();
			break;
		case R.id.button2_cancel:
			pw.dismiss();
			break;
		}
	}

	/**
	 * @param isLoginLocal
	 *            是否为本地离线登陆
	 */
	public void LoginServer(boolean isLoginLocal) {

		// Field checks apply only to server login; an offline login always passes.
		boolean isInput = CheckInput(isLoginLocal);

		if (isInput) {
			// The network check applies to offline login too.
			if (!ApplicationUtils.netState(this)) {
				Show.toast(this, R.string.net_error);
			} else {
				// One dialog is built and then reused for later attempts.
				if (progressDialog == null) {
					progressDialog = new ShowProgress(this);
					progressDialog.setMessage(R.string.loging);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				if (!isLoginLocal)
					progressDialog.show();

				// 把地址拆出来
				String[] temp = StreamData.ServerAddress.split(":");

				// 服务器地址
				String address = temp[0];
				// 端口号
				int port = Integer.parseInt(temp[1]);

				String userName = "";

				String password = "";
				if (!isLoginLocal) {
					userName = editUser.getText().toString();
					password = editPassword.getText().toString();
				} else {
					userName = LOCALUSER;
					password = LOCALPASSWORD;
				}

				// All network work happens off the UI thread; results come back only as messages
				// to Uihandler.
				LoginThread(address, port, userName, password, isLoginLocal);
			}

		}
	}

	/**
	 * Created during activity construction on the main thread, so its messages run there. msg.what
	 * is PUSHSERVICE_ISRUN to start PushService, OK to open AcMain, and any other value is an
	 * error code from GetLastErrorEx.
	 */
	@SuppressLint("HandlerLeak")
	private Handler Uihandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			progressDialog.dismiss();
			if (msg.what == PUSHSERVICE_ISRUN) {

				Intent it = new Intent(AcLogin.this, PushService.class);
				startService(it);

			}

			else if (msg.what == OK) {
				// Copies the fields back into StreamData so later screens see the credentials that
				// logged in.
				StreamData.UserName=editUser.getText().toString();
				StreamData.Password=editPassword.getText().toString();
				// 登录成功的话 跳转到主界面
				Intent intent = new Intent(AcLogin.this, AcMain.class);
				startActivity(intent);
				finish();
			}

			else {
				// Turns the error code into readable text for the toast.
				String des = LoginStateCode.GetDes(msg.what, AcLogin.this);
				System.out.println("\ufffd\ufffd\u00bd\u02a7\ufffd\ufffd:" + des);
				Show.toast(AcLogin.this, des);

			}
		};

	};

	/**
	 * Either reuses the logged-in client or builds a new one, calls the blocking LoginEx, and
	 * reports every outcome through Uihandler. A client is reused only while logged in with the
	 * same address, user, password and mode as the stored UserInfo; otherwise PushService is
	 * stopped and the old client released before a fresh one is configured.
	 */
	void LoginThread(final String address, final int port,
			final String userName, final String password,
			final boolean isLoginLocal) {

		new Thread() {
			public void run() {

				TLoginParam tmpLoginParam = Utility.initeLogin(AcLogin.this);
				String sDevVendorFlag;
				// Only these two custom names get the "qianming" vendor flag; every other build
				// uses "def".
				if ("cawdview_custom".equals(StreamData.CustomName)
						|| "qmeye_custom".equals(StreamData.CustomName))
					sDevVendorFlag = "qianming";
				else
					sDevVendorFlag = "def";
				PlayerClient playerclient = appMain.getPlayerclient();
				if (playerclient != null) {
					if (playerclient.IsLogin()) {
						if (appMain.getUserInfo() != null) {
							// The port is not part of this comparison; only address, user,
							// password and mode are checked.
							if (address.equals(appMain.getUserInfo()
									.getAddress())
									&& userName.equals(appMain.getUserInfo()
											.getUserName())
									&& password.equals(appMain.getUserInfo()
											.getPassword()) &&

									isLoginLocal == appMain.getUserInfo()
											.isLocalMode()) {
								// The reused session still saves the login info, so a change to
								// the remember box is kept.
								SaveLoginInfotoXml();
								Uihandler.sendEmptyMessage(OK);
								return;
							} else {
								stopService(new Intent(AcLogin.this,
										PushService.class));
								Log.d("islogin", "logout");
								// The old client is released before its replacement is created.
								playerclient.RealseClient();

								playerclient = new PlayerClient();
								playerclient.InitParam(address, port, userName,
										password, imsi, tmpLoginParam);
								// Save mode 1 marks offline login, 0 server login.
								playerclient.SetSaveMode(isLoginLocal ? 1 : 0); // 设置是否为本地登陆
								Log.e("initplayclient", "userName:" + userName
										+ ",address:" + address
										+ "\ufffd\ufffd\u00bc\u0123\u02bd\ufffd\ufffd"
										+ (isLoginLocal ? "\ufffd\ufffd\ufffd\ufffd" : "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
								playerclient.SetVendorClientFlag(
										sDevVendorFlag,
										StreamData.CustomName);
								playerclient
										.SetSaveDirName(StreamData.NodelistXmlname);
							}
						} else {
							stopService(new Intent(AcLogin.this,
									PushService.class));
							playerclient.RealseClient();

							playerclient = new PlayerClient();
							playerclient.InitParam(address, port, userName,
									password, imsi, tmpLoginParam);
							playerclient.SetSaveMode(isLoginLocal ? 1 : 0); // 设置是否为本地登陆
							playerclient.SetVendorClientFlag(sDevVendorFlag,
									StreamData.CustomName);
							Log.e("initplayclient", "userName:" + userName
									+ ",address:" + address
									+ "\ufffd\ufffd\u00bc\u0123\u02bd\ufffd\ufffd"
									+ (isLoginLocal ? "\ufffd\ufffd\ufffd\ufffd" : "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
							playerclient
									.SetSaveDirName(StreamData.NodelistXmlname);
						}

					} else {
						stopService(new Intent(AcLogin.this, PushService.class));
						playerclient.RealseClient();

						playerclient = new PlayerClient();
						playerclient.InitParam(address, port, userName,
								password, imsi, tmpLoginParam);
						playerclient.SetSaveMode(isLoginLocal ? 1 : 0); // 设置是否为本地登陆
						playerclient.SetVendorClientFlag(sDevVendorFlag,
								StreamData.CustomName);
						Log.e("initplayclient", "userName:" + userName
								+ ",address:" + address
								+ "\ufffd\ufffd\u00bc\u0123\u02bd\ufffd\ufffd"
								+ (isLoginLocal ? "\ufffd\ufffd\ufffd\ufffd" : "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
						playerclient
								.SetSaveDirName(StreamData.NodelistXmlname);
					}
				} else {
					// With no client at all there is nothing to stop or release, so a new one is
					// built directly.
					playerclient = new PlayerClient();
					playerclient.InitParam(address, port, userName, password,
							imsi, tmpLoginParam);
					playerclient.SetSaveMode(isLoginLocal ? 1 : 0); // 设置是否为本地登陆
					playerclient.SetVendorClientFlag(sDevVendorFlag,
							StreamData.CustomName);
					Log.e("initplayclient", "userName:" + userName
							+ ",address:" + address
							+ "\ufffd\ufffd\u00bc\u0123\u02bd\ufffd\ufffd" + (isLoginLocal ? "\ufffd\ufffd\ufffd\ufffd" : "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
					playerclient.SetSaveDirName(StreamData.NodelistXmlname);
				}

				// Blocks this thread; a result above zero means success.
				int result = playerclient.LoginEx();

				if (result > 0) {

					UserInfo userInfo = new UserInfo(address, userName,
							password, imsi, port, isLoginLocal);

					// AlarmService is started only for server logins and gets the server, user and
					// port.
					if (!isLoginLocal) {
						startService(new Intent(AcLogin.this,
								AlarmService.class).putExtra("server", address)
								.putExtra("user", userName)
								.putExtra("port", port));
					}

					appMain.setUserInfo(userInfo);
					// Starts PushService from the main thread while this thread goes on to fetch
					// the device list.
					Uihandler.sendEmptyMessage(PUSHSERVICE_ISRUN);
					CommonData.GetDataFromServer(playerclient, appMain); // 登陆成功后获取设备列表

					Config.InitUserDir(userInfo.getAddress(),
							userInfo.getUserName(), ""); // 初始化本地数据存储的文件夹
					// The new client is stored only after the device list is fetched; until then
					// appMain still holds the previous client reference.
					appMain.setPlayerclient(playerclient);
					SaveLoginInfotoXml();
					// Sent last, so AcMain opens only after the client, user info and files are in
					// place.
					Uihandler.sendEmptyMessage(OK);
				} else {

					// The error code is read before the client is released.
					int erroRet = playerclient.GetLastErrorEx();

					if (playerclient != null) {
						playerclient.setWriteLocal(false);
						playerclient.RealseClient();
					}
					Uihandler.sendEmptyMessage(erroRet);
				}
			};

		}.start();

	}

	// 输入信息检测
	public boolean CheckInput(boolean isLoginLocal) {

		// 用户名或者密码为空的检查
		if (!isLoginLocal) {

			// Returns false after a toast for the first empty field, user name before password.
			if (TextUtils.isEmpty(editUser.getText().toString())) {
				Show.toast(this, R.string.enter_user_name);
				return false;
			}
			if (TextUtils.isEmpty(editPassword.getText().toString())) {
				Show.toast(this, R.string.enter_password);
				return false;
			}
		}
		return true;

	}

	/**
	 * Called from the login thread on both success paths; reads the fields, stores them in
	 * StreamData, and saves the remember state both as the "auto" preference and in the XML file.
	 */
	private void SaveLoginInfotoXml() {
		// 更新StreamData里面的登陆信息
		StreamData.UserName = editUser.getText().toString();
		StreamData.Password = editPassword.getText().toString();

		StreamData.isRemenber = cbRemeber.isChecked();

		// 把自动登陆是否使用的标记传递给其他界面

		SharedPreferences autoFile = getSharedPreferences(
				AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE);
		Editor spEditor = autoFile.edit();

		spEditor.putInt("auto", cbRemeber.isChecked() ? 1 : 0);
		spEditor.commit();
		writeToXML();
	}

	public static void writeToXML() {
		// Values are escaped first, so a password a"b is written as a&quot;b and can't break the
		// attribute.
		String xmlStr = "<root>\n" + "<Item server=\""
				+ xmlAttr(StreamData.ServerAddress) + "\"" + " username=\""
				+ xmlAttr(StreamData.UserName) + "\"" + " password=\""
				+ xmlAttr(StreamData.Password) + "\"" + " imsi=\"" + xmlAttr(StreamData.imsi)
				+ "\" remember=\"" + StreamData.isRemenber + "\"/>\n"
				+ "</root>";

		try {
			File file = new File(StreamData.ConfigXmlname);
			if (file.exists()) {
				// Deleting first ensures a shorter new text doesn't leave bytes of the old file
				// after it, since RandomAccessFile writes over existing content.
				file.delete();
			}
			file.createNewFile();
			RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
			randomFile.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);
			randomFile.close();
		} catch (Exception e) {
			// Errors are only printed; if writing fails after createNewFile, the file can be left
			// empty.
			e.printStackTrace();
		}
	}

	/**
	 * String.valueOf turns null into the text "null" before escaping, so a missing value is
	 * written as that word.
	 */
	private static String xmlAttr(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

}
