package com.valvotra.tgtext.text.pdf;

// Stand-in for the maker's PDF library (not to be had): holds an OpenPDF indirect reference.
public class PdfIndirectReference {
	final com.lowagie.text.pdf.PdfIndirectReference ref;

	PdfIndirectReference(com.lowagie.text.pdf.PdfIndirectReference ref) {
		this.ref = ref;
	}
}
