/*
 * Loads a complete parameter document through ParamSign and checks every parsed value. Then it
 * breaks one part at a time and expects the code of the first section that fails.
 */
package com.valvotra.tgpdfsign.param;

import static org.junit.Assert.*;

import org.junit.Test;

/** Read the sign parameters. */
public class ParamSignTest {
	/**
	 * Every section is present, and each field has its own value, so a value read into the wrong
	 * field shows up in the assertions.
	 */
	static final String FULL = "<param><signType>1</signType>"
			+ "<file><fileName>a.pdf</fileName><posPage>1</posPage><posX>100</posX><posY>200</posY></file>"
			+ "<cert><certB64>MIIB</certB64><algType>2</algType></cert>"
			+ "<seal><sealType>1</sealType><approveText>OK</approveText><approveSize>12</approveSize></seal>"
			+ "<waterMark><text>COPY</text><fontSize>14</fontSize><color>255,0,0</color></waterMark>"
			+ "<qrCode><content>https://example.invalid/v/1</content><posPage>1</posPage><posX>50</posX><posY>60</posY>"
			+ "<size>80</size></qrCode></param>";

	@Test
	public void readsFullDocument() {
		ParamSign p = new ParamSign();
		assertEquals(0, p.loadByXML(FULL));
		assertEquals(1, p.getSignType());
		assertEquals("a.pdf", p.getFile().getFileName());
		assertEquals("1", p.getFile().getPosPage());
		// A delta of 0 demands exact float equality, which holds because the values are whole
		// numbers.
		assertEquals(100, p.getFile().getPosX(), 0);
		assertEquals(200, p.getFile().getPosY(), 0);
		assertEquals("MIIB", p.getCert().getCertB64());
		assertEquals(2, p.getCert().getAlgType());
		assertEquals(1, p.getSeal().getSealType());
		assertEquals("OK", p.getSeal().getApproveText());
		assertEquals(12, p.getSeal().getFontSize());
		assertEquals("COPY", p.getWm().getText());
		assertEquals(14, p.getWm().getFontSize());
		assertEquals("255,0,0", p.getWm().getColor());
		assertEquals("https://example.invalid/v/1", p.getQrcode().getContent());
		assertEquals("1", p.getQrcode().getPosPage());
		assertEquals(50, p.getQrcode().getPosX(), 0);
		assertEquals(60, p.getQrcode().getPosY(), 0);
		assertEquals(80, p.getQrcode().getSize(), 0);
	}

	@Test
	public void returnsFirstFailingCode() {
		// With signType 4 the file position rules differ: a missing posPage gives 5 instead of 2,
		// and a keyword element in its place is accepted at the end of the test.
		String keyword = FULL.replace("<signType>1</signType>", "<signType>4</signType>");
		// 5100 is for empty input, 5101 for text that is not XML and 5102 for a missing file
		// element. 9 is for a sealType that is not a number, and 6, 7 and 8 come from the cert,
		// watermark and QR code parsers.
		Object[][] cases = {
			{5100, ""},
			{5101, "not xml"},
			{5102, FULL.replaceAll("<file>.*</file>", "")},
			{2, FULL.replace("<posPage>1</posPage><posX>100", "<posX>100")},
			{5, keyword.replace("<posPage>1</posPage><posX>100", "<posX>100")},
			{9, FULL.replace("<sealType>1</sealType>", "<sealType>x</sealType>")},
			{6, FULL.replace("<certB64>MIIB</certB64>", "")},
			{7, FULL.replace("<text>COPY</text>", "")},
			{8, FULL.replace("<content>https://example.invalid/v/1</content>", "")},
		};
		for (Object[] c : cases) {
			// The input is used as the assertion message, so a failing case is named in the
			// report.
			assertEquals((String) c[1], c[0], new ParamSign().loadByXML((String) c[1]));
		}
		assertEquals(0, new ParamSign().loadByXML(keyword.replace("<posPage>1</posPage>", "<keyword>Manager</keyword>")));
	}
}
