package com.valvotra.tgtext.text.pdf;

import com.valvotra.tgtext.text.Rectangle;

import java.io.IOException;

// Stand-in for the maker's PDF library (not to be had): holds an OpenPDF reader.
public class PdfReader {
	public final com.lowagie.text.pdf.PdfReader reader;

	public PdfReader(String filename, byte[] password) throws IOException {
		reader = new com.lowagie.text.pdf.PdfReader(filename, password);
	}

	public PdfReader(String filename) throws IOException {
		reader = new com.lowagie.text.pdf.PdfReader(filename);
	}

	public PdfReader(byte[] pdf) throws IOException {
		reader = new com.lowagie.text.pdf.PdfReader(pdf);
	}

	public void close() {
		reader.close();
	}

	public int getNumberOfPages() {
		return reader.getNumberOfPages();
	}

	public Rectangle getCropBox(int page) {
		com.lowagie.text.Rectangle box = reader.getCropBox(page);
		return new Rectangle(box.getLeft(), box.getBottom(), box.getRight(), box.getTop());
	}

	public int getPageRotation(int page) {
		return reader.getPageRotation(page);
	}

	public PRAcroForm getAcroForm() {
		com.lowagie.text.pdf.PRAcroForm form = reader.getAcroForm();
		return null == form ? null : new PRAcroForm(form);
	}

	public AcroFields getAcroFields() {
		return new AcroFields(reader);
	}
}
