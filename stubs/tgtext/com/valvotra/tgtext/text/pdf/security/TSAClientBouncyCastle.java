package com.valvotra.tgtext.text.pdf.security;

// Stand-in for the maker's PDF library (not to be had): hands on to OpenPDF's RFC 3161 client, whose
// request names SHA-1 for the imprint.
public class TSAClientBouncyCastle extends com.lowagie.text.pdf.TSAClientBouncyCastle implements TSAClient {
	public TSAClientBouncyCastle(String url, String username, String password) {
		super(url, username, password);
	}

	@Override
	public byte[] getTimeStampToken(byte[] imprint) throws Exception {
		return super.getTimeStampToken(imprint);
	}
}
