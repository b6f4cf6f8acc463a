package com.MeldeRix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.utils.ReadRecord;
import com.MeldeRix.utils.SaveRecord;
import com.MeldeRix.utils.SearchMsgThread;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmEventTest {
	/**
	 * App data directory holding the stored alarm and message lists. File paths are built by
	 * appending a name, so the trailing slash is required.
	 */
	static final String DIR = "/data/data/com.MeldeRix.zhongjiaan/";
	StandInServer s;
	AppMain app;

	@Before
	public void setUp() {
		s = TestData.server();
		new File(DIR + "AlarmList.xml").delete();
		new File(DIR + "MsgList.xml").delete();
		app = (AppMain) RuntimeEnvironment.getApplication();
	}

	static void confirm() {
		// Clicks the positive button of the newest AlertDialog, then runs queued main-thread work
		// so the click's effects are posted before the caller waits.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	// Alarms listed, tap marks read (AlarmList.xml), long press deletes one, delete all, refresh.
	@Test
	public void alarmsListedReadDeletedAndRefreshed() {
		s.addAlarm(TestData.USER, "cam-1", "motion");
		// Only the second alarm's id is kept, to prove later that the long press on row 1 removed
		// exactly this one.
		String gone = s.addAlarm(TestData.USER, "cam-1", "door open").sAlarmId;
		TestData.login(TestData.USER, TestData.PASS);
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		TestData.click(main, R.id.slide_alarm);
		ListView lv = (ListView) main.findViewById(R.id.lvLive);
		// The list loads asynchronously, so the count is polled before it is asserted.
		TestData.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals(2, lv.getAdapter().getCount());
		// Measuring and laying out the list makes getChildAt return real row views, which the item
		// click below uses.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		assertEquals("door open", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_info)).getText().toString());

		// Tapping row 0 marks only the first alarm read, so in the saved file index 0 is not new
		// and index 1 still is.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		List<MessageInfo> saved = ReadRecord.readEventRecord(DIR + "AlarmList.xml");
		assertFalse(saved.get(0).isNew());
		assertTrue(saved.get(1).isNew());

		// The listener is called directly for position 1, the "door open" alarm, and its
		// confirmation dialog is accepted.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		confirm();
		TestData.waitFor(() -> s.alarms(TestData.USER).size() == 1 && lv.getAdapter().getCount() == 1);
		assertEquals(1, lv.getAdapter().getCount());
		// The alarm left on the server must not be the deleted one, so the right row was removed.
		assertFalse(gone.equals(s.alarms(TestData.USER).get(0).sAlarmId));

		// menu_btn1 deletes every alarm once confirmed; both the server store and the adapter must
		// reach zero.
		TestData.click(main, R.id.menu_btn1);
		confirm();
		TestData.waitFor(() -> s.alarms(TestData.USER).isEmpty() && lv.getAdapter().getCount() == 0);
		assertEquals(0, lv.getAdapter().getCount());

		// An alarm added only on the server appears after the refresh button fetches again.
		s.addAlarm(TestData.USER, "cam-1", "glass break");
		TestData.click(main, R.id.btn_refresh);
		TestData.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("glass break", ((MessageInfo) lv.getAdapter().getItem(0)).getInfo());
	}

	// SearchMsgThread carries stored read flags over to fetched entries, saves the merge and reports the unread counts.
	@Test
	public void searchCarriesReadStateOver() {
		String a1 = s.addAlarm(TestData.USER, "cam-1", "motion").sAlarmId;
		String a2 = s.addAlarm(TestData.USER, "cam-1", "sound").sAlarmId;
		// Stored file: a1 already read, plus an "old" entry the server no longer has. After the
		// search, a1 keeps its read flag, a2 arrives as new and "old" is dropped, leaving two
		// entries.
		SaveRecord.saveEventXml(DIR + "AlarmList.xml", Arrays.asList(
				new MessageInfo(a1, "cam-1", "Door", "", "motion", 1, false),
				new MessageInfo("old", "cam-1", "Door", "", "gone", 1, false)));
		// One system message makes the unread message count 1, next to the one new alarm a2.
		s.addSystemMessage("default_custom", "Hi", "news");
		TestData.login(TestData.USER, TestData.PASS);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Starts at -1, so a callback that never fires cannot pass as zero counts.
		int[] unread = { -1, -1 };
		new SearchMsgThread(a, (msgs, alarms) -> { unread[0] = msgs; unread[1] = alarms; }).execute();
		TestData.waitFor(() -> app.getAlarmList().size() == 2);
		assertArrayEquals(new int[] { 1, 1 }, unread);
		// The in-memory list and the file written back must agree entry for entry.
		for (List<MessageInfo> l : Arrays.asList(app.getAlarmList(), ReadRecord.readEventRecord(DIR + "AlarmList.xml"))) {
			assertEquals(2, l.size());
			assertEquals(a1, l.get(0).getAlarmId());
			assertFalse(l.get(0).isNew());
			assertEquals(a2, l.get(1).getAlarmId());
			assertTrue(l.get(1).isNew());
		}
	}
}
