/*
 * Tests one seal spread over several pages. signType 2 repeats the seal on the chosen pages.
 * signType 3 with page "0" cuts the picture into strips at the page edge, one per page, and splits
 * a long document into several seals. Widget rectangles and the image matrices from
 * Fixtures.images are checked against worked numbers, and the last test checks that white in a
 * seal PNG turns transparent in its mask.
 */
package com.valvotra.tgpdfsign.sign;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PRStream;
import com.valvotra.tgpdfsign.seal.SESeal;
import com.valvotra.tgtext.util.Base64;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;

/** One seal on several pages, and strips across the page edges. */
public class SealPagesTest {
	/**
	 * Signs with the shared test certificate and seal at (200, 300), without a watermark or
	 * timestamp.
	 */
	static byte[] sign(int signType, String posPage, byte[] pdf) throws Exception {
		PdfSignImpl impl = new PdfSignImpl();
		impl.setReaderByte(pdf);
		return Fixtures.sign(impl, SignExample.request(signType, posPage, 200, 300, SignPageTest.CERT, SignPageTest.SEAL, ""),
				SignPageTest.KEY, SignPageTest.CERT, null);
	}

	/** The widgets' rectangles on one page, as [llx, lly, urx, ury] (corners in any order in the file). */
	static List<float[]> widgets(PdfReader reader, int page) {
		List<float[]> rects = new ArrayList<float[]>();
		PdfArray annots = reader.getPageN(page).getAsArray(PdfName.ANNOTS);
		for (int i = 0; null != annots && i < annots.size(); i++) {
			PdfArray r = annots.getAsDict(i).getAsArray(PdfName.RECT);
			float x1 = r.getAsNumber(0).floatValue(), y1 = r.getAsNumber(1).floatValue();
			float x2 = r.getAsNumber(2).floatValue(), y2 = r.getAsNumber(3).floatValue();
			rects.add(new float[] {Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2)});
		}
		return rects;
	}

	@Test
	public void sealsChosenPages() throws Exception {
		PdfReader reader = new PdfReader(sign(2, "1-2,4", Fixtures.pdf("1", "2", "3", "4", "5")));
		// For "1-2,4", page 1 holds the signature's widget plus its copy, pages 2 and 4 hold one
		// copy each, and pages 3 and 5 hold none.
		int[] counts = {2, 1, 0, 1, 0};
		for (int page = 1; page <= 5; page++) {
			assertEquals("page " + page, counts[page - 1], widgets(reader, page).size());
		}
		// The seal is 94 wide and centred on (200, 300): 200 ± 47 and 300 ± 47.
		assertArrayEquals(new float[] {153, 253, 247, 347}, widgets(reader, 4).get(0), 0.01f);
		// every widget, the signature's own on page 1 too, draws the same picture over its whole width
		for (int page : new int[] {1, 2, 4}) {
			for (float[] m : Fixtures.images(reader, page)) {
				// The matrix scales the image to 94 wide with its height m[3] left free, then
				// lifts it by (94 − m[3]) / 2 to centre it in the 94-high box.
				assertArrayEquals(new float[] {94, 0, 0, m[3], 0, (94 - m[3]) / 2}, m, 0.01f);
			}
		}
		// Copies are named Signature1_QF_ followed by the page number.
		assertTrue(null != reader.getAcroFields().getFieldItem("Signature1_QF_4"));
	}

	@Test
	public void cutsSealAcrossPageEdges() throws Exception {
		PdfReader rotated = new PdfReader(Fixtures.pdf("1", "2", "3"));
		// Page 3 is turned 90 degrees, so the edge shown on the right is the top edge in page
		// space.
		rotated.getPageN(3).put(PdfName.ROTATE, new PdfNumber(90));
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		new PdfStamper(rotated, pdf).close();
		PdfReader reader = new PdfReader(sign(3, "0", pdf.toByteArray()));
		// picture 120 wide cut in 3: strips 40 wide, 3 from the edge, 120 + 82 long around posY 300
		for (int page = 1; page <= 2; page++) {
			// On the A4 width of 595, x runs from 595 − 3 − 40 = 552 to 592. In y, 300 ± 101 gives
			// 199 to 401.
			assertArrayEquals(new float[] {552, 199, 592, 401}, widgets(reader, page).get(0), 0.01f);
		}
		// On the turned page the axes swap: x runs from 199 to 401, and y runs from 842 − 3 − 40 =
		// 799 to 839.
		assertArrayEquals(new float[] {199, 799, 401, 839}, widgets(reader, 3).get(0), 0.01f);
		// each slice fills its strip's width (40), centred along it; on page 3 it is turned a quarter to the left, so that
		// it stands upright as the page is shown
		for (int page = 1; page <= 2; page++) {
			float[] m = Fixtures.images(reader, page).get(0);
			assertArrayEquals(new float[] {40, 0, 0, m[3], 0, (202 - m[3]) / 2}, m, 0.01f);
		}
		float[] m = Fixtures.images(reader, 3).get(0);
		// b = 40 maps the image's x onto page y, and e centres the slice across the 202-long span.
		assertArrayEquals(new float[] {0, 40, m[2], 0, (202 - m[2]) / 2, 0}, m, 0.01f);

		Set<String> slices = new HashSet<String>();
		for (int i = 1; i < reader.getXrefSize(); i++) {
			if (reader.getPdfObject(i) instanceof PRStream) {
				PRStream s = (PRStream) reader.getPdfObject(i);
				if (PdfName.IMAGE.equals(s.get(PdfName.SUBTYPE)) && null != s.get(PdfName.SMASK)) {
					slices.add(Arrays.toString(PdfReader.getStreamBytes(s)));
				}
			}
		}
		// Three different masked image streams show that each page received its own slice and not
		// a shared copy.
		assertEquals(3, slices.size());
	}

	@Test
	public void splitsLongDocumentsIntoSeals() throws Exception {
		String[] pages = new String[40];
		Arrays.fill(pages, "p");
		PdfSignImpl impl = new PdfSignImpl();
		impl.setReaderByte(Fixtures.pdf(pages));
		PdfReader reader = new PdfReader(Fixtures.sign(impl, SignExample.request(3, "0", 200, 300, SignPageTest.CERT,
				SignPageTest.SEAL, ""), SignPageTest.KEY, SignPageTest.CERT, null));
		// 40 pages: 2 seals of 20 strips, each 120 / 20 wide
		assertEquals(2, impl.getSignInfo().getQfSealCount());
		assertEquals(20, impl.getSignInfo().getQfPerSealNum());
		for (int page = 1; page <= 40; page++) {
			float[] rect = widgets(reader, page).get(0);
			// All 40 pages have a strip of the same width, which shows that splitting into two
			// seals leaves no page without one.
			assertEquals(6, rect[2] - rect[0], 0.01f);
		}
	}

	@Test
	public void whiteBackgroundBecomesTransparent() throws Exception {
		// A 40x40 white picture with a red square from (10, 10) to (30, 30).
		BufferedImage picture = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 40, 40);
		g.setColor(Color.RED);
		g.fillRect(10, 10, 20, 20);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		SESeal seal = new SESeal();
		assertEquals(0, seal.loadByXML(SignExample.sealData("Seal", Base64.encode(png.toByteArray()))));
		// The mask is read as one byte per pixel, row by row. Index 0 is a white corner that
		// should be nearly transparent, and index 20 × 40 + 20 is row 20, column 20, inside the
		// red square, which should stay mostly opaque.
		byte[] alpha = seal.getSealInfo().getPicture().getImage().image.getImageMask().getRawData();
		assertTrue((alpha[0] & 0xff) < 5);
		assertTrue((alpha[20 * 40 + 20] & 0xff) > 100);
	}
}
