/*
 * Saves the text returned by the client's GetClientLog to a timestamped UTF-8 file in a "log"
 * folder on external storage. Running on its own thread keeps the file write off the caller's
 * thread.
 */
package com.MeldeRix.utils;

import android.os.Environment;

import com.Player.Core.PlayerClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the client's log to a new file in the "log" folder of the external storage.
 */
public class WriteLogThread extends Thread {
	private PlayerClient pc;

	public WriteLogThread(PlayerClient pc) {
		this.pc = pc;
	}

	@Override
	public void run() {
		File dir = new File(Environment.getExternalStorageDirectory(), "log");
		dir.mkdirs();
		// The name has one-second resolution, so two runs within the same second write to the same
		// file, and the later run replaces it.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
				.format(new Date());
		File file = new File(dir, "client_" + time + ".log");
		Writer writer = null;
		try {
			// A failure to open or write is only printed. Nothing reports the result back to the
			// caller.
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(pc.GetClientLog());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
