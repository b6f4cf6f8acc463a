/*
 * Splash screen: a rotating loading image plays, and after two seconds the app opens AcMain if the
 * shared PlayerClient is logged in and the node list has entries, or AcLogin otherwise. The splash
 * then finishes. onPause and onResume report to StatService and stop or restart the animation.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.MeldeRix.zhongjiaan.R;
import com.baidu.mobstat.StatService;

public class AcLogo extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_logo);
		
		 anim = (ImageView)findViewById(R.id.loading_img);
		 apppMain = (AppMain)getApplicationContext();
		
		 // Created on the main thread, so the delayed task runs there and can start activities.
		 handler = new Handler();
		
		
		 handler.postDelayed(new Runnable() {
			 
				@Override
				public void run() {
					// 已登录且设备列表不为空时直接进入主界面，否则进入登录界面
					if(apppMain.getPlayerclient().IsLogin()&&apppMain.getNodeList().size()>0){
						startActivity(new Intent(AcLogo.this, AcMain.class));
					} else {
						startActivity(new Intent(AcLogo.this, AcLogin.class));
					}
					
					// Finishing removes the splash from the back stack.
					finish();
				}
			}, 2000);
		 
	}
	
	private Handler handler;
	
	ImageView anim;
	
	AnimationDrawable animDrawable;

	AppMain apppMain;
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		// Stops the rotation while hidden; onResume loads and starts a new one.
		anim.clearAnimation();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash, e.g. by Back, cancels the screen it would open.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		anim.startAnimation(operatingAnim);
		super.onResume();
	}

}
