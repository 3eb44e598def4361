package com.valvotra.tgtext.text.pdf;

// Stand-in for the maker's PDF library (not to be had): hands on to OpenPDF's PdfSignature.
public class PdfSignature extends com.lowagie.text.pdf.PdfSignature {
	public PdfSignature(PdfName filter, PdfName subFilter) {
		super(filter, subFilter);
	}
}
