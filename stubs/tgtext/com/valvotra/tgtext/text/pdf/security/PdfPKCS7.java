package com.valvotra.tgtext.text.pdf.security;

import java.security.cert.X509Certificate;
import java.util.Calendar;

// Stand-in for the maker's PDF library (not to be had): holds OpenPDF's PdfPKCS7.
public class PdfPKCS7 {
	private final com.lowagie.text.pdf.PdfPKCS7 pkcs7;

	public PdfPKCS7(com.lowagie.text.pdf.PdfPKCS7 pkcs7) {
		this.pkcs7 = pkcs7;
	}

	public X509Certificate getSigningCertificate() {
		return pkcs7.getSigningCertificate();
	}

	public Calendar getTimeStampDate() {
		return pkcs7.getTimeStampDate();
	}

	public Calendar getSignDate() {
		return pkcs7.getSignDate();
	}

	public String getReason() {
		return pkcs7.getReason();
	}
}
