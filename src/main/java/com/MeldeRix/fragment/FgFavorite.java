/*
 * Lists the user's favorite devices. The device ids stored as keys in the "favorite" preferences
 * are matched against AppMain's node list inside the GetList AsyncTask. Matching nodes are flagged
 * isFavorite and shown. GetList runs on every onCreateView, so the list follows preference changes
 * made elsewhere. A tap passes the node to the OnClickItemToAddListener, and the menu button opens
 * the sliding menu once setSm has been called.
 */
package com.MeldeRix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.MeldeRix.AppMain;
import com.MeldeRix.adapter.FavoriteAdapter;
import com.MeldeRix.entity.OnClickItemToAddListener;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.zhongjiaan.R;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FgFavorite extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**本地存储的文件名*/
	public static String fileName="favorite";
	private View view;
	private Activity con;
	private FavoriteAdapter adapter;
	private List<PlayNode> nodeList;
	private SlidingMenu sm;
	private ListView list;
	SharedPreferences pref;
	private Button btnMenu;
	public AppMain appMain;
	private OnClickItemToAddListener onClickItemToAddListener;

	public OnClickItemToAddListener getOnClickItemToAddListener() {
		return onClickItemToAddListener;
	}

	public void setOnClickItemToAddListener(
			OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	/**
	 * pref and appMain must be set here, because GetList reads both on its background thread.
	 */
	public void onCreate(Bundle savedInstanceState) {
		con = getActivity();
		pref=con.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		 appMain=(AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null)
			initeView(inflater, container); // 创建mainView用的
		// A new task is needed each time, because an AsyncTask instance can run only once.
		new GetList().execute();
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
			Log.i("slide", "JobFragment-removeView");
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_favorite, container, false);
		list = ((ListView) view.findViewById(R.id.lvLive));
		// Starts empty; GetList replaces it with the matched nodes.
		nodeList = new ArrayList<PlayNode>();
		adapter = new FavoriteAdapter(con, nodeList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		btnMenu.setOnClickListener(this);
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}


	public void onPause() {
		super.onPause();
		Log.i("slide", "JobFragment--onPause");
	}

	public void onStop() {
		super.onStop();
		Log.i("slide", "JobFragment--onStop");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.menu_btn:
			if (sm != null) {
				sm.showMenu();
			}
			break;

		}
	}
	


	class GetList extends AsyncTask<Void, Void, List<PlayNode>> {
		private ShowProgress progressDialog;// each run dismisses its own dialog
		@Override
		protected List<PlayNode> doInBackground(Void... params) {
			// For each stored key, the first node with an equal device id is added and the inner
			// loop breaks. Keys with no matching node are skipped, and the order follows the
			// preference keys, not the node list. For example, 3 keys against 10 nodes makes at
			// most 30 comparisons.
			List<PlayNode> NodeList = appMain.getNodeList();
			List<PlayNode> playList=new ArrayList<PlayNode>();
			Map<String, ?> map = pref.getAll();
			Object[] key = map.keySet().toArray();
			for (int i = 0; i < key.length; i++) {
				for (int j = 0; j < NodeList.size(); j++) {
					String id=NodeList.get(j).getDeviceId();
					if (key[i].equals(id)) {
						playList.add(NodeList.get(j));
						// This sets the flag on the node objects in AppMain's list itself, so
						// other screens that use that list see it.
						NodeList.get(j).isFavorite=true;
						Log.i("nodeName", "NodeList.get(j):\t"+NodeList.get(j).getName());
						break;
					}
				}
			}
			return playList;
		}

		@Override
		protected void onPostExecute(List<PlayNode> result) {
			// Dismisses the dialog this run created in onPreExecute.
			progressDialog.dismiss();
			// nodeList is replaced so that onItemClick indexes the same list the adapter shows.
			nodeList = result;
			adapter.setNodeList(result);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ShowProgress(con);
			progressDialog.setMessage(R.string.loadingText);
			// The user can dismiss the dialog by touching outside it; the load still runs to the
			// end.
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
			super.onPreExecute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The listener is optional; without one, taps do nothing.
		if (onClickItemToAddListener != null) {
			onClickItemToAddListener.playItemNode(nodeList.get(position));
		}
	}
	
}
