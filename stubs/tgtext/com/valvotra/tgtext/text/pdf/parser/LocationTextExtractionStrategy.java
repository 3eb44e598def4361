package com.valvotra.tgtext.text.pdf.parser;

import java.util.ArrayList;
import java.util.List;

import com.lowagie.text.pdf.parser.FinalText;
import com.lowagie.text.pdf.parser.ParsedText;
import com.lowagie.text.pdf.parser.ParsedTextImpl;
import com.lowagie.text.pdf.parser.TextAssembler;
import com.lowagie.text.pdf.parser.Vector;
import com.lowagie.text.pdf.parser.Word;

// Stand-in for the maker's PDF library (not to be had): an OpenPDF TextAssembler that keeps where each
// character of a page stands; GetKeywordLocation is the maker's own addition, written from its caller.
public class LocationTextExtractionStrategy implements TextAssembler {
	private final StringBuilder text = new StringBuilder();
	private final List<float[]> points = new ArrayList<float[]>();

	/** Every place where the keyword stands on the page, as page,x,y joined by |; "" when none. */
	public String GetKeywordLocation(int page, String keyword) {
		StringBuilder sb = new StringBuilder();
		for (int i = text.indexOf(keyword); i >= 0 && keyword.length() > 0; i = text.indexOf(keyword, i + 1)) {
			if (sb.length() > 0) {
				sb.append("|");
			}
			sb.append(page).append(",").append(points.get(i)[0]).append(",").append(points.get(i)[1]);
		}
		return sb.toString();
	}

	@Override
	public void process(ParsedText parsed, String contextName) {
		for (Word word : parsed.getAsPartialWords()) {
			String str = word.getText();
			Vector start = word.getStartPoint();
			Vector end = word.getEndPoint();
			// a leading space stands before the word's start point; the rest share its width evenly
			int lead = str.length() - str.stripLeading().length();
			for (int k = 0; k < str.length(); k++) {
				float share = (float) Math.max(0, k - lead) / Math.max(1, str.length() - lead);
				points.add(new float[] {start.get(0) + (end.get(0) - start.get(0)) * share,
						start.get(1) + (end.get(1) - start.get(1)) * share});
			}
			text.append(str);
		}
	}

	@Override
	public void process(FinalText completed, String contextName) {
	}

	@Override
	public void process(Word completed, String contextName) {
	}

	@Override
	public void renderText(FinalText completed) {
	}

	@Override
	public void renderText(ParsedTextImpl parsed) {
	}

	@Override
	public FinalText endParsingContext(String containingElementName) {
		return new FinalText("");
	}

	@Override
	public String getWordId() {
		return "";
	}

	@Override
	public void setPage(int page) {
	}

	@Override
	public void reset() {
		text.setLength(0);
		points.clear();
	}
}
