/*
 * Checks keyword search on a three-page PDF: "Manager" is expected on pages 1 and 3 only, as
 * page,x,y entries joined by "|", and a keyword that appears nowhere should give "".
 */
package com.valvotra.tgpdfsign.sign;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.BaseFont;

import org.junit.Test;

/** Find a keyword. */
public class SearchKeywordTest {
	@Test
	public void findsKeywordOnEachPage() throws Exception {
		byte[] pdf = Fixtures.pdf("Approved by Manager here", "nothing to see", "Manager");
		PdfSignImpl impl = new PdfSignImpl();
		impl.setReaderByte(pdf);
		String[] hits = impl.SearchKeyword("Manager").split("\\|");
		assertEquals(2, hits.length);
		// The first hit's expected x is the 72 left margin plus the Helvetica 12-point width of
		// "Approved by ".
		float x = 72 + BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false).getWidthPoint("Approved by ", 12);
		float[][] expected = {{1, x, 700}, {3, 72, 700}};
		for (int i = 0; i < 2; i++) {
			String[] hit = hits[i].split(",");
			assertEquals(expected[i][0], Integer.parseInt(hit[0]), 0);
			// Coordinates may differ by up to one point.
			assertEquals(expected[i][1], Float.parseFloat(hit[1]), 1);
			assertEquals(expected[i][2], Float.parseFloat(hit[2]), 1);
		}

		impl.setReaderByte(pdf);
		assertEquals("", impl.SearchKeyword("Director"));
	}
}
