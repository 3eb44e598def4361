package com.valvotra.tgtext.text;

// Stand-in for the maker's PDF library (not to be had): hands on to OpenPDF's com.lowagie.text.Rectangle.
public class Rectangle extends com.lowagie.text.Rectangle {
	public Rectangle(float llx, float lly, float urx, float ury) {
		super(llx, lly, urx, ury);
	}

	public Rectangle(float urx, float ury) {
		super(urx, ury);
	}
}
