/*
 * Tests time-stamping. One test signs against a local TsaServer on a free port and then reads back
 * from GetAllSignature that the first signInfo has timeFrom "tsa" and a signDate between the
 * test's start and now. The other gives AddSignData a URL on a port with no listener and expects
 * 4004.
 */
package com.valvotra.tgpdfsign.sign;

import static org.junit.Assert.*;

import com.valvotra.tgtext.util.Base64;
import com.valvotra.tgtext.util.XmlUtil;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.w3c.dom.Element;

import tsa.TsaServer;

/** A time-stamped signature, against the TSA stand-in. */
public class TimestampTest {
	@Test
	public void addsTimestampToken() throws Exception {
		TsaServer tsa = new TsaServer(0);
		try {
			PdfSignImpl impl = new PdfSignImpl();
			impl.setReaderByte(Fixtures.pdf("one"));
			// Cut to whole seconds because signDate carries only seconds. For example,
			// 12:00:00.700 becomes 12:00:00.000, so a stamp made in that same second is not
			// "before" it.
			Date before = new Date(System.currentTimeMillis() / 1000 * 1000);
			byte[] out = Fixtures.sign(impl, SignExample.request(1, "1", 200, 300, SignPageTest.CERT, SignPageTest.SEAL, ""),
					SignPageTest.KEY, SignPageTest.CERT, "http://127.0.0.1:" + tsa.getPort() + "/");
			impl.setReaderByte(out);
			Element info = (Element) XmlUtil.parseStringToXML(impl.GetAllSignature()).getElementsByTagName("signInfo").item(0);
			assertEquals("tsa", XmlUtil.getElementText(info, "timeFrom"));
			Date stamped = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(XmlUtil.getElementText(info, "signDate"));
			assertFalse(stamped.before(before));
			assertFalse(stamped.after(new Date()));
		} finally {
			// Stopped in finally so the server ends even when an assertion fails.
			tsa.stop();
		}
	}

	@Test
	public void failsWhenNoServerAnswers() throws Exception {
		int port;
		// Binding port 0 and closing the socket gives a port number with no listener once the try
		// block ends.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		PdfSignImpl impl = new PdfSignImpl();
		impl.setReaderByte(Fixtures.pdf("one"));
		assertEquals(0, impl.SetSignatureInfo(SignExample.request(1, "1", 200, 300, SignPageTest.CERT, SignPageTest.SEAL, "")));
		assertEquals(0, impl.CreateSignStamper());
		byte[] content = impl.GetFileContentBytes();
		String cms = Base64.encode(SignExample.cms(SignPageTest.KEY.getPrivate(), SignPageTest.CERT, content));
		assertEquals(4004, impl.AddSignData(cms, "", "http://127.0.0.1:" + port + "/"));
	}
}
