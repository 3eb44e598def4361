/*
 * Signs a two-page PDF twice, the second time with a new key, certificate and seal picture on page
 * 2. It then checks the XML from GetAllSignature and SignBean's reading of an entry. It also
 * checks that an unreadable later signature leaves only the first listed, and that DeleteSignature
 * removes only the newest, restoring the once-signed bytes.
 */
package com.valvotra.tgpdfsign.sign;

import static org.junit.Assert.*;

import com.valvotra.tgtext.util.XmlUtil;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** List the signatures of a twice-signed PDF, and remove the newest. */
public class ListDeleteTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static KeyPair key2;
	static X509Certificate cert2;
	static String png2;
	/**
	 * Built a single time in signTwice and shared by every test; the tests only read them.
	 */
	static byte[] once;
	static byte[] twice;

	@BeforeClass
	public static void signTwice() throws Exception {
		PdfSignImpl impl = new PdfSignImpl();
		impl.setReaderByte(Fixtures.pdf("one", "two"));
		once = Fixtures.sign(impl, SignExample.request(1, "1", 200, 300, SignPageTest.CERT, SignPageTest.SEAL, ""),
				SignPageTest.KEY, SignPageTest.CERT, null);
		key2 = SignExample.newKey();
		cert2 = SignExample.newCert(key2, "Second Signer");
		png2 = PdfSignImpl.GenerateImage("Second", 0, 20, "0,0,255", 0, 0);
		// A fresh impl reads the once-signed bytes, so the second signature is added on top of the
		// first.
		impl = new PdfSignImpl();
		impl.setReaderByte(once);
		twice = Fixtures.sign(impl, SignExample.request(1, "2", 300, 400, cert2, SignExample.sealData("Second Seal", png2), ""),
				key2, cert2, null);
	}

	@Test
	public void listsBothSignatures() throws Exception {
		PdfSignImpl impl = new PdfSignImpl();
		impl.setReaderByte(twice);
		NodeList infos = XmlUtil.parseStringToXML(impl.GetAllSignature()).getDocumentElement().getElementsByTagName("signInfo");
		assertEquals(2, infos.getLength());
		Element first = (Element) infos.item(0);
		Element second = (Element) infos.item(1);
		// The first entry is the older signature. The test expects verify 0 for it in the listing
		// and 1 for the newest, and isModify 1 for it against 0 for the newest in SignBean.
		assertEquals("0", XmlUtil.getElementText(first, "verify"));
		assertEquals("Test Signer", XmlUtil.getElementText(first, "certcn"));
		assertEquals("1", XmlUtil.getElementText(second, "verify"));
		assertEquals("2", XmlUtil.getElementText(second, "pageno"));
		// The listed position is the widget's lower-left corner: 300 − 47 and 400 − 47 for a
		// 94-wide seal centred on (300, 400).
		assertEquals("253.0", XmlUtil.getElementText(second, "posx"));
		assertEquals("353.0", XmlUtil.getElementText(second, "posy"));
		// certsn is the serial number in lowercase hex, and certEDate is notAfter formatted in the
		// JVM's default time zone.
		assertEquals(cert2.getSerialNumber().toString(16), XmlUtil.getElementText(second, "certsn"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cert2.getNotAfter()), XmlUtil.getElementText(second, "certEDate"));
		assertEquals("Second Seal", XmlUtil.getElementText(second, "sealName"));
		assertEquals(png2, XmlUtil.getElementText(second, "sealB64"));
		assertNotEquals(XmlUtil.getElementText(first, "xrefId"), XmlUtil.getElementText(second, "xrefId"));

		SignBean bean = new SignBean(first);
		assertEquals(1, bean.getSignInfo().getIsModify());
		assertEquals(1, bean.getSignInfo().getVerify());
		assertEquals("Test Signer", bean.getCertInfo().getCn());
		assertEquals("Test Seal", bean.getSealName());
		assertEquals(0, new SignBean(second).getSignInfo().getIsModify());
	}

	@Test
	public void listsUpToASignatureItCannotRead() throws Exception {
		PdfSignImpl impl = new PdfSignImpl();
		impl.setReaderByte(once);
		SignExample.check(impl.SetSignatureInfo(SignExample.request(1, "2", 300, 400, SignPageTest.CERT, SignPageTest.SEAL, "")));
		SignExample.check(impl.CreateSignStamper());
		// The signature data is not a CMS, so the listing cannot read this second signature and
		// stops after the first.
		SignExample.check(impl.AddSignData("AAAA", "AAAA"));
		// Reloads the output into the same impl so the listing covers the newly written bytes.
		impl.setReaderByte(impl.GetOutputByte());
		Document list = XmlUtil.parseStringToXML(impl.GetAllSignature());
		assertNotNull(list);
		assertEquals(1, list.getElementsByTagName("signInfo").getLength());
	}

	@Test
	public void deletesOnlyTheNewest() throws Exception {
		File file = tmp.newFile("twice.pdf");
		Files.write(file.toPath(), twice);
		PdfSignImpl impl = new PdfSignImpl();
		impl.setReader(file.getPath(), "");
		NodeList xrefs = XmlUtil.parseStringToXML(impl.GetAllSignature()).getDocumentElement().getElementsByTagName("xrefId");
		int older = Integer.parseInt(xrefs.item(0).getTextContent());
		int newest = Integer.parseInt(xrefs.item(1).getTextContent());

		// Deleting the older signature gives 5 and leaves the file unchanged, and an unknown id
		// gives 2. The newest gives 0 and rewrites the file to exactly the once-signed bytes,
		// while a file with no signatures gives 1.
		assertEquals(5, impl.DeleteSignature(file.getPath(), older));
		assertArrayEquals(twice, Files.readAllBytes(file.toPath()));
		assertEquals(2, impl.DeleteSignature(file.getPath(), 99999));
		assertEquals(0, impl.DeleteSignature(file.getPath(), newest));
		assertArrayEquals(once, Files.readAllBytes(file.toPath()));

		File unsigned = tmp.newFile("unsigned.pdf");
		Files.write(unsigned.toPath(), Fixtures.pdf("one"));
		assertEquals(1, impl.DeleteSignature(unsigned.getPath(), older));
	}
}
