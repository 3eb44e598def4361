/*
 * Calls mergePdf with a source path, an XML list of signatures made elsewhere and a target path.
 * Each entry holds a certificate, rectangle, page, image and CMS content. The test checks that
 * entries land on their pages in order with their CMS bytes in /Contents. It also checks that an
 * entry with no certificate, or with content too large, returns an error code and writes no target
 * file.
 */
package com.valvotra.tgpdfsign.sign;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.valvotra.tgtext.util.Base64;
import com.valvotra.tgtext.util.XmlUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** Merge signatures made elsewhere. */
public class MergePdfTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A null cert omits signCert altogether. The field name and signId are built from the page, so
	 * the entries differ when their pages do.
	 */
	static String entry(String cert, int x, int y, int page, String signContent) {
		return "<signature>" + (null == cert ? "" : "<signCert>" + cert + "</signCert>") + "<rect><x>" + x + "</x><y>" + y
				+ "</y><width>100</width><height>100</height></rect><pageNo>" + page + "</pageNo><fieldName>F" + page
				+ "</fieldName><dateTime>2026-01-01 10:00:00</dateTime><signId>S-" + page + "</signId><mergeRange>0</mergeRange>"
				+ "<imageContent>" + PdfSignImpl.GenerateImage("Merged", 0, 20, "255,0,0", 0, 0) + "</imageContent><signContent>"
				+ signContent + "</signContent></signature>";
	}

	@Test
	public void mergesEntriesInOrder() throws Exception {
		File src = tmp.newFile("src.pdf");
		Files.write(src.toPath(), Fixtures.pdf("one", "two"));
		File dst = new File(tmp.getRoot(), "dst.pdf");
		String cert = Base64.encode(SignPageTest.CERT.getEncoded());
		// The two CMS blobs sign different bytes, so each can be matched to its own field.
		byte[][] cms = {SignExample.cms(SignPageTest.KEY.getPrivate(), SignPageTest.CERT, new byte[] {1}),
				SignExample.cms(SignPageTest.KEY.getPrivate(), SignPageTest.CERT, new byte[] {2})};
		String info = "<merge>" + entry(cert, 200, 300, 1, Base64.encode(cms[0])) + entry(cert, 300, 400, 2, Base64.encode(cms[1]))
				+ "</merge>";
		assertEquals(0, new PdfSignImpl().mergePdf(src.getPath(), "", info, dst.getPath()));

		PdfSignImpl impl = new PdfSignImpl();
		impl.setReader(dst.getPath(), "");
		Document list = XmlUtil.parseStringToXML(impl.GetAllSignature());
		NodeList pages = list.getElementsByTagName("pageno");
		NodeList xs = list.getElementsByTagName("posx");
		NodeList names = list.getElementsByTagName("name");
		assertEquals(2, pages.getLength());
		AcroFields af = new PdfReader(dst.getPath()).getAcroFields();
		for (int i = 0; i < 2; i++) {
			assertEquals(String.valueOf(i + 1), pages.item(i).getTextContent());
			// 100 wide: the widget is 78 wide, centred on x
			assertEquals(String.valueOf(200f + 100 * i - 39), xs.item(i).getTextContent());
			byte[] contents = af.getSignatureDictionary(names.item(i).getTextContent()).getAsString(PdfName.CONTENTS).getOriginalBytes();
			// Only the first cms.length bytes are compared, since /Contents may hold more bytes
			// than the CMS.
			assertArrayEquals(cms[i], Arrays.copyOf(contents, cms[i].length));
		}
	}

	@Test
	public void refusesEntriesItCannotSign() throws Exception {
		File src = tmp.newFile("src.pdf");
		Files.write(src.toPath(), Fixtures.pdf("one"));
		File dst = new File(tmp.getRoot(), "dst.pdf");
		String info = "<merge>" + entry(null, 200, 300, 1, "AAAA") + "</merge>";
		// A missing signCert gives 1021 and an oversized signature gives 4003; in both cases the
		// target file is never created.
		assertEquals(1021, new PdfSignImpl().mergePdf(src.getPath(), "", info, dst.getPath()));
		assertFalse(dst.exists());
		// a signature longer than its slot
		info = "<merge>" + entry(Base64.encode(SignPageTest.CERT.getEncoded()), 200, 300, 1, Base64.encode(new byte[4001])) + "</merge>";
		assertEquals(4003, new PdfSignImpl().mergePdf(src.getPath(), "", info, dst.getPath()));
		assertFalse(dst.exists());
	}
}
