/*
 * Tests one-page signing with a key, certificate and seal made once in the static block, which
 * TimestampTest reuses. signsOnePage reopens the output with OpenPDF and checks four things: a
 * single signed field covering the whole document, a valid signature, the CMS at the start of
 * /Contents, and the widget and picture geometry. The other tests pin the codes returned for
 * incomplete requests, an unusable certificate, a page of 0 and a missing file.
 */
package com.valvotra.tgpdfsign.sign;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.valvotra.tgtext.util.Base64;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Sign one page. */
public class SignPageTest {
	static final KeyPair KEY;
	static final X509Certificate CERT;
	static final String SEAL;
	static {
		try {
			KEY = SignExample.newKey();
			CERT = SignExample.newCert(KEY, "Test Signer");
			SEAL = SignExample.sealData("Test Seal", PdfSignImpl.GenerateImage("Test Seal", 0, 24, "255,0,0", 0, 0));
		} catch (Exception e) {
			// A static initializer cannot throw a checked exception, so a failure here stops the
			// class from loading.
			throw new ExceptionInInitializerError(e);
		}
	}

	@Test
	public void signsOnePage() throws Exception {
		PdfSignImpl impl = new PdfSignImpl();
		assertEquals(0, impl.setReaderByte(Fixtures.pdf("one", "two")));
		// Signs page "2" of a two-page PDF at 200,300. The last argument is null here, while
		// TimestampTest passes a TSA URL in its place.
		byte[] out = Fixtures.sign(impl, SignExample.request(1, "2", 200, 300, CERT, SEAL, ""), KEY, CERT, null);

		PdfReader reader = new PdfReader(out);
		AcroFields af = reader.getAcroFields();
		List<String> names = af.getSignedFieldNames();
		assertEquals(1, names.size());
		String name = names.get(0);
		assertTrue(af.signatureCoversWholeDocument(name));
		assertTrue(af.verifySignature(name).verify());
		byte[] cms = Base64.decode(impl.getSignInfo().getSignResult());
		byte[] contents = af.getSignatureDictionary(name).getAsString(PdfName.CONTENTS).getOriginalBytes();
		// Only the leading cms.length bytes of /Contents are compared with the CMS; the rest is
		// not checked.
		assertArrayEquals(cms, Arrays.copyOf(contents, cms.length));
		// picture 120 wide: the widget is 94 (120 * 0.78) wide, centred on posX/posY
		assertArrayEquals(new float[] {2, 153, 253, 247, 347}, af.getFieldPositions(name), 0.01f);
		// with no description text the picture (wider than tall) fills the widget's width, centred in its height
		float[] m = Fixtures.images(reader, 2).get(0);
		// The matrix is a, b, c, d, e, f, so it expects no rotation, a scale of 94 by m[3], no x
		// offset, and a y offset that centres the leftover height. For example, a height of 60
		// would sit at (94 - 60) / 2 = 17.
		assertArrayEquals(new float[] {94, 0, 0, m[3], 0, (94 - m[3]) / 2}, m, 0.01f);
	}

	@Test
	public void rejectsIncompleteRequests() throws Exception {
		String good = SignExample.request(1, "1", 200, 300, CERT, SEAL, "");
		// Each request lacks sid, certB64 or sealData, or carries seal data that is different
		// Base64 content; every one must give 4001.
		String[] bad = {
			good.replaceAll("<sid>.*</sid>", ""),
			good.replaceAll("<certB64>.*</certB64>", ""),
			good.replaceAll("<sealData>.*</sealData>", ""),
			good.replaceAll("<sealData>.*</sealData>", "<sealData>bm90IHhtbA==</sealData>"),
		};
		for (String request : bad) {
			// The request is the assertion message, so a failure shows which one was accepted.
			assertEquals(request, 4001, new PdfSignImpl().SetSignatureInfo(request));
		}
	}

	@Test
	public void refusesStamperWithoutCertificateOrPage() throws Exception {
		String request = SignExample.request(1, "1", 200, 300, CERT, SEAL, "");
		PdfSignImpl impl = new PdfSignImpl();
		impl.setReaderByte(Fixtures.pdf("one"));
		// An unusable certificate still passes SetSignatureInfo with 0 and is only refused by
		// CreateSignStamper with 1021.
		assertEquals(0, impl.SetSignatureInfo(request.replaceAll("<certB64>.*</certB64>", "<certB64>AAAA</certB64>")));
		assertEquals(1021, impl.CreateSignStamper());

		impl = new PdfSignImpl();
		impl.setReaderByte(Fixtures.pdf("one"));
		// With algType 2 the stamper is made and the algorithm is reported as SGD_SM3_SM2.
		assertEquals(0, impl.SetSignatureInfo(request.replace("<algType>1</algType>", "<algType>2</algType>")));
		assertEquals(0, impl.CreateSignStamper());
		assertEquals("SGD_SM3_SM2", impl.getSignInfo().getSignatureAlgorithm());

		impl = new PdfSignImpl();
		impl.setReaderByte(Fixtures.pdf("one"));
		// Page 0 is also accepted by SetSignatureInfo and refused at stamper time with 1024. A
		// file that does not exist gives 1011 from setReader.
		assertEquals(0, impl.SetSignatureInfo(request.replace("<posPage>1</posPage>", "<posPage>0</posPage>")));
		assertEquals(1024, impl.CreateSignStamper());
		assertEquals(1011, impl.setReader("/no/such/file.pdf", ""));
	}
}
