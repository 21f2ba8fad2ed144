/*
 * Tests CMSUtils signing, verification and private key reading with an RSA key pair and
 * certificate made once per class. makeKeyAndCertificate must run first, since it fills the static
 * dir, keys and certFile that both tests read. The signing test signs a small XML file, verifies
 * it by certificate and by serial number, then alters the signed bytes and expects refusal. The
 * key test wraps the same key with a password and reads it back.
 */
package com.cytalia.core;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Signs and verifies with a key and certificate that the test makes.
 */
public class CMSUtilsTest {
	static File dir;
	static KeyPair keys;
	static File certFile;

	@BeforeClass
	public static void makeKeyAndCertificate() throws Exception {
		CMSUtils.registerProvider();
		dir = Files.createTempDirectory("cms").toFile();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=CMSUtilsTest");
		// Self-signed: subject and issuer are both CN=CMSUtilsTest and the private key signs its
		// own public key; serial 4711 is what the serial check later matches, and validity runs
		// one hour, 3600000 ms, from now.
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
				name, BigInteger.valueOf(4711), new Date(), new Date(System.currentTimeMillis() + 3600000L), name,
				keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		certFile = new File(dir, "test.crt");
		FileUtils.writeByteArrayToFile(certFile, cert.getEncoded());
	}

	@Test
	public void signsAndVerifiesAndRefusesAChangedFile() throws Exception {
		File keyFile = new File(dir, "test.pk8");
		// An RSA private key's getEncoded gives unencrypted PKCS#8 DER, the form
		// readPrivateKey(File) reads here.
		FileUtils.writeByteArrayToFile(keyFile, keys.getPrivate().getEncoded());
		X509Certificate cert = CMSUtils.readCertificate(certFile);
		File data = new File(dir, "data.xml");
		FileUtils.write(data, "<Licence><Type>STANDARD</Type></Licence>", "UTF-8");
		File signed = new File(dir, "data.signed");
		CMSUtils.signFile(data, signed, cert, CMSUtils.readPrivateKey(keyFile), true);

		File out = new File(dir, "data.out");
		// The first check is by certificate with no serial, and it also writes the signed content
		// to out.
		CMSUtils.verifySignedFile(signed, out, cert, null, true);
		assertEquals("<Licence><Type>STANDARD</Type></Licence>", FileUtils.readFileToString(out, "UTF-8"));
		CMSUtils.verifySignedFile(signed, out, null, BigInteger.valueOf(4711), true);
		try {
			// Serial 1 is not the certificate's 4711, so verification must fail with this message.
			CMSUtils.verifySignedFile(signed, out, null, BigInteger.ONE, true);
			fail("other serial number");
		} catch (RuntimeException e) {
			assertEquals("Cannot verify file", e.getMessage());
		}

		// ISO-8859-1 maps each byte to one char and back, so the DER survives the replace;
		// STANDARD and ENTERPRI are both 8 characters, so no DER length changes and only the
		// signature check can fail.
		String der = new String(Base64.decodeBase64(FileUtils.readFileToByteArray(signed)), "ISO-8859-1");
		FileUtils.writeByteArrayToFile(signed,
				Base64.encodeBase64(der.replace("STANDARD", "ENTERPRI").getBytes("ISO-8859-1"), true));
		try {
			CMSUtils.verifySignedFile(signed, out, cert, null, true);
			fail("changed file");
		} catch (RuntimeException e) {
			assertEquals("Cannot verify file", e.getMessage());
		}
	}

	@Test
	public void readsPasswordProtectedKeys() throws Exception {
		PBEParameterSpec params = new PBEParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, 1000);
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec("pw".toCharArray())),
				params);
		// cipher.getParameters() carries the salt and the 1000 iterations into the
		// EncryptedPrivateKeyInfo, so the reader can derive the same key from the password.
		byte[] encrypted = new EncryptedPrivateKeyInfo(cipher.getParameters(),
				cipher.doFinal(keys.getPrivate().getEncoded())).getEncoded();

		PrivateKey key = CMSUtils.readPrivateKey(new ByteArrayInputStream(encrypted), "pw");
		assertArrayEquals(keys.getPrivate().getEncoded(), key.getEncoded());
		try {
			CMSUtils.readPrivateKey(new ByteArrayInputStream(encrypted), "wrong");
			fail();
		} catch (RuntimeException e) {
			assertEquals("Cannot read private key", e.getMessage());
		}
	}
}
