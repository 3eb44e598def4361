package com.valvotra.tgtext.text.pdf;

import com.valvotra.tgtext.text.Rectangle;

// Stand-in for the maker's PDF library (not to be had): holds an OpenPDF form field.
public class PdfFormField {
	final com.lowagie.text.pdf.PdfFormField field;

	private PdfFormField(com.lowagie.text.pdf.PdfFormField field) {
		this.field = field;
	}

	public static PdfFormField createSignature(PdfWriter writer) {
		return new PdfFormField(com.lowagie.text.pdf.PdfFormField.createSignature(writer.writer));
	}

	public void setFlags(int flags) {
		field.setFlags(flags);
	}

	public void setFieldName(String name) {
		field.setFieldName(name);
	}

	public void put(com.lowagie.text.pdf.PdfName key, PdfIndirectReference ref) {
		field.put(key, ref.ref);
	}

	public void setPage(int page) {
		field.setPage(page);
	}

	public void setWidget(Rectangle rect, com.lowagie.text.pdf.PdfName highlight) {
		field.setWidget(rect, highlight);
	}

	public void setAppearance(com.lowagie.text.pdf.PdfName key, com.lowagie.text.pdf.PdfTemplate template) {
		field.setAppearance(key, template);
	}
}
