package com.valvotra.tgtext.text.pdf;

// Stand-in for the maker's PDF library (not to be had): hands on to OpenPDF's PdfName.
public class PdfName extends com.lowagie.text.pdf.PdfName {
	public static final PdfName CONTENTS = new PdfName("Contents");
	public static final PdfName V = new PdfName("V");
	public static final PdfName CONTACTINFO = new PdfName("ContactInfo");
	public static final PdfName ADOBE_PPKMS = new PdfName("Adobe.PPKMS");
	public static final PdfName ADBE_PKCS7_SHA1 = new PdfName("adbe.pkcs7.sha1");

	private PdfName(String name) {
		super(name);
	}
}
