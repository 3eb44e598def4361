package com.valvotra.tgtext.text.pdf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfRectangle;

// Stand-in for the maker's PDF library (not to be had): holds an OpenPDF stamper made for signing.
public class PdfStamper {
	private final com.lowagie.text.pdf.PdfStamper stamper;
	private final PdfReader reader;
	private final PdfSignatureAppearance appearance;

	private PdfStamper(com.lowagie.text.pdf.PdfStamper stamper, PdfReader reader) {
		this.stamper = stamper;
		this.reader = reader;
		this.appearance = new PdfSignatureAppearance(stamper.getSignatureAppearance(), stamper.getWriter());
	}

	public static PdfStamper createSignature(PdfReader reader, OutputStream os, char pdfVersion, File tempFile,
			boolean append) throws DocumentException, IOException {
		return new PdfStamper(com.lowagie.text.pdf.PdfStamper.createSignature(reader.reader, os, pdfVersion, tempFile, append), reader);
	}

	public PdfSignatureAppearance getSignatureAppearance() {
		return appearance;
	}

	public PdfReader getReader() {
		return reader;
	}

	public PdfWriter getWriter() {
		return new PdfWriter(stamper.getWriter());
	}

	/**
	 * The callers give the rectangle in the page's own space (Signature.GetQFSealArea); OpenPDF turns it as if
	 * it were given in a rotated page's view, so it is turned back first and lands where it was given.
	 */
	public void addAnnotation(PdfFormField field, int page) {
		PdfRectangle r = (PdfRectangle) field.field.get(com.lowagie.text.pdf.PdfName.RECT);
		com.lowagie.text.Rectangle size = reader.reader.getPageSizeWithRotation(page);
		float w = size.getRight();
		float t = size.getTop();
		switch (reader.reader.getPageRotation(page)) {
			case 90:
				r = new PdfRectangle(r.bottom(), t - r.right(), r.top(), t - r.left());
				break;
			case 180:
				r = new PdfRectangle(w - r.right(), t - r.top(), w - r.left(), t - r.bottom());
				break;
			case 270:
				r = new PdfRectangle(w - r.top(), r.left(), w - r.bottom(), r.right());
				break;
			default:
				break;
		}
		field.field.put(com.lowagie.text.pdf.PdfName.RECT, r);
		stamper.addAnnotation(field.field, page);
	}

	/** Once the appearance has been pre-closed it writes the document itself: nothing is left to close. */
	public void close() throws DocumentException, IOException {
		if (!appearance.appearance.isPreClosed()) {
			stamper.close();
		}
	}
}
