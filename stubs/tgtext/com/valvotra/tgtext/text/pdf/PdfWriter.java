package com.valvotra.tgtext.text.pdf;

// Stand-in for the maker's PDF library (not to be had): holds the OpenPDF writer of a stamper.
public class PdfWriter {
	final com.lowagie.text.pdf.PdfWriter writer;

	PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
		this.writer = writer;
	}

	public PdfIndirectReference getPdfIndirectReference() {
		return new PdfIndirectReference(writer.getPdfIndirectReference());
	}
}
