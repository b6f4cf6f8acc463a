/*
 * Implements check for system messages. It builds a fresh list from the server and copies the read
 * flag of matching entries in AppMain's current list. It then notifies new ids without sound and
 * replaces AppMain's list.
 */
package com.MeldeRix;

import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps AppMain's message list current with the server's system messages while logged in, and
 * posts a notification for each message that appears while it runs.
 */
public class PushService extends PollingService {

	@Override
	void check(PlayerClient playerclient) {
		// Copied into a new ArrayList, which becomes AppMain's list at the end.
		ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>(
				CommonData.getSystemMsgList(playerclient, getString(R.string.custom_name)));
		// Messages already in AppMain's list keep their read flag.
		List<MessageInfo> old = appMain.getMsgList();
		for (MessageInfo message : messages) {
			for (MessageInfo known : old) {
				// Matched by alarm id, and the first match wins; a message not in the old list
				// keeps the flag getSystemMsgList gave it.
				if (known.getAlarmId().equals(message.getAlarmId())) {
					message.setNew(known.isNew());
					break;
				}
			}
			if (isNew(message.getAlarmId())) {
				postNotification(message.getAlarmId(), android.R.drawable.ic_dialog_email,
						message.getDevName(), message.getInfo(), false);
			}
		}
		// Replaced as a whole after the loop, so messages no longer returned by the server drop
		// out of AppMain's list.
		appMain.setMsgList(messages);
	}
}
