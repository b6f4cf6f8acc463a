/*
 * Writes message lists and a local config value to XML files. It opens a writer on the given path,
 * creating the file first if it is absent, and leaves the XML formatting to WriteXML.
 */
package com.MeldeRix.utils;

import com.MeldeRix.entity.MessageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class SaveRecord {

	/**
	 * Returns WriteXML's result, or false when creating or opening the file throws. Closing the
	 * writer in finally also flushes whatever was written.
	 */
	public static boolean saveEventXml(String xmlName, List<MessageInfo> list) {
		FileOutputStream outStream = null;
		OutputStreamWriter write = null;

		boolean save = false;
		File file = new File(xmlName);
		
//		创建文件xmlName（MsgList.xml或AlarmList.xml）
		try {
			if(!file.exists())
				file.createNewFile();
			outStream = new FileOutputStream(file);
			write = new OutputStreamWriter(outStream);
			save = WriteXML.WriteEvent(list, write);	//成功为true。失败为false
		} catch (Exception e) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd\ufffd");
			e.printStackTrace();
		}finally {
			if (write != null) {
				try {
					write.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return save;
	}
	
	/**
	 * Follows the same steps but returns nothing; exceptions are printed and swallowed, so callers
	 * cannot tell whether the config was written.
	 */
	public static void saveLocalConfig(int Mstep,String xmlName){
		File file = new File(xmlName);
		
		try {
			if(!file.exists())
				file.createNewFile();
			FileOutputStream outStream = new FileOutputStream(file);
			OutputStreamWriter write = new OutputStreamWriter(outStream);
			WriteXML.WriteLocalConfig(Mstep, write);
			write.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
