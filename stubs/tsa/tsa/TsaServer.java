/*
 * Runs a local RFC 3161 responder over HTTP: the constructor makes a new RSA key and a self-signed
 * one-year certificate, builds a token generator with a fixed policy id, then starts the server.
 * Its handler parses each posted request and signs a token under a lock that numbers serials from
 * 1 upward. Because the certificate is new on each start and self-signed, tokens from one run
 * chain only to that run's certificate.
 */
package tsa;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * Stand-in for a time-stamp server (not to be had here): a small RFC 3161 responder over HTTP on 127.0.0.1.
 * It makes its RSA key and certificate when it starts and answers each request with a token over the
 * imprint it was sent, signed now. Start by hand: java tsa.TsaServer PORT; the URL is http://127.0.0.1:PORT/
 */
public class TsaServer {
	private final HttpServer server;
	private final TimeStampResponseGenerator responses;
	private long serial = 1;

	/** Listens on 127.0.0.1 at the port (0: any free one). */
	public TsaServer(int port) throws Exception {
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(1024);
		KeyPair key = keys.generateKeyPair();
		X500Name name = new X500Name("CN=Test TSA");
		Date now = new Date();
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.ONE, now, new Date(now.getTime() + 86400000L * 365), name, key.getPublic())
				.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())));
		DigestCalculator sha1 = new JcaDigestCalculatorProviderBuilder().build().get(
				new org.bouncycastle.asn1.x509.AlgorithmIdentifier(org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1));
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key.getPrivate(), cert), sha1,
				new ASN1ObjectIdentifier("1.2.3.4.1"));
		tokens.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				TimeStampRequest request = new TimeStampRequest(exchange.getRequestBody().readAllBytes());
				byte[] reply;
				synchronized (this) {
					reply = responses.generate(request, BigInteger.valueOf(serial++), new Date()).getEncoded();
				}
				exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
				exchange.sendResponseHeaders(200, reply.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(reply);
				}
			} catch (Exception e) {
				exchange.sendResponseHeaders(400, -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		TsaServer tsa = new TsaServer(Integer.parseInt(args[0]));
		System.out.println("TSA listening on http://127.0.0.1:" + tsa.getPort() + "/");
	}
}
