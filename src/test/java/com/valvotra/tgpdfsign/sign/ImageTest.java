/*
 * Checks that GenerateImage renders text into a Base64 PNG of the right width, in one colour,
 * wrapped so that every line has ink. It also checks that a watermark in a sign request adds blue
 * pixels to the seal picture stored in the signed PDF.
 */
package com.valvotra.tgpdfsign.sign;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.valvotra.tgtext.util.Base64;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Text to picture, and the watermark on the seal picture. */
public class ImageTest {
	static BufferedImage read(String png) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(Base64.decode(png)));
	}

	/** The metrics GenerateImage measures fontType 0 with. */
	static FontMetrics metrics(int size) {
		// The metrics come from a 1x1 ARGB graphics context, so widths depend on the fonts
		// installed where the tests run.
		return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(new Font("仿宋", Font.BOLD, size));
	}

	@Test
	public void drawsShortTextInItsColour() throws Exception {
		BufferedImage image = read(PdfSignImpl.GenerateImage("Seal", 0, 20, "0,128,255", 0, 0));
		// With a fifth argument of 0 the test expects no wrap limit, and a picture as wide as the
		// text plus 10 pixels.
		assertEquals(metrics(20).stringWidth("Seal") + 10, image.getWidth());
		int ink = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// Any pixel with nonzero alpha counts as ink and must carry exactly 0x0080ff; only
				// its alpha may vary.
				if ((image.getRGB(x, y) >>> 24) != 0) {
					assertEquals(0x0080ff, image.getRGB(x, y) & 0xffffff);
					ink++;
				}
			}
		}
		assertTrue(ink > 0);
		// Empty text yields an empty string instead of a picture.
		assertEquals("", PdfSignImpl.GenerateImage("", 0, 20, "0,0,0", 0, 0));
	}

	/** Whether row y of the picture holds any ink. */
	static boolean inked(BufferedImage image, int y) {
		for (int x = 0; x < image.getWidth(); x++) {
			if ((image.getRGB(x, y) >>> 24) != 0) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void keepsTextThatFillsItsWidthOnOneLine() throws Exception {
		int size = 10;
		// Searches sizes from 10 up to 60 for one where the text width is a multiple of 8, the
		// edge case where the text exactly fills its width; the next assertion fails if none is
		// found.
		while (metrics(size).stringWidth("Approved") % 8 != 0 && size < 60) {
			size++;
		}
		assertEquals(0, metrics(size).stringWidth("Approved") % 8);
		BufferedImage image = read(PdfSignImpl.GenerateImage("Approved", 0, size, "0,0,0", 0, 0));
		// A band is a run of inked rows that follows a blank row; exactly one band means the text
		// was not pushed onto a second line.
		assertFalse(inked(image, 0));
		int bands = 0;
		for (int y = 1; y < image.getHeight(); y++) {
			if (inked(image, y) && !inked(image, y - 1)) {
				bands++;
			}
		}
		assertEquals(1, bands);
	}

	@Test
	public void wrapsLongTextOntoEveryLine() throws Exception {
		String text = "Approved for release by the board";
		assertTrue(metrics(20).stringWidth(text) > 150);
		BufferedImage image = read(PdfSignImpl.GenerateImage(text, 0, 20, "0,0,0", 150, 400));
		assertEquals(160, image.getWidth());
		int lineHeight = metrics(20).getHeight();
		// The minus 1 matches the single extra pixel row seen for two lines, whose height is 2 ×
		// lineHeight + 1. Each line's band of rows must hold some ink.
		int lines = (image.getHeight() - 1) / lineHeight;
		assertTrue(lines >= 2);
		for (int line = 0; line < lines; line++) {
			boolean ink = false;
			for (int y = line * lineHeight; y < (line + 1) * lineHeight; y++) {
				ink |= inked(image, y);
			}
			assertTrue("line " + line, ink);
		}
	}

	@Test(timeout = 20000)
	public void keepsCharacterWiderThanTheImageOnItsOwnLine() throws Exception {
		// A limit of 5 is narrower than either letter, and the timeout catches wrapping that never
		// moves on. The expected width is 5 + 10, with one line per character.
		BufferedImage image = read(PdfSignImpl.GenerateImage("AB", 0, 28, "0,0,0", 5, 200));
		assertEquals(15, image.getWidth());
		assertEquals(2 * metrics(28).getHeight() + 1, image.getHeight());
	}

	/** How many pixels of the signed seal picture are mostly blue. */
	static int bluePixels(String waterMark) throws Exception {
		PdfSignImpl impl = new PdfSignImpl();
		impl.setReaderByte(Fixtures.pdf("one"));
		PdfReader reader = new PdfReader(Fixtures.sign(impl, SignExample.request(1, "1", 200, 300, SignPageTest.CERT,
				SignPageTest.SEAL, waterMark), SignPageTest.KEY, SignPageTest.CERT, null));
		int blue = 0;
		// Reads every stream that has an SMask as RGB triples; a pixel with blue above 200 and red
		// below 100 counts as blue.
		for (int i = 1; i < reader.getXrefSize(); i++) {
			if (reader.getPdfObject(i) instanceof PRStream && null != ((PRStream) reader.getPdfObject(i)).get(PdfName.SMASK)) {
				byte[] rgb = PdfReader.getStreamBytes((PRStream) reader.getPdfObject(i));
				for (int p = 0; p + 2 < rgb.length; p += 3) {
					if ((rgb[p + 2] & 0xff) > 200 && (rgb[p] & 0xff) < 100) {
						blue++;
					}
				}
			}
		}
		return blue;
	}

	@Test
	public void drawsWaterMarkOverSeal() throws Exception {
		assertEquals(0, bluePixels(""));
		assertTrue(bluePixels("<waterMark><text>COPY</text><fontSize>14</fontSize><color>0,0,255</color></waterMark>") > 0);
	}
}
