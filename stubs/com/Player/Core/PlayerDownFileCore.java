// Stand-in for the vendor's native recording downloader. It hands out a recording that StandInServer
// holds for the device: nFileSize bytes of content derived from the file name, in chunks.
package com.Player.Core;

import com.Player.Source.TDateTime;
import com.Player.Source.TDownFrame;
import com.Player.Source.TVideoFile;

public class PlayerDownFileCore {
	static final int CHUNK = 32 * 1024;

	private final String devId;
	private TVideoFile file;
	/** Bytes handed out so far. */
	public int CurrentDownSize;

	public PlayerDownFileCore(String devId) {
		this.devId = devId;
	}

	/** 0 when the device has no such recording, else 1. */
	public synchronized int StartDownFile(String fileName, int fileSize, int type, TDateTime start, TDateTime end) {
		file = StandInServer.recording(devId, fileName);
		CurrentDownSize = 0;
		return file == null ? 0 : 1;
	}

	/** The next chunk; iLen 0 and DownOver 1 once everything has been handed out; null when not started. */
	public synchronized TDownFrame GetDownFileData() {
		if (file == null)
			return null;
		TDownFrame f = new TDownFrame();
		int n = Math.min(CHUNK, file.nFileSize - CurrentDownSize);
		if (n <= 0) {
			f.DownOver = 1;
			return f;
		}
		f.iData = new byte[n];
		int seed = file.FileName.hashCode();
		for (int i = 0; i < n; i++)
			f.iData[i] = (byte) (seed + (CurrentDownSize + i) * 31);
		f.iLen = n;
		CurrentDownSize += n;
		return f;
	}

	/** Percent handed out. */
	public synchronized int GetDownPos() {
		if (file == null)
			return 0;
		return file.nFileSize <= 0 ? 100 : (int) (CurrentDownSize * 100L / file.nFileSize);
	}

	public synchronized void StopDownFile() {
		file = null;
	}
}
