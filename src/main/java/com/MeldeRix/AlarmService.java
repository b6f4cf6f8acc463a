/*
 * Implements PollingService's check for alarm records. Each poll rereads the alert settings,
 * fetches the records from the client and notifies those isNew reports, unless do-not-disturb is
 * on.
 */
package com.MeldeRix;

import com.MeldeRix.entity.AlertOption;
import com.MeldeRix.utils.Utils;
import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmMessage;

/**
 * Polls the logged-in account's alarm records through AppMain's shared client and posts a
 * notification for each record that appears while it runs. The do-not-disturb and voice settings
 * are read from AcNativeSetting's file at every poll. The extras AcLogin passes (server, user,
 * port) name the login that the shared client already holds.
 */
public class AlarmService extends PollingService {
	/** AcNativeSetting's settings file. */
	private static final String SETTING_PATH = "/sdcard/NewUMEye/setting.dat";

	@Override
	void check(PlayerClient playerclient) {
		AlertOption option = Utils.readAlertOption(SETTING_PATH);
		if (option == null) {
			// When readAlertOption returns null, a default AlertOption is used, and its field
			// values decide quiet and sound.
			option = new AlertOption();
		}
		// ckwurao == 0 means do-not-disturb is on; ckVioce == 1 means alerts make a sound.
		boolean quiet = option.ckwurao == 0;
		boolean sound = option.ckVioce == 1;
		for (TAlarmMessage record : playerclient.QueryAlarmRecords()) {
			// isNew is called first, so records that arrive during do-not-disturb are still marked
			// seen and are not notified later once it is turned off.
			if (isNew(record.sAlarmId) && !quiet) {
				postNotification(record.sAlarmId, android.R.drawable.ic_dialog_alert, record.sDevName,
						record.sAlarmTime + " " + record.sAlarmInfo, sound);
			}
		}
	}
}
