package com.valvotra.tgtext.text.pdf;

// Stand-in for the maker's PDF library (not to be had): hands on to OpenPDF's PdfDictionary.
public class PdfDictionary extends com.lowagie.text.pdf.PdfDictionary {
	@Override
	public PdfString getAsString(com.lowagie.text.pdf.PdfName key) {
		com.lowagie.text.pdf.PdfString str = super.getAsString(key);
		return null == str ? null : new PdfString(str.getBytes());
	}
}
