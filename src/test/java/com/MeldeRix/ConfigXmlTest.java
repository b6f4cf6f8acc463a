/*
 * Covers reading and writing the login config XML. ConfigXml.parseXml fills its public fields from
 * the attributes of Item elements. AcLogin.writeToXML writes the static login values held in
 * StreamData to the file named by StreamData.ConfigXmlname.
 */
package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.MeldeRix.entity.ConfigXml;
import com.MeldeRix.utils.StreamData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConfigXmlTest {
	// Only Item attributes are read, a later Item wins, remember is "true" in any case, a parse error keeps what was read.
	@Test
	public void parseXmlReadsItemAttributes() {
		ConfigXml c = new ConfigXml();
		// The Other element's server attribute is ignored. The second Item sets only username, so
		// u2 overrides u1 while the other fields keep the first Item's values. The unknown colour
		// attribute is skipped, and remember in capitals still reads as true.
		c.parseXml("<root><Other server=\"x\"/><Item server=\"a:1\" username=\"u1\" password=\"p1\" port=\"9\""
				+ " domain=\"d\" imsi=\"i\" information=\"n\" remember=\"TRUE\" colour=\"red\"/>"
				+ "<Item username=\"u2\"/></root>");
		assertEquals("a:1", c.server);
		assertEquals("u2", c.username);
		assertEquals("p1", c.password);
		assertEquals("9", c.port);
		assertEquals("d", c.domain);
		assertEquals("i", c.imsi);
		assertEquals("n", c.information);
		assertTrue(c.rememberPassword);

		c = new ConfigXml();
		// The input is cut off: the first Item is parsed before the error, so u3 is kept, the
		// password stays empty and remember="yes" does not count as true.
		c.parseXml("<root><Item username=\"u3\" remember=\"yes\"/><Item password=");
		assertEquals("u3", c.username);
		assertEquals("", c.password);
		assertFalse(c.rememberPassword);
	}

	// AcLogin.writeToXML writes StreamData's login so that getXml and parseXml read it back, escaping included.
	@Test
	public void writeToXmlRoundTrip() throws Exception {
		File f = File.createTempFile("config", ".xml");
		// The StreamData fields are static, so the writer is pointed at a temp file and every
		// value it writes is set. The <, &, quote and apostrophe characters test that escaping
		// survives the round trip.
		StreamData.ConfigXmlname = f.getPath();
		StreamData.ServerAddress = "host.example:8300";
		StreamData.UserName = "al<i>ce";
		StreamData.Password = "p&\"w'd";
		StreamData.imsi = "4600";
		StreamData.isRemenber = true;
		AcLogin.writeToXML();
		ConfigXml c = new ConfigXml();
		c.parseXml(c.getXml(f.getPath()));
		assertEquals("host.example:8300", c.server);
		assertEquals("al<i>ce", c.username);
		assertEquals("p&\"w'd", c.password);
		assertEquals("4600", c.imsi);
		assertTrue(c.rememberPassword);
		f.delete();
		// Once the file is gone, getXml returns null instead of throwing.
		assertNull(c.getXml(f.getPath()));
	}
}
