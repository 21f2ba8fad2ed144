/*
 * Reads X.509 certificates and RSA private keys, plain or password-encrypted PKCS#8, and uses them
 * to create and check CMS signed-data files with Bouncy Castle. The File overloads open a stream,
 * delegate to the InputStream overloads and close the stream. Every failure is rethrown as an
 * unchecked RuntimeException. Most calls name the "BC" provider, so registerProvider must run
 * before them.
 */
package com.cytalia.core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

/**
 * CMS signing utils.
 *
 */

public class CMSUtils {
	/**
	 * This is the name BouncyCastleProvider registers under, so lookups using it fail with a
	 * provider error until registerProvider has been called.
	 */
	private static final String SEC_PROV = "BC";

	public static X509Certificate readCertificate(InputStream cert) {
		try {
			// The cast assumes an X.509 certificate, and parse errors come back wrapped.
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(cert);
		} catch (Exception cnf) {
			throw new RuntimeException("Cannot read certificate", cnf);
		}
	}

	public static X509Certificate readCertificate(File file) {
		FileInputStream f1 = null;
		try {
			f1 = new FileInputStream(file);
			return readCertificate(new BufferedInputStream(f1));
		} catch (Exception cnf) {
			throw new RuntimeException("Cannot read certificate", cnf);
		} finally {
			IOUtils.closeQuietly(f1);
		}
	}

	public static PrivateKey readPrivateKey(File priKey) {
		FileInputStream f1 = null;
		try {
			f1 = new FileInputStream(priKey);
			return readPrivateKey(new BufferedInputStream(f1));
		} catch (Exception cnf) {
			throw new RuntimeException("Cannot read private key", cnf);
		} finally {
			IOUtils.closeQuietly(f1);
		}
	}

	public static PrivateKey readPrivateKey(InputStream stream) {
		try {
			// Reads the stream to its end; the bytes must be an unencrypted PKCS#8 DER structure
			// holding an RSA key, so PEM text or another key type fails here.
			byte[] in = IOUtils.toByteArray(stream);
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(in);
			return KeyFactory.getInstance("RSA", SEC_PROV).generatePrivate(spec);
		} catch (Exception cnf) {
			throw new RuntimeException("Cannot read private key", cnf);
		}
	}


	public static PrivateKey readPrivateKey(File priKey, String password) {
		FileInputStream f1 = null;
		try {
			f1 = new FileInputStream(priKey);
			return readPrivateKey(new BufferedInputStream(f1), password);
		} catch (Exception cnf) {
			throw new RuntimeException("Cannot read private key", cnf);
		} finally {
			IOUtils.closeQuietly(f1);
		}
	}

	public static PrivateKey readPrivateKey(InputStream stream, String password) {
		try {
			byte[] in = IOUtils.toByteArray(stream);

			// Parses the DER EncryptedPrivateKeyInfo wrapper, whose algorithm name selects the
			// password-based cipher and key factory below.
			EncryptedPrivateKeyInfo ePKInfo = new EncryptedPrivateKeyInfo(in);

			Cipher cipher = Cipher.getInstance(ePKInfo.getAlgName());

			PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray());
			SecretKeyFactory secFac = SecretKeyFactory.getInstance(ePKInfo.getAlgName(), SEC_PROV);
			Key pbeKey = secFac.generateSecret(pbeKeySpec);
			// The salt and iteration count stored with the encrypted key are handed to the cipher
			// so the derived key matches the one used to encrypt it.
			AlgorithmParameters algParams = ePKInfo.getAlgParameters();
			cipher.init(Cipher.DECRYPT_MODE, pbeKey, algParams);

			PKCS8EncodedKeySpec encodedKeySpec = ePKInfo.getKeySpec(cipher);
			return KeyFactory.getInstance("RSA", SEC_PROV).generatePrivate(encodedKeySpec);

		} catch (Exception cnf) {
			throw new RuntimeException("Cannot read private key", cnf);
		}
	}


	public static void signFile(File inputFile, File outFile, X509Certificate cert, PrivateKey pKey,
								boolean base64) {
		try {
			// The whole input is held in memory, and the output embeds it, so memory use and
			// output size grow with the file.
			byte[] data = FileUtils.readFileToByteArray(inputFile);

			CMSProcessableByteArray cpb = new CMSProcessableByteArray(data);

			// The signing certificate also goes into the output's certificate set, so a verifier
			// can look it up by the signer identifier.
			List<X509Certificate> arrayList = new ArrayList<X509Certificate>();
			arrayList.add(cert);
			Store certs = new JcaCertStore(arrayList);
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			ContentSigner sha1Signer = new JcaContentSignerBuilder("SHA1withRSA")
					.setProvider(SEC_PROV).build(pKey);
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(SEC_PROV).build())
					.build(sha1Signer, cert));
			gen.addCertificates(certs);
			// true makes the signature attached: the data travels inside the signed structure,
			// which verifySignedFile relies on to extract it.
			CMSSignedData signedData = gen.generate(cpb, true);
			byte[] encoded = signedData.getEncoded();

			if (base64) {
				boolean isChunks = true;
				// Chunked Base64 splits the text into 76-character lines separated by CRLF.
				byte[] encodedBase = Base64.encodeBase64(encoded, isChunks);
				FileUtils.writeByteArrayToFile(outFile, encodedBase);
			} else {
				FileUtils.writeByteArrayToFile(outFile, encoded);
			}
		} catch (Exception ex) {
			throw new RuntimeException("Cannot sign file", ex);
		}
	}

	public static void verifySignedFile(File inputFile, File outFile, X509Certificate cert, BigInteger serialNumber,
										boolean base64) {
		FileOutputStream o1 = null;
		try {
			// A given certificate wins over serialNumber; only serial numbers are compared, so
			// with both arguments null no signer can match.
			BigInteger serial = cert != null ? cert.getSerialNumber() : serialNumber;
			byte[] signedData = FileUtils.readFileToByteArray(inputFile);
			if (base64) {
				signedData = Base64.decodeBase64(signedData);
			}
			CMSSignedDataParser sp = new CMSSignedDataParser(
					new JcaDigestCalculatorProviderBuilder().setProvider(SEC_PROV).build(),
					signedData);

			CMSTypedStream cmsTypedStream = sp.getSignedContent();
			o1 = new FileOutputStream(outFile);
			// The content stream must be read fully before getSignerInfos, because the parser
			// computes the digests as the content passes through.
			IOUtils.copy(cmsTypedStream.getContentStream(), o1);

			Store certStore = sp.getCertificates();
			SignerInformationStore signers = sp.getSignerInfos();

			Collection c = signers.getSigners();
			Iterator it = c.iterator();

			boolean isVerified = false;
			while (it.hasNext()) {
				SignerInformation signer = (SignerInformation) it.next();
				// If no matching certificate is embedded, next() throws NoSuchElementException,
				// which is rethrown as "Cannot verify file".
				Collection certCollection = certStore.getMatches(signer.getSID());

				Iterator certIt = certCollection.iterator();
				X509CertificateHolder certificate = (X509CertificateHolder) certIt.next();

				// Only the first signer whose certificate serial equals the expected one is
				// verified, against that embedded certificate; other signers are skipped.
				if (certificate.getSerialNumber().equals(serial)) {
					isVerified = signer.verify(new JcaSimpleSignerInfoVerifierBuilder()
							.setProvider(SEC_PROV).build(certificate));
					break;
				}
			}

			// Also reached when no signer matched; this exception is caught below and rethrown
			// wrapped as "Cannot verify file".
			if (!isVerified) {
				throw new RuntimeException("Cannot verify signature");
			}

		} catch (Exception ex) {
			throw new RuntimeException("Cannot verify file", ex);
		} finally {
			IOUtils.closeQuietly(o1);
		}
	}


	/**
	 * A second call has no effect, since addProvider ignores a provider name that is already
	 * installed.
	 */
	public static void registerProvider() {
		Security.addProvider(new BouncyCastleProvider());
	}

	public static void removeProvider() {
		Security.removeProvider(SEC_PROV);
	}

}
