/*
 * Reads the event file back: a pull parser walks every element, and each WriteXML.EVENT start tag
 * becomes one MessageInfo built from its attributes, with missing text attributes left null.
 */
package com.MeldeRix.utils;

import android.util.Xml;

import com.MeldeRix.entity.MessageInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ReadRecord {

	/** the messages a WriteXML.WriteEvent file holds; empty when the file is absent or unreadable */
	public static List<MessageInfo> readEventRecord(String path) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		File file = new File(path);
		if (!file.exists()) {
			return list;
		}
		InputStreamReader in = null;
		try {
			in = new InputStreamReader(new FileInputStream(file));
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG
						&& WriteXML.EVENT.equals(parser.getName())) {
					// A missing type becomes 0; a non-numeric one throws and ends the parse.
					String type = parser.getAttributeValue(null, WriteXML.TYPE);
					list.add(new MessageInfo(
							parser.getAttributeValue(null, WriteXML.ALARM_ID),
							parser.getAttributeValue(null, WriteXML.DEV_ID),
							parser.getAttributeValue(null, WriteXML.DEV_NAME),
							parser.getAttributeValue(null, WriteXML.TIME),
							parser.getAttributeValue(null, WriteXML.INFO),
							type == null ? 0 : Integer.parseInt(type),
							!"false".equals(parser.getAttributeValue(null, WriteXML.NEW))));
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return list;
	}
}
