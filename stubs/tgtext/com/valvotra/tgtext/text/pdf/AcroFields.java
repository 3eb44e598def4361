package com.valvotra.tgtext.text.pdf;

import com.valvotra.tgtext.text.Rectangle;
import com.valvotra.tgtext.text.pdf.security.PdfPKCS7;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.lowagie.text.pdf.RandomAccessFileOrArray;

// Stand-in for the maker's PDF library (not to be had): holds OpenPDF's AcroFields; isLastSignature and
// extractLastRevision are the maker's own additions, written here from their callers.
public class AcroFields {
	private final com.lowagie.text.pdf.PdfReader reader;
	private final com.lowagie.text.pdf.AcroFields fields;

	AcroFields(com.lowagie.text.pdf.PdfReader reader) {
		this.reader = reader;
		this.fields = reader.getAcroFields();
	}

	public static class FieldPosition {
		public int page;
		public Rectangle position;
	}

	public List<String> getSignatureNames() {
		return fields.getSignedFieldNames();
	}

	public List<FieldPosition> getFieldPositions(String name) {
		float[] pos = fields.getFieldPositions(name);
		List<FieldPosition> list = new ArrayList<FieldPosition>();
		for (int i = 0; null != pos && i + 4 < pos.length; i += 5) {
			FieldPosition fp = new FieldPosition();
			fp.page = (int) pos[i];
			fp.position = new Rectangle(pos[i + 1], pos[i + 2], pos[i + 3], pos[i + 4]);
			list.add(fp);
		}
		return list;
	}

	public PdfDictionary getSignatureDictionary(String name) {
		com.lowagie.text.pdf.PdfDictionary sig = fields.getSignatureDictionary(name);
		if (null == sig) {
			return null;
		}
		PdfDictionary dic = new PdfDictionary();
		dic.putAll(sig);
		return dic;
	}

	public boolean signatureCoversWholeDocument(String name) {
		return fields.signatureCoversWholeDocument(name);
	}

	public PdfPKCS7 verifySignature(String name) {
		return new PdfPKCS7(fields.verifySignature(name));
	}

	/** True when the signature's revision is the document's newest one. */
	public boolean isLastSignature(String name) {
		int revision = fields.getRevision(name);
		return revision > 0 && revision == fields.getTotalRevisions();
	}

	/**
	 * The document as it stood before the signature was added: its bytes up to and with the last
	 * %%EOF line before the signature's /Contents; null when none comes before it.
	 */
	public InputStream extractLastRevision(String name) throws IOException {
		int contents = fields.getSignatureDictionary(name).getAsArray(com.lowagie.text.pdf.PdfName.BYTERANGE)
				.getAsNumber(1).intValue();
		byte[] pdf = new byte[reader.getFileLength()];
		RandomAccessFileOrArray file = reader.getSafeFile();
		file.reOpen();
		file.seek(0);
		file.readFully(pdf);
		file.close();
		int end = new String(pdf, 0, contents, "ISO-8859-1").lastIndexOf("%%EOF");
		if (end < 0) {
			return null;
		}
		end += 5;
		if (end < pdf.length && pdf[end] == '\r') {
			end++;
		}
		if (end < pdf.length && pdf[end] == '\n') {
			end++;
		}
		return new ByteArrayInputStream(pdf, 0, end);
	}
}
