package com.valvotra.tgtext.text.pdf;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the maker's PDF library (not to be had): holds OpenPDF's PRAcroForm.
public class PRAcroForm {
	private final com.lowagie.text.pdf.PRAcroForm form;

	PRAcroForm(com.lowagie.text.pdf.PRAcroForm form) {
		this.form = form;
	}

	public List<FieldInformation> getFields() {
		List<FieldInformation> fields = new ArrayList<FieldInformation>();
		for (com.lowagie.text.pdf.PRAcroForm.FieldInformation info : form.getFields()) {
			fields.add(new FieldInformation(info));
		}
		return fields;
	}

	public static class FieldInformation {
		private final com.lowagie.text.pdf.PRAcroForm.FieldInformation info;

		FieldInformation(com.lowagie.text.pdf.PRAcroForm.FieldInformation info) {
			this.info = info;
		}

		public String getName() {
			return info.getName();
		}

		public com.lowagie.text.pdf.PRIndirectReference getRef() {
			return info.getRef();
		}
	}
}
