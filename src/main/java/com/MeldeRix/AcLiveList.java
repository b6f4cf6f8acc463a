/*
 * Browses the node tree from AppMain one level at a time. Each refresh starts a GetList task,
 * which asks CommonData.GetList for the children of currentParent in the background, then hands
 * the result to NodeList and the adapter on the main thread. Tapping a directory or DVR node moves
 * down one level. A CommonData.ACTION_NODE_LIST broadcast reloads the current parent through the
 * handler. The add button and a long press on a directory both open AcAddDir.
 */
package com.MeldeRix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.MeldeRix.adapter.DeviceManagerAdapter;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.zhongjiaan.R;

import java.util.List;

public class AcLiveList extends Activity implements  View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private Button btnBack;
	private ListView listView;
	private DeviceManagerAdapter deviceManagerAdapter;
	private AppMain appMain;
	private List<PlayNode> NodeList;
    protected static final int REFRESH = 0;
    private UpdateReceiver upReceiver;
    /**
     * Only ever incremented, once on each descent.
     */
    private int currentLevel;
    /**
     * Starts at 0, so the first load asks for the children of node id 0.
     */
    private int currentParent;

    /**
     * Reloads using the level and parent in force when the message is handled, not when it was
     * sent.
     */
    @SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
    {
	 	@Override
	 	public void handleMessage(Message msg) {
	 		
	 		super.handleMessage(msg);
	 		switch (msg.what)
	 		{
	 		case REFRESH:
	 			RefreshListView(currentLevel, currentParent);
	 			break;			
	 		}
	 	}   	
    };
    
    
    
    /** Called when the activity is first created. */ 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ac_live_list);
        appMain = (AppMain)getApplication();  
        btnBack = (Button) findViewById(R.id.menu_btn);
        btnBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lvLive);
	    deviceManagerAdapter = new DeviceManagerAdapter(AcLiveList.this);
		listView.setAdapter(deviceManagerAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		findViewById(R.id.add_btn).setOnClickListener(this);
		upReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonData.ACTION_NODE_LIST);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(upReceiver, filter);
        super.onCreate(savedInstanceState);
        RefreshListView(currentLevel, currentParent);
    }
    
    /**读取列表*/
    public void RefreshListView(int currentLevel, int currentParent){
    	// Starts from the application's node list, which GetList replaces with the result of
    	// CommonData.GetList for parentId.
    	GetList getListTask = new GetList(currentLevel,currentParent,appMain.getNodeList());
    	getListTask.execute();
    	
    }

    
    @Override
    protected void onDestroy()
    {
    	if (upReceiver != null) {
    		unregisterReceiver(upReceiver);
    	}
    	super.onDestroy();
    }

    @Override
	protected void onResume()
    {
    	super.onResume();

    	
    }

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.menu_btn:
			AcLiveList.this.finish();
			break;
		case R.id.add_btn:
			// Passes the parent currently being viewed as the currentParent extra.
			startActivity(new Intent(this, AcAddDir.class).putExtra("currentParent", currentParent));
			break;
		}
	}
	
	/**读取列表完成，更新listview*/
	class GetList extends AsyncTask<Void, Void, Void>{
		int level;
		int parentId;
		List<PlayNode> list;
		public GetList(int level,int parentId,List<PlayNode> list){
			this.level = level;
			this.parentId = parentId;
			this.list = list;
		}
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
				// The new level is built on the background thread and becomes NodeList only in
				// onPostExecute, on the main thread that onItemClick reads it from.
				list = CommonData.GetList(parentId,list);
				return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// NodeList stays null until the first task finishes, and each later task replaces it
			// as a whole.
			NodeList = list;
	    	deviceManagerAdapter.setNodeList(NodeList);
			super.onPostExecute(result);
		}
			
	}
	
    @Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
    	
		// position indexes NodeList. Directories and DVRs go down the tree the same way; taps on any
		// other node do nothing.
		if(NodeList.get(position).IsDirectory())//目录
		{
			currentLevel ++;
			// The tapped node's id becomes the parent whose children the next load fetches.
			currentParent = NodeList.get(position).node.dwNodeId;
			RefreshListView(currentLevel, currentParent);
		}
		else if(NodeList.get(position).IsDvr())
		{		
			Log.w("IsDvr", "IsDvr~~~~~~~~~~~~~~");
			currentLevel ++;
			currentParent = NodeList.get(position).node.dwNodeId;
			RefreshListView(currentLevel, currentParent);
		}
		
	}
    
	/** A long press on a directory opens AcAddDir to rename it. */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Returning false leaves long presses on non-directory nodes unconsumed.
		if (!NodeList.get(position).IsDirectory())
			return false;
		startActivity(new Intent(this, AcAddDir.class).putExtra("isModify", true)
				.putExtra("currentId", NodeList.get(position).node.dwNodeId));
		return true;
	}

	/**
	 * Receives only CommonData.ACTION_NODE_LIST, as set by the filter in onCreate.
	 */
	public class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handler.sendEmptyMessage(REFRESH);
			Log.w("AcMain_live_updata","\ufffd\u0431\ufffd\u02e2\ufffd\ufffd~~~~~~~~~~~~\ufffd\ufffd~~~~~");
		}
		
	}


 
}
