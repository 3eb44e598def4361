package com.valvotra.tgtext.text.pdf;

import com.valvotra.tgtext.text.Image;
import com.valvotra.tgtext.text.Rectangle;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.HashMap;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfTemplate;

// Stand-in for the maker's PDF library (not to be had): holds OpenPDF's PdfSignatureAppearance.
// GetReAppearance and the three-argument preClose are the maker's own additions, written here from their
// callers. Laying out the byte range that a merge entry gives is beyond what OpenPDF offers: that preClose
// keeps OpenPDF's own ranges.
public class PdfSignatureAppearance {
	public enum RenderingMode {
		GRAPHIC_AND_DESCRIPTION
	}

	final com.lowagie.text.pdf.PdfSignatureAppearance appearance;
	private final com.lowagie.text.pdf.PdfWriter writer;
	private Image signatureGraphic;

	PdfSignatureAppearance(com.lowagie.text.pdf.PdfSignatureAppearance appearance, com.lowagie.text.pdf.PdfWriter writer) {
		this.appearance = appearance;
		this.writer = writer;
	}

	public void setRenderingMode(RenderingMode mode) {
		appearance.setRender(com.lowagie.text.pdf.PdfSignatureAppearance.SignatureRenderGraphicAndDescription);
	}

	public void setSignatureGraphic(Image image) {
		signatureGraphic = image;
		appearance.setSignatureGraphic(image.image);
	}

	public Image getSignatureGraphic() {
		return signatureGraphic;
	}

	public void setCertificate(X509Certificate cert) {
		if (null != cert) {
			appearance.setCrypto(null, new Certificate[] {cert}, null, null);
		}
	}

	public void setReason(String reason) {
		appearance.setReason(reason);
	}

	public String getReason() {
		return appearance.getReason();
	}

	public String getLocation() {
		return appearance.getLocation();
	}

	public void setContact(String contact) {
		appearance.setContact(contact);
	}

	public String getContact() {
		return appearance.getContact();
	}

	/** The signing time: now, unless it has been set. */
	public Calendar getSignDate() {
		if (null == appearance.getSignDate()) {
			appearance.setSignDate(Calendar.getInstance());
		}
		return appearance.getSignDate();
	}

	public void setAcro6Layers(boolean acro6Layers) {
		appearance.setAcro6Layers(acro6Layers);
	}

	public void setLayer2Text(String text) {
		appearance.setLayer2Text(text);
	}

	public String getFieldName() {
		return appearance.getFieldName();
	}

	public boolean isInvisible() {
		return appearance.isInvisible();
	}

	public void setVisibleSignature(Rectangle rect, int page, String fieldName) {
		appearance.setVisibleSignature(rect, page, fieldName);
	}

	public void setCryptoDictionary(PdfSignature dic) {
		appearance.setCryptoDictionary(dic);
	}

	public void preClose(HashMap<PdfName, Integer> exclusionSizes) throws IOException, DocumentException {
		appearance.preClose(new HashMap<com.lowagie.text.pdf.PdfName, Integer>(exclusionSizes));
	}

	public void preClose(HashMap<PdfName, Integer> exclusionSizes, boolean merge, long mergeRange)
			throws IOException, DocumentException {
		preClose(exclusionSizes);
	}

	/** A new appearance for the current rectangle that shows the current signature graphic, scaled to fit. */
	public PdfTemplate GetReAppearance() throws DocumentException {
		com.lowagie.text.Rectangle rect = appearance.getRect();
		com.lowagie.text.Image image = signatureGraphic.image;
		PdfTemplate template = PdfTemplate.createTemplate(writer, rect.getWidth(), rect.getHeight());
		float scale = Math.min(rect.getWidth() / image.getWidth(), rect.getHeight() / image.getHeight());
		float width = image.getWidth() * scale;
		float height = image.getHeight() * scale;
		template.addImage(image, width, 0, 0, height, (rect.getWidth() - width) / 2, (rect.getHeight() - height) / 2);
		return template;
	}

	public InputStream getRangeStream() {
		return appearance.getRangeStream();
	}

	public void close(PdfDictionary update) throws IOException, DocumentException {
		appearance.close(update);
	}
}
