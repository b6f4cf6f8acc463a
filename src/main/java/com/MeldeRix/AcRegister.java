/*
 * Collects registration details, checks them on the UI thread and, if every check passes,
 * registers the account with the server in an AsyncTask. The order of the checks decides which
 * message the user sees: an empty email first, then an empty name, password or confirmation, a
 * password shorter than six characters, a mismatched confirmation, and finally an email without
 * "@". RegisterThread shows a progress dialog and reads the values that onClick copied into the
 * public string fields. It calls PlayerClient in the background, then toasts success and closes
 * the screen, or reports a failure based on the server's error text.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;

public class AcRegister extends Activity implements View.OnClickListener{
	
	public EditText phone;
	public EditText userName;
	public EditText email;
	public EditText password;
	public EditText confirm;
	
	public String name;
	public String pass;
	public String pho;
	public String ema;
	public String con;
	
	private  PlayerClient playerclient;
	/**
	 * The same client type is set on the login parameters and passed to RegisterAccountByNoActive.
	 */
	public static int NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE			= 3;
	private TextView tv_have;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_register);

		userName=(EditText) findViewById(R.id.et_user);
		password=(EditText) findViewById(R.id.et_pass);
		confirm=(EditText) findViewById(R.id.et_pass_confirm);
		phone=(EditText) findViewById(R.id.phone);
		email=(EditText) findViewById(R.id.et_email);
		tv_have=(TextView) findViewById(R.id.tv_back);
		tv_have.setText(Html.fromHtml("<u>"+getString(R.string.have_account_to_back)+"</u>"));
		
		playerclient=new PlayerClient();
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		tv_have.setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
			
		case R.id.btn_register:
			
			// The texts are copied into fields so that doInBackground can read them on the worker
			// thread after onClick has returned.
			name=userName.getText().toString();
			pass=password.getText().toString();
			pho=phone.getText().toString();
			ema=email.getText().toString();
			con=confirm.getText().toString();
			
			if (TextUtils.isEmpty(ema)) {
				Show.toast(AcRegister.this, R.string.input_not_empty);
				return;
			}
			
			if (TextUtils.isEmpty(name)
					|| TextUtils.isEmpty(pass)
					|| TextUtils.isEmpty(con)) {// don't have the data input by usr.  will return.
				Show.toast(AcRegister.this, R.string.input_not_empty);
				return;
			}
			
			// For example, a five-character password fails here and the error is shown on the
			// password field.
			if (pass.length() < 6) {
				password.setError(getResources().getString(R.string.error_invalid_password));
				password.requestFocus();
				return;
			}
			
			if (!con.equals(pass)) {
				confirm.setError(getResources().getString(R.string.pass_not_match));
				confirm.requestFocus();
				return;
			}
			
			if (!ema.contains("@")) {
				email.setError(getString(R.string.error_invalid_email));
				email.requestFocus();
				return;
			}
			
			// Each tap that passes validation starts a new task.
			new RegisterThread().execute();
			
			break;
			
		case R.id.tv_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	public class RegisterThread extends AsyncTask<Void, Void, Integer> {
		
		private  ShowProgress pd;
		private String erro;
		
		@Override
		protected void onPostExecute(Integer result) {
			pd.dismiss();
			// Only a positive result from RegisterAccountByNoActive counts as success. Zero or
			// below means erro was filled in doInBackground.
			if(result>0){
				Show.toast(AcRegister.this, R.string.register_success);
				finish();
			}else {
				// A failure whose error text contains this fixed marker is reported as a user name
				// that already exists. Any other failure is reported as a connection failure.
				if(erro.contains("\ufffd\u00fb\ufffd\ufffd\ufffd\u05e2\ufffd\ufffd")){
					Show.toast(AcRegister.this, R.string.user_name_already_exists);
				}else {
					Show.toast(AcRegister.this, R.string.connectserverfail);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Each task is a new instance, so each one creates its own progress dialog here.
			if(pd==null){
				pd=new ShowProgress(AcRegister.this);
			}
			
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			
			String server=StreamData.ServerAddress;
			// An address without a port gets 8300, and the result is written back to the shared
			// StreamData field for later users. For example, "host" becomes "host:8300" and splits
			// into "host" and port 8300.
			if(!server.contains(":")){
				server+=":8300";
				StreamData.ServerAddress=server;
			}
			
			String temp[]=server.split(":");
			String address=temp[0];
			int zhuiJiaPort= Integer.parseInt(temp[1]);
			
			TLoginParam tmpLoginParam = new TLoginParam();
			tmpLoginParam.iClientType = NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE;
			tmpLoginParam.sDevModel = "Android";
			tmpLoginParam.sDevVersion = "v1.0.1";
			tmpLoginParam.sClientCustomFlag = StreamData.CustomName;
			tmpLoginParam.sClientOwner = "umeye";
			tmpLoginParam.sClientLanguage = Utility.isZh(AcRegister.this) ? "SimpChinese":"English";

			if(playerclient!=null){
				Intent intent = new Intent(AcRegister.this,PushService.class);
				stopService(intent);
			}
			// The client is given the server, the port and the entered credentials before the
			// register call uses them.
			playerclient.InitParam(address, zhuiJiaPort, name,pass,StreamData.imsi,null);
			Log.i("RegisterThread", "address:"+address+",\ufffd\u02ff\ufffd:"+zhuiJiaPort+"StreamData.imsi:"+StreamData.imsi);
			int registerRet = playerclient.RegisterAccountByNoActive(StreamData.imsi,NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE
  				,name, pass, ema,"",pho);
			Log.e("registerRet", "registerRet : "+registerRet);
			// The error text is fetched only on failure, and before RealseClient runs below.
			if(registerRet<=0){
				erro=playerclient.GetLastError();
				String tmp=playerclient.GetLastError();
				Log.e("erro", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2 : "+erro+","+tmp);
			}
			// The client is released after every attempt, and the raw result goes to
			// onPostExecute.
			playerclient.RealseClient();
			return registerRet;
		}
		
	}
	
	
	

	
	
}
