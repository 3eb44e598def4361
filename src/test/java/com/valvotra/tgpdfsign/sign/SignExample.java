/*
 * Drives a whole signing run from the command line. It makes an RSA key and a self-signed
 * certificate, builds the seal and request XML, then calls PdfSignImpl's steps in turn, from
 * setReader through AddSignData to GetOutputByte. Finally it reopens the output to print its
 * signatures. Each step returns an int code, and check turns any code other than 0 into an
 * exception. The static helpers also give SignPageTest and TimestampTest their key, certificate,
 * seal, request and CMS.
 */
package com.valvotra.tgpdfsign.sign;

import com.valvotra.tgtext.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * The library's example: does the signer's part (a key, a self-signed certificate, the CMS over the
 * bytes the library hands out) and signs page 1 of inPdf into outPdf through PdfSignImpl.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *      -Dexec.mainClass=com.valvotra.tgpdfsign.sign.SignExample -Dexec.args="in.pdf out.pdf"
 */
public class SignExample {
	public static void main(String[] args) throws Exception {
		KeyPair key = newKey();
		X509Certificate cert = newCert(key, "Example Signer");
		// The seal picture comes from the library as a Base64 PNG, which sealData embeds in the
		// seal XML.
		String png = PdfSignImpl.GenerateImage("Example Seal", 0, 24, "255,0,0", 0, 0);
		PdfSignImpl impl = new PdfSignImpl();
		check(impl.setReader(args[0], ""));
		// signType 1 on page "1" at 200,300, with no extra elements in the request.
		check(impl.SetSignatureInfo(request(1, "1", 200, 300, cert, sealData("Example Seal", png), "")));
		check(impl.CreateSignStamper());
		// These bytes are read after CreateSignStamper, and both the CMS and the SHA-1 given to
		// AddSignData are computed over them.
		byte[] content = impl.GetFileContentBytes();
		check(impl.AddSignData(Base64.encode(cms(key.getPrivate(), cert, content)), Base64.encode(sha1(content))));
		Files.write(Paths.get(args[1]), impl.GetOutputByte());
		// Reopens the written file so that GetAllSignature reports the signature just added.
		check(impl.setReader(args[1], ""));
		System.out.println(impl.GetAllSignature());
	}

	/**
	 * A failing step stops the run with its code in the message, for example "code 1011".
	 */
	static void check(int code) {
		if (code != 0) {
			throw new IllegalStateException("code " + code);
		}
	}

	static KeyPair newKey() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		return gen.generateKeyPair();
	}

	static X509Certificate newCert(KeyPair key, String cn) throws Exception {
		X500Name name = new X500Name("CN=" + cn + ", O=Example");
		Date now = new Date();
		// Subject and issuer are the same name, so the certificate is self-signed. The serial is
		// the current time in milliseconds, and 86400000 ms is one day, so it is valid from a day
		// ago until 365 days ahead.
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(now.getTime()), new Date(now.getTime() - 86400000L), new Date(now.getTime() + 86400000L * 365),
				name, key.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())));
	}

	static byte[] sha1(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(data);
	}

	/** adbe.pkcs7.sha1: a CMS that encapsulates the SHA-1 digest of the bytes, signed SHA1withRSA. */
	static byte[] cms(PrivateKey key, X509Certificate cert, byte[] content) throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA1withRSA").build(key), cert));
		gen.addCertificate(new JcaX509CertificateHolder(cert));
		// The signed content is the 20-byte SHA-1 digest of content, not content itself. true
		// encapsulates it, and the certificate added above travels inside the CMS.
		return gen.generate(new CMSProcessableByteArray(sha1(content)), true).getEncoded();
	}

	/** The Base64 of a seal XML whose picture is the given Base64 PNG. */
	static String sealData(String name, String png) {
		// The declared picture width of 120 is what SignPageTest derives its widget and image
		// sizes from. name is put into the XML as given.
		String xml = "<SESeal><Header><ID>ES</ID><version>4</version><Vid>V1</Vid></Header>"
				+ "<SealInfo><esID>E-1</esID><PropertyInfo><type>1</type><name>" + name + "</name><cert>holder</cert></PropertyInfo>"
				+ "<PictrueInfo><type>png</type><data>" + png + "</data><width>120</width><height>120</height></PictrueInfo></SealInfo>"
				+ "<SignInfo><cert>AA==</cert><signatureAlgorithm>SGD_SHA1_RSA</signatureAlgorithm><signData>AA==</signData>"
				+ "<signDate>2026-01-01 00:00:00</signDate></SignInfo></SESeal>";
		return Base64.encode(xml.getBytes(StandardCharsets.UTF_8));
	}

	/** A signing request; extra goes inside the root (a waterMark, say). */
	static String request(int signType, String posPage, float posX, float posY, X509Certificate cert, String seal, String extra)
			throws Exception {
		// posX and posY are floats, so 200 is written as "200.0". posPage is a string so tests can
		// pass any value, such as "0". extra lands just before the closing root tag.
		return "<Signature><signType>" + signType + "</signType><algType>1</algType><sid>S-1</sid><certB64>"
				+ Base64.encode(cert.getEncoded()) + "</certB64><posPage>" + posPage + "</posPage><posX>" + posX
				+ "</posX><posY>" + posY + "</posY><isCloud>0</isCloud><sealData>" + seal + "</sealData>" + extra + "</Signature>";
	}
}
