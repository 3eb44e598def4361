package com.valvotra.tgtext.util;

// Stand-in for the maker's PDF library (not to be had): Base64 over the JDK's codec; decode skips line breaks.
public class Base64 {
	public static byte[] decode(String str) {
		return java.util.Base64.getMimeDecoder().decode(str);
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
