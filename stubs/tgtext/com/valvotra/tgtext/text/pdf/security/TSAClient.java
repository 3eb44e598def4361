package com.valvotra.tgtext.text.pdf.security;

// Stand-in for the maker's PDF library (not to be had): a time-stamp authority client.
public interface TSAClient {
	byte[] getTimeStampToken(byte[] imprint) throws Exception;
}
