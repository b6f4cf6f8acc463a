/*
 * Loads a configuration XML file as a UTF-8 string with getXml, then parseXml walks it with
 * Android's pull parser and copies the attributes of each Item element into the public fields.
 * Fields start as empty strings and false, so attributes missing from the XML keep those defaults,
 * and a later Item overwrites values set by an earlier one.
 */
package com.MeldeRix.entity;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

public class ConfigXml {
	public String server;
	public String port;
	public String username;
	public String password;
	public String domain;
	public String imsi;
	public String information;
	public boolean rememberPassword; 
    /**
     * Set to the current start tag's name by startElement and cleared to null by characters.
     */
    private String key = null; 
     
    public ConfigXml(){
    	server = "";
    	port = "";
    	username = "";
    	password = ""; 
    	domain = "";
    	imsi = "";
    	information = "";
    	key = null;
    	rememberPassword = false;
    }

    /**
     * Returns null rather than throwing when the file is missing or unreadable, because every
     * exception is caught and printed.
     */
    public String getXml(String sPath) throws IOException{    
	    String res = null;
		try {    
			File file=new File(sPath);
			InputStream fis=new FileInputStream(file);		    
		    // The whole file is taken in one buffer sized by available() and filled by a single
		    // read call.
		    int length=fis.available();    
		    byte [] buffer = new byte[length];
		    fis.read(buffer);
		    res = EncodingUtils.getString(buffer, "UTF-8");
	        fis.close();
	        	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return res;		
    }
	public void parseXml(String xml)
	{
		// xml must not be null: getBytes runs before the try, so a null from getXml reaches the
		// caller as a NullPointerException.
		ByteArrayInputStream input=new ByteArrayInputStream(xml.getBytes()); 
		try {
		InputStreamReader in = new InputStreamReader(input); 
		XmlPullParser xmlParser =Xml.newPullParser();
		
		xmlParser.setInput(in);
		boolean done = false;
		
		 // Loops until END_DOCUMENT, or until an exception jumps to the empty catch, which keeps
		 // any fields already set. END_TAG events fall through the switch, and endElement is never
		 // called here.
		 while (!done){
			   int eventType = xmlParser.next();
		     switch (eventType){
		         case XmlPullParser.START_DOCUMENT:
		         {
		             Log.d("KXmlParser", "\ufffd\ufffd\u02bc\ufffd\u06b5\u38fa" + xmlParser.getName());
		         }
		             break;
		        case XmlPullParser.START_TAG:
		            startElement(xmlParser);
		            break;

		        case XmlPullParser.TEXT:
		             characters(xmlParser);
		             break;
		             
		         case XmlPullParser.END_DOCUMENT:
		             done = true; 
		         break;
		         }
		      }
		    } 
		catch (Exception Ex)
		{
			
		}
	}
	
    /**
     * Only a tag named exactly "Item" is examined. Attribute names are matched case-sensitively
     * and unknown names are skipped.
     */
    public void startElement(XmlPullParser xmlParser) throws Exception{
        key = xmlParser.getName();
        if(key.equals("Item")){
            int count = xmlParser.getAttributeCount();
            Log.d("KXmlParser", "count" + count);
             for(int i=0; i<count; i++){
                 String name = xmlParser.getAttributeName(i);
                 if(name.equals("server")){
                     server = xmlParser.getAttributeValue(i); 
                 }else if(name.equals("port")){
                     port = xmlParser.getAttributeValue(i);
                 }else if(name.equals("username")){
                     username = xmlParser.getAttributeValue(i); 
                 }else if(name.equals("password")){
                     password = xmlParser.getAttributeValue(i);
                 }
                 else if(name.equals("domain")){
                     domain = xmlParser.getAttributeValue(i);
                 }
                 else if(name.equals("imsi")){
                     imsi = xmlParser.getAttributeValue(i);
                 }
                 else if(name.equals("information")){
                     information = xmlParser.getAttributeValue(i);
                 }
                 else if(name.equals("remember")){
                     // The comparison ignores case, so "TRUE" gives true, while "1" or "yes" give
                     // false.
                     rememberPassword =  xmlParser.getAttributeValue(i).equalsIgnoreCase("true");
                 }
             }
         }
    }
    public void endElement(XmlPullParser xmlParser){

    }
    public void characters(XmlPullParser xmlParser){
        String content = xmlParser.getText();
        Log.d("ConfigXml",content);
        
        // Any text event resets key after its content is logged.
        key = null;
    }
    
    
}
