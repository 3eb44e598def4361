package com.valvotra.tgtext.text.pdf.parser;

import com.valvotra.tgtext.text.pdf.PdfReader;

import java.io.IOException;

import com.lowagie.text.pdf.parser.PdfTextExtractor;

// Stand-in for the maker's PDF library (not to be had): runs OpenPDF's text extraction over one page.
public class PdfReaderContentParser {
	private final PdfReader reader;

	public PdfReaderContentParser(PdfReader reader) {
		this.reader = reader;
	}

	public LocationTextExtractionStrategy processContent(int page, LocationTextExtractionStrategy strategy) throws IOException {
		new PdfTextExtractor(reader.reader, strategy).getTextFromPage(page);
		return strategy;
	}
}
