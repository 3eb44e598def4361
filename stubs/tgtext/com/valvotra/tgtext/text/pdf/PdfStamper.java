package com.valvotra.tgtext.text.pdf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import com.lowagie.text.DocumentException;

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

	public void addAnnotation(PdfFormField field, int page) {
		stamper.addAnnotation(field.field, page);
	}

	/** Once the appearance has been pre-closed it writes the document itself: nothing is left to close. */
	public void close() throws DocumentException, IOException {
		if (!appearance.appearance.isPreClosed()) {
			stamper.close();
		}
	}
}
