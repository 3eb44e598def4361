package com.valvotra.tgtext.text.pdf;

import java.util.Calendar;

// Stand-in for the maker's PDF library (not to be had): hands on to OpenPDF's PdfDate.
public class PdfDate extends com.lowagie.text.pdf.PdfDate {
	public PdfDate(Calendar date) {
		super(date);
	}
}
