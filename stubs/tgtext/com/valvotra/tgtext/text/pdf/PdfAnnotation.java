package com.valvotra.tgtext.text.pdf;

// Stand-in for the maker's PDF library (not to be had): OpenPDF's name for an annotation's normal appearance.
public class PdfAnnotation {
	public static final com.lowagie.text.pdf.PdfName APPEARANCE_NORMAL = com.lowagie.text.pdf.PdfAnnotation.APPEARANCE_NORMAL;
}
