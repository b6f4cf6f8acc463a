/*
 * Serializes lists of MessageInfo, or a single step value, as UTF-8 XML into a writer the caller
 * supplies. Each method reports success as a boolean instead of throwing. The element and
 * attribute names are package-visible constants, so a reader in the same package can use the same
 * spellings.
 */
package com.MeldeRix.utils;

import android.util.Xml;

import com.MeldeRix.entity.MessageInfo;

import org.xmlpull.v1.XmlSerializer;

import java.io.Writer;
import java.util.List;

/**
 * Writes the record files: a "root" element holding one "event" element per message (read back
 * by ReadRecord.readEventRecord) or one "config" element with the PTZ step.
 */
public class WriteXML {
	/**
	 * These names are the file format; renaming one makes files written earlier unreadable by a
	 * reader looking for the new name.
	 */
	static final String ROOT = "root";
	static final String EVENT = "event";
	static final String CONFIG = "config";
	static final String ALARM_ID = "alarmId";
	static final String DEV_ID = "devId";
	static final String DEV_NAME = "devName";
	static final String TIME = "time";
	static final String INFO = "info";
	static final String TYPE = "type";
	static final String NEW = "new";
	static final String STEP = "step";

	public static boolean WriteEvent(List<MessageInfo> list, Writer writer) {
		try {
			XmlSerializer s = Xml.newSerializer();
			s.setOutput(writer);
			s.startDocument("UTF-8", true);
			s.startTag(null, ROOT);
			for (MessageInfo m : list) {
				s.startTag(null, EVENT);
				// Null strings are written as empty attributes, because the serializer cannot take
				// a null value.
				s.attribute(null, ALARM_ID, text(m.getAlarmId()));
				s.attribute(null, DEV_ID, text(m.getDevId()));
				s.attribute(null, DEV_NAME, text(m.getDevName()));
				s.attribute(null, TIME, text(m.getTime()));
				s.attribute(null, INFO, text(m.getInfo()));
				s.attribute(null, TYPE, String.valueOf(m.getType()));
				s.attribute(null, NEW, String.valueOf(m.isNew()));
				s.endTag(null, EVENT);
			}
			s.endTag(null, ROOT);
			// The writer is not closed here, so the caller still owns it and must close it.
			s.endDocument();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean WriteLocalConfig(int step, Writer writer) {
		try {
			XmlSerializer s = Xml.newSerializer();
			s.setOutput(writer);
			s.startDocument("UTF-8", true);
			s.startTag(null, ROOT);
			s.startTag(null, CONFIG);
			s.attribute(null, STEP, String.valueOf(step));
			s.endTag(null, CONFIG);
			s.endTag(null, ROOT);
			s.endDocument();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
