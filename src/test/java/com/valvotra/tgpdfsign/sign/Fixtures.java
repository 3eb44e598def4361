package com.valvotra.tgpdfsign.sign;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PRTokeniser;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfContentParser;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.valvotra.tgtext.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** Test helpers: a PDF to sign, one signing pass through PdfSignImpl, and where the widgets draw their images. */
class Fixtures {
	/** An A4 PDF, one page per text, each text written at (72, 700) in Helvetica 12. */
	static byte[] pdf(String... pageTexts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document(PageSize.A4);
		PdfWriter writer = PdfWriter.getInstance(doc, out);
		doc.open();
		// Built-in Helvetica, not embedded.
		BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
		for (String text : pageTexts) {
			// A new page per text, so page n holds the nth text.
			doc.newPage();
			PdfContentByte cb = writer.getDirectContent();
			cb.beginText();
			cb.setFontAndSize(font, 12);
			// Text origin in points from the page's lower-left corner.
			cb.setTextMatrix(72, 700);
			cb.showText(text);
			cb.endText();
		}
		doc.close();
		return out.toByteArray();
	}

	/** Signs through an impl whose reader is set, as the example does; tsa may be null. */
	static byte[] sign(PdfSignImpl impl, String request, KeyPair key, X509Certificate cert, String tsa) throws Exception {
		// The calls must run in this order. The CMS and the SHA-1 hash are both taken over the
		// bytes GetFileContentBytes returns after the stamper exists.
		SignExample.check(impl.SetSignatureInfo(request));
		SignExample.check(impl.CreateSignStamper());
		byte[] content = impl.GetFileContentBytes();
		String cms = Base64.encode(SignExample.cms(key.getPrivate(), cert, content));
		String hash = Base64.encode(SignExample.sha1(content));
		// A null tsa selects the two-argument overload.
		SignExample.check(tsa == null ? impl.AddSignData(cms, hash) : impl.AddSignData(cms, hash, tsa));
		return impl.GetOutputByte();
	}

	/**
	 * For each widget on the page, in turn, the matrix [a b c d e f] with which its normal appearance draws each
	 * image, through the forms it nests, in the appearance's own space.
	 */
	static List<float[]> images(PdfReader reader, int page) throws Exception {
		List<float[]> found = new ArrayList<float[]>();
		PdfArray annots = reader.getPageN(page).getAsArray(PdfName.ANNOTS);
		for (int i = 0; null != annots && i < annots.size(); i++) {
			// Each annotation must carry an /AP /N stream. Drawing starts from the identity
			// matrix.
			draw((PRStream) annots.getAsDict(i).getAsDict(PdfName.AP).getAsStream(PdfName.N), new float[] {1, 0, 0, 1, 0, 0}, found);
		}
		return found;
	}

	private static void draw(PRStream form, float[] ctm, List<float[]> found) throws Exception {
		// Read before parsing; a form with no /Resources or /XObject throws.
		PdfDictionary xobjects = form.getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		PdfContentParser parser = new PdfContentParser(new PRTokeniser(PdfReader.getStreamBytes(form)));
		Deque<float[]> saved = new ArrayDeque<float[]>();
		// The parser refills the list it is handed; an empty list marks the end of the stream.
		for (List<PdfObject> op = parser.parse(null); !op.isEmpty(); op = parser.parse(op)) {
			// The operator is the last element; its operands come before it.
			String name = op.get(op.size() - 1).toString();
			if ("q".equals(name)) {
				// Matrices are replaced, never modified, so pushing the reference is enough. An
				// unbalanced Q makes pop throw.
				saved.push(ctm);
			} else if ("Q".equals(name)) {
				ctm = saved.pop();
			} else if ("cm".equals(name)) {
				float[] m = new float[6];
				for (int i = 0; i < 6; i++) {
					m[i] = ((PdfNumber) op.get(i)).floatValue();
				}
				// New matrix = m × ctm. With ctm [1 0 0 1 10 20] and cm [2 0 0 2 0 0], the result
				// is [2 0 0 2 10 20].
				ctm = new float[] {m[0] * ctm[0] + m[1] * ctm[2], m[0] * ctm[1] + m[1] * ctm[3], m[2] * ctm[0] + m[3] * ctm[2],
						m[2] * ctm[1] + m[3] * ctm[3], m[4] * ctm[0] + m[5] * ctm[2] + ctm[4], m[4] * ctm[1] + m[5] * ctm[3] + ctm[5]};
			} else if ("Do".equals(name)) {
				PRStream x = (PRStream) xobjects.getAsStream((PdfName) op.get(0));
				// Images record the matrix in force at Do. Forms are walked with that matrix as
				// their start.
				if (PdfName.IMAGE.equals(x.get(PdfName.SUBTYPE))) {
					found.add(ctm);
				} else {
					draw(x, ctm, found);
				}
			}
		}
	}
}
