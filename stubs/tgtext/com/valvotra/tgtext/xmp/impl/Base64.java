package com.valvotra.tgtext.xmp.impl;

import java.nio.charset.Charset;

// Stand-in for the maker's PDF library (not to be had): Base64 of a text's GB2312 bytes, the charset that
// PdfSignImpl.GetSignInfo decodes it with.
public class Base64 {
	public static String encode(String str) {
		return java.util.Base64.getEncoder().encodeToString(str.getBytes(Charset.forName("GB2312")));
	}
}
