package com.valvotra.tgpdfsign.sign;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.valvotra.tgtext.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

/** Test helpers: a PDF to sign, and one signing pass through PdfSignImpl. */
class Fixtures {
	/** An A4 PDF, one page per text, each text written at (72, 700) in Helvetica 12. */
	static byte[] pdf(String... pageTexts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document(PageSize.A4);
		PdfWriter writer = PdfWriter.getInstance(doc, out);
		doc.open();
		BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
		for (String text : pageTexts) {
			doc.newPage();
			PdfContentByte cb = writer.getDirectContent();
			cb.beginText();
			cb.setFontAndSize(font, 12);
			cb.setTextMatrix(72, 700);
			cb.showText(text);
			cb.endText();
		}
		doc.close();
		return out.toByteArray();
	}

	/** Signs through an impl whose reader is set, as the example does; tsa may be null. */
	static byte[] sign(PdfSignImpl impl, String request, KeyPair key, X509Certificate cert, String tsa) throws Exception {
		SignExample.check(impl.SetSignatureInfo(request));
		SignExample.check(impl.CreateSignStamper());
		byte[] content = impl.GetFileContentBytes();
		String cms = Base64.encode(SignExample.cms(key.getPrivate(), cert, content));
		String hash = Base64.encode(SignExample.sha1(content));
		SignExample.check(tsa == null ? impl.AddSignData(cms, hash) : impl.AddSignData(cms, hash, tsa));
		return impl.GetOutputByte();
	}
}
