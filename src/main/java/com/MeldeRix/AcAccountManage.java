/*
 * Shows the account settings screen, where a toggle controls an auto-login flag stored as an int
 * under the key "auto". onCreate loads the flag from a private SharedPreferences file and sets the
 * toggle from it. Each later change to the toggle writes 1 or 0 back. Tapping the change-password
 * row opens AcChangPassword, and the back button closes the screen.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import com.MeldeRix.zhongjiaan.R;

/**
 * 账户管理
 */
public class AcAccountManage extends Activity implements OnClickListener {
	/**
	 * Both sp and editor are created once in onCreate, and the toggle listener reuses the same
	 * editor for every commit.
	 */
	SharedPreferences sp;
	private Editor editor;
	
	/**
	 * Only the value 1 counts as on when read; any other stored value, including the default 0,
	 * shows the toggle off.
	 */
	public static final String AUTO_LOGIN="auto";
	
	/**
	 * Static, and holds the application context, not the activity; it stays null until onCreate
	 * has run once.
	 */
	public static Context context;
	
	private int isAuto;
	ToggleButton tgAuto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getApplicationContext();
		setContentView(R.layout.ac_account_manage);
		tgAuto=(ToggleButton) findViewById(R.id.auto_login);
		findViewById(R.id.rl_changepassword).setOnClickListener(this);

		// The file is named after the class's simple name, so any other reader of the flag must
		// open the same file name.
		sp = this.getSharedPreferences(AcAccountManage.class.getSimpleName(),
				Activity.MODE_PRIVATE);
		 editor = sp.edit();
		 isAuto=sp.getInt(AUTO_LOGIN, 0);
		if (isAuto==1)
		{
			tgAuto.setChecked(true);
			
		} else {
			tgAuto.setChecked(false);
		}
		
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The listener is attached after the initial setChecked, so loading the saved state does
		// not write it back.
		tgAuto.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					editor.putInt(AUTO_LOGIN, 1);
				}else {
					editor.putInt(AUTO_LOGIN, 0);
				}
				editor.commit();
			}
		});
	}
	
	/**
	 * Only the change-password row registers this activity as its listener, so every call here
	 * opens AcChangPassword.
	 */
	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, AcChangPassword.class));
	}
	
	
}
