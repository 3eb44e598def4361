package com.valvotra.tgtext.text;

// Stand-in for the maker's PDF library (not to be had): hands on to OpenPDF's com.lowagie.text.Image.
public class Image {
	public final com.lowagie.text.Image image;

	private Image(com.lowagie.text.Image image) {
		this.image = image;
	}

	public static Image getInstance(byte[] data) throws java.io.IOException, com.lowagie.text.DocumentException {
		return new Image(com.lowagie.text.Image.getInstance(data));
	}

	public void setAbsolutePosition(float x, float y) {
		image.setAbsolutePosition(x, y);
	}
}
