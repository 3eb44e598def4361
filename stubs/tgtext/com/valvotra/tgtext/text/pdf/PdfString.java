package com.valvotra.tgtext.text.pdf;

// Stand-in for the maker's PDF library (not to be had): hands on to OpenPDF's PdfString.
public class PdfString extends com.lowagie.text.pdf.PdfString {
	public PdfString(byte[] bytes) {
		super(bytes);
	}

	@Override
	public PdfString setHexWriting(boolean hexWriting) {
		super.setHexWriting(hexWriting);
		return this;
	}
}
