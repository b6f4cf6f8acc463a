package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.StandInServer;
import com.Player.Source.TFileListNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceTreeTest {
	StandInServer s;
	int home;

	@Before
	public void setUp() {
		s = TestData.server();
		// Home's id is kept so later nodes can be added under it and a new directory's parent can
		// be checked.
		home = s.nodes(TestData.USER).get(0).dwNodeId;
		int dvr = s.addNode(TestData.USER, 0, 1, "Gate", "dvr-1").dwNodeId;
		s.addNode(TestData.USER, dvr, 2, "Gate-1", "dvr-1-1");
		TestData.login(TestData.USER, TestData.PASS);
	}

	static AcLiveList open() {
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		TestData.click(main, R.id.slide_devices);
		Intent i = TestData.next(main);
		// Checks that the slide opens AcLiveList, then builds the screen from that exact intent so
		// its extras carry over.
		assertEquals(AcLiveList.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(AcLiveList.class, i).setup().get();
	}

	static List<String> rows(AcLiveList a) {
		ListAdapter ad = ((ListView) a.findViewById(R.id.lvLive)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++)
			names.add(((PlayNode) ad.getItem(i)).getName());
		return names;
	}

	static void tap(AcLiveList a, int pos, int rowsAfter) {
		ListView lv = (ListView) a.findViewById(R.id.lvLive);
		// A null view is passed to performItemClick. The wait ends when the adapter shows
		// rowsAfter rows, which marks the end of navigation.
		lv.performItemClick(null, pos, pos);
		TestData.waitFor(() -> lv.getAdapter().getCount() == rowsAfter);
	}

	static void waitRows(AcLiveList a, int n) {
		TestData.waitFor(() -> rows(a).size() == n);
	}

	// Root nodes listed at once, directory and DVR taps go down, the broadcast refreshes.
	@Test
	public void treeListsRootGoesDownAndRefreshes() {
		AcLiveList a = open();
		waitRows(a, 2);
		// The root lists Home and Gate, and tapping Home shows its one child, Door.
		assertEquals(List.of("Home", "Gate"), rows(a));
		tap(a, 0, 1);
		assertEquals(List.of("Door"), rows(a));
		// Yard, added under Home, reaches the open screen only after GetDataFromServer reloads;
		// the current level then lists both children in order.
		s.addNode(TestData.USER, home, 2, "Yard", "cam-2");
		AppMain app = (AppMain) RuntimeEnvironment.getApplication();
		CommonData.GetDataFromServer(app.getPlayerclient(), app);
		waitRows(a, 2);
		assertEquals(List.of("Door", "Yard"), rows(a));

		// A second screen starts back at the root, and tapping Gate at position 1 goes into it to
		// list Gate-1.
		AcLiveList b = open();
		waitRows(b, 2);
		tap(b, 1, 1);
		assertEquals(List.of("Gate-1"), rows(b));
	}

	// The add button adds a directory under the shown parent; a long press renames one.
	@Test
	public void addAndRenameDirectory() {
		AcLiveList a = open();
		waitRows(a, 2);
		ListView lv = (ListView) a.findViewById(R.id.lvLive);
		// The long-press listener returns false for Gate at position 1 and true for Home. The
		// second call opens AcAddDir prefilled with Home's name.
		assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1));
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));
		AcAddDir rename = Robolectric.buildActivity(AcAddDir.class, TestData.next(a)).setup().get();
		EditText name = (EditText) rename.findViewById(R.id.et_user_alias);
		assertEquals("Home", name.getText().toString());
		name.setText("House");
		TestData.click(rename, R.id.btn_save);
		TestData.waitFor(rename::isFinishing);
		assertEquals("House", s.nodes(TestData.USER).get(0).sNodeName);

		// Inside Home, the add button opens AcAddDir for a new directory, and saving with an empty
		// name gives a toast.
		tap(a, 0, 1);
		TestData.click(a, R.id.add_btn);
		AcAddDir add = Robolectric.buildActivity(AcAddDir.class, TestData.next(a)).setup().get();
		TestData.click(add, R.id.btn_save);
		assertEquals("Enter a directory name", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_user_alias)).setText("Garage");
		TestData.click(add, R.id.btn_save);
		TestData.waitFor(add::isFinishing);
		List<TFileListNode> nodes = s.nodes(TestData.USER);
		// The newest server node is the one just made: type 0, named Garage, with Home as parent.
		// The list then shows it after Door.
		TFileListNode made = nodes.get(nodes.size() - 1);
		assertEquals("Garage", made.sNodeName);
		assertEquals(0, made.iNodeType);
		assertEquals(home, made.dwParentNodeId);
		waitRows(a, 2);
		assertEquals(List.of("Door", "Garage"), rows(a));
	}
}
