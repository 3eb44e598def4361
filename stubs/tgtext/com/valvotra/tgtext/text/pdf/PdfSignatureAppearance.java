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
// keeps OpenPDF's own ranges. With no description text (layer-2 text ""), the signature's own appearance shows
// the graphic over the whole area, scaled to fit and centred, through OpenPDF's layer-2 image, as GetReAppearance
// draws it.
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
		if ("".equals(appearance.getLayer2Text())) {
			appearance.setRender(com.lowagie.text.pdf.PdfSignatureAppearance.SignatureRenderDescription);
			appearance.setImage(signatureGraphic.image);
			appearance.setImageScale(-1);
		}
		appearance.preClose(new HashMap<com.lowagie.text.pdf.PdfName, Integer>(exclusionSizes));
	}

	public void preClose(HashMap<PdfName, Integer> exclusionSizes, boolean merge, long mergeRange)
			throws IOException, DocumentException {
		preClose(exclusionSizes);
	}

	/**
	 * A new appearance for the current rectangle that shows the current signature graphic, scaled to fit, and
	 * turned with the page's rotation as OpenPDF turns the signature's own appearance, so that it stands upright
	 * as the page is shown.
	 */
	public PdfTemplate GetReAppearance() throws DocumentException {
		com.lowagie.text.Rectangle rect = appearance.getRect();
		com.lowagie.text.Image image = signatureGraphic.image;
		int rotation = appearance.getStamper().getReader().getPageRotation(appearance.getPage());
		com.lowagie.text.Rectangle shown = 0 == rotation % 180 ? rect : rect.rotate();
		PdfTemplate template = PdfTemplate.createTemplate(writer, rect.getWidth(), rect.getHeight());
		if (90 == rotation) {
			template.concatCTM(0, 1, -1, 0, shown.getHeight(), 0);
		} else if (180 == rotation) {
			template.concatCTM(-1, 0, 0, -1, shown.getWidth(), shown.getHeight());
		} else if (270 == rotation) {
			template.concatCTM(0, -1, 1, 0, 0, shown.getWidth());
		}
		float scale = Math.min(shown.getWidth() / image.getWidth(), shown.getHeight() / image.getHeight());
		float width = image.getWidth() * scale;
		float height = image.getHeight() * scale;
		template.addImage(image, width, 0, 0, height, (shown.getWidth() - width) / 2, (shown.getHeight() - height) / 2);
		return template;
	}

	public InputStream getRangeStream() {
		return appearance.getRangeStream();
	}

	public void close(PdfDictionary update) throws IOException, DocumentException {
		appearance.close(update);
	}
}
