/*
 * Shows the local settings screen and saves each change as soon as a control is toggled. The
 * do-not-disturb and voice options are read from a settings file once in onCreate, with a new
 * AlertOption used when nothing is read. The whole object is written back on every toggle of
 * either option. The screen-scale flag and the picker value "progresslength" are kept in shared
 * preferences instead. onCreate loads all of these values before initView, because initView sets
 * the toggles from them and only then attaches the listeners, so the first setChecked calls cause
 * no writes.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.MeldeRix.entity.AlertOption;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.ui.component.PtzPickerDialog;
import com.MeldeRix.utils.SharedPrefsUtil;
import com.MeldeRix.utils.Utils;
import com.MeldeRix.zhongjiaan.R;

public class AcNativeSetting extends Activity{
	
	
	
	private static final String SETTING_PATH = "/sdcard/NewUMEye/setting.dat";
	
	public static final String SCREEN_SCALE = "screen_scale";
	private ToggleButton cbWurao;
	private ToggleButton cbVoice;
	private ToggleButton tgScale;
	
	AlertOption alertOption;
	
	private Button backbtn;
	public int screenScale = 0;
	/**
	 * Defaults to 4 until a stored value is read. Values written later always come from the picker
	 * as its index plus one, so they start at 1.
	 */
	private int progresslength = 4;
	
	PtzPickerDialog ppd;
	TextView tvPtz;
	
	SharedPreferences.Editor editor;
	
	private AppMain appMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_native_setting);
		appMain=(AppMain)this.getApplication();
		
		// Uses the same key that onPtzSet writes, so a picked value is shown the next time the
		// screen opens.
		progresslength = SharedPrefsUtil.getValue(this, "progresslength", 4);
		
		alertOption=Utils.readAlertOption(SETTING_PATH);
		if(alertOption==null){
			alertOption=new AlertOption();
		}
		
		screenScale = SharedPrefsUtil.getValue(this, SCREEN_SCALE, 0);
		
		initView();
		
	}
	
	
	public void initView(){
		OnClick onclick=new OnClick();
		backbtn=(Button) findViewById(R.id.back_btn);
		cbWurao=(ToggleButton) findViewById(R.id.cbwurao);
		tgScale=(ToggleButton) findViewById(R.id.tg_scale_screen);
		cbVoice=(ToggleButton) findViewById(R.id.cbvoice);
		tvPtz = (TextView)findViewById(R.id.tv_ptz);
		
		findViewById(R.id.layout_ptz).setOnClickListener(onclick);
		backbtn.setOnClickListener(onclick);
		
		tvPtz.setText(""+progresslength);
		
		UserInfo userInfo = appMain.getUserInfo();
		// The alarm settings block is hidden only for a local-mode user. A null user info leaves
		// it visible.
		if(userInfo!=null && userInfo.isLocalMode()){
			findViewById(R.id.layout_alarm_setting).setVisibility(View.GONE);
		}
		
		// a checked do-not-disturb toggle is stored as ckwurao == 0
		if(0==alertOption.ckwurao){
			cbWurao.setChecked(true);
		}else{
			cbWurao.setChecked(false);
		}
		
		// Voice uses 1 for checked, the opposite of the do-not-disturb encoding above.
		if(1==alertOption.ckVioce){
			cbVoice.setChecked(true);
		}else{
			cbVoice.setChecked(false);
		}
		
		tgScale.setChecked(screenScale==1);
		
		// The listeners are attached only after the initial states are set, so restoring the
		// toggles writes nothing back.
		cbWurao.setOnCheckedChangeListener(new Listener());
		cbVoice.setOnCheckedChangeListener(new Listener());
		tgScale.setOnCheckedChangeListener(new Listener());
	}
	
	
	class Listener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton cb, boolean isCheck) {
			if(cb.getId()==R.id.cbwurao){
				if(isCheck){
					alertOption.ckwurao=0;
				}else{
					alertOption.ckwurao=1;
				}
				// The whole AlertOption is rewritten, so the other option's current value is saved
				// again too.
				Utils.writeAlertOption(alertOption, SETTING_PATH);
			}else if(cb.getId()==R.id.cbvoice){
				if(isCheck){
					alertOption.ckVioce=1;
				}else{
					alertOption.ckVioce=0;
				}
				Utils.writeAlertOption(alertOption, SETTING_PATH);
			}else if(cb.getId()==R.id.tg_scale_screen){
				// Stored as 1 or 0, which onCreate reads back and compares with 1 to restore the
				// toggle.
				SharedPrefsUtil.putValue(AcNativeSetting.this, SCREEN_SCALE, isCheck?1:0);
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				GoBack();
				break;
			case R.id.layout_ptz:
				// The dialog is built once and reused. setPtz runs before every show so it opens
				// on the current value.
				if(ppd==null){
					ppd = new PtzPickerDialog(AcNativeSetting.this,R.style.MMTheme_DataSheet,
							getString(R.string.native_ptz), progresslength,new PtzPickerDialog.OnPTZSetListener() {
								@Override
								public void onPtzSet(int ptz) {
									// The picker reports a 0-based index. For example, index 4
									// shows and stores 5.
									tvPtz.setText(""+(ptz+1));
									progresslength = ptz+1;
									SharedPrefsUtil.putValue(AcNativeSetting.this, "progresslength", progresslength);
								}
							},10);
				}
				ppd.setPtz(progresslength);
				ppd.show();
				break;
			default:
				break;
			}
		}
		
	}
	
	public void GoBack(){
		finish();
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through GoBack, and returning true stops the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			GoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
