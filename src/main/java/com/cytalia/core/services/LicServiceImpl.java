/*
 * Loads the product licence once at start. initialize reads the build version, then verifies and
 * parses the default licence file into a LicInfo kept for getLicInfo(). The parameterised
 * getLicInfo does the work in steps: a signature check into a temporary file, an XML parse of that
 * file, then a validity check against today and the build date. It falls back to EVALUATION when a
 * step fails. verInfo must be set before it runs, since the validity check reads its date.
 */
package com.cytalia.core.services;

import com.cytalia.core.CMSUtils;
import com.cytalia.core.Env;
import com.cytalia.core.ManifestVersionReader;
import com.cytalia.core.Utils;
import com.cytalia.core.domain.LicInfo;
import com.cytalia.core.domain.LicInfo.LicType;
import com.cytalia.core.domain.LicInfo.ProductType;
import com.cytalia.core.domain.VerInfo;

import java.io.File;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicServiceImpl implements ILicService {
	/**
	 * Passed as the serialNumber argument, with no certificate, when initialize loads the default
	 * licence.
	 */
	private static final BigInteger SERIAL_NUMBER = new BigInteger("12988923972840542848");
	
	private static final Logger logger = LoggerFactory.getLogger(LicServiceImpl.class);
	
	private LicInfo licInfo;
	private VerInfo verInfo;
	
	public void initialize() {
		verInfo = ManifestVersionReader.getVersion();
		
		licInfo = getLicInfo(getDefaultLicFile(), null, SERIAL_NUMBER);
		// The version stored on the licence comes from the manifest reader, not from the licence
		// file.
		licInfo.setProductVersion(verInfo.getVersion());
		logger.info("Product version: {}, build number: {}, build date: {}",
				verInfo.getVersion(), verInfo.getBuildId(), verInfo.getDate());
	}

	@Override
	public LicInfo getLicInfo() {
		return licInfo;
	}

	/**
	 * Reads and checks the licence, updates respective licence fields. See {@link #getLicInfo()}.
	 */
	@Override
	public LicInfo getLicInfo(File licFile, X509Certificate certificate, BigInteger serialNumber) {
		File tempFile = null;

		// Starts as EVALUATION with verified and expired false, which is exactly what a missing
		// licence file returns.
		LicInfo li = new LicInfo();
		li.setLicType(LicType.EVALUATION);
		try {
			//check file exists
			if (! licFile.exists()) {
				logger.error("Licence file doesn't exist: {}", licFile.getAbsoluteFile());
				return li;
			}
			tempFile = File.createTempFile("dec", ".tmp");
			//check temp file exists
			if (! tempFile.exists()) {
				logger.error("Cannot create temp file: {}", tempFile.getAbsoluteFile());
				throw new RuntimeException("Cannot create temp file: " + tempFile.getAbsoluteFile());
			}
			
			//verify signature
			try {
				// The verify call is handed tempFile, and parseFile then reads that file; a failed
				// check returns EVALUATION with verified false.
				CMSUtils.verifySignedFile(licFile, tempFile, certificate, serialNumber, true);
				li.setVerified(true);
				logger.info("Signature verified");
			} catch (Exception e) {
				li.setVerified(false);
				logger.warn("Cannot verify licence signature");
				return li;
			}
			
			//load properties from licence file
			parseFile(tempFile, li);

			// A licence without a Product element is treated as EVALUATION.
			if( li.getProductType() == null) {
				logger.info("Licence is not valid for this product, setting as EVALUATION mode");
				li.setLicType(LicType.EVALUATION);
			}
			
			//check validity period
			li.setExpired(false);
			Date cd = Utils.getDate(System.currentTimeMillis());
			Date ld1 = Utils.getDate(li.getLicenceFrom().getTime());
			Date ld2 = Utils.getDate(li.getLicenceExpires().getTime());
			Date vd = Utils.getDate(verInfo.getDate().getTime()); //licence is also valid if the build date falls within its period
			// Both bounds are inclusive. Example: with a period of days 10 to 20, today at 25 and
			// the build on day 15, the first clause fails and the second holds, so the licence is
			// not expired.
			boolean valid = (ld1.getTime() <= cd.getTime() && ld2.getTime() >= cd.getTime())  || (ld1.getTime() <= vd.getTime() && ld2.getTime() >= vd.getTime());
			if( ! valid) {
				li.setExpired(true);
				logger.info("Licence expired, setting as EVALUATION mode");
				li.setLicType(LicType.EVALUATION);
			}
			logger.info("Licence loaded: {}", li.toString());
		} catch (Exception e) {
			// Errors after verification, such as a parse failure, are logged, and li is returned
			// with whatever was set so far.
			logger.warn("Cannot get licence", e);
		} finally {
			//remove temp file
			if (tempFile != null) {
				// Runs on every path once the file is created, including the early return after a
				// failed signature check.
				tempFile.delete();
			}
		}
		
		return li;
	}	
	
	private void parseFile(File f, LicInfo li) {
		try {
			// External general and parameter entities and external DTD loading are switched off,
			// so only the file's own content is read.
			SAXBuilder b = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
			b.setFeature("http://xml.org/sax/features/external-general-entities", false);
			b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			b.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document d = b.build(f);
			Element root = d.getRootElement();
			if(! "Licence".equals(root.getName()) ) {
				throw new RuntimeException("Cannot find licence element");
			}
			@SuppressWarnings("unchecked")
			List<Element> c = (List<Element>)root.getChildren();
			// Element names match case-sensitively; unknown children are skipped, and a repeated
			// element overwrites the earlier value.
			for(Element e : c) {
				String name = e.getName();
				String v = e.getValue();
				
				if(name.equals("Type")) {
					// valueOf throws on a name that is not a constant, which surfaces as "Cannot
					// parse file" and ends in getLicInfo's catch.
					li.setLicType(LicType.valueOf(v));
					continue;
				}
				if(name.equals("Product")) {
					li.setProductType(ProductType.valueOf(v));
					continue;
				}
				if(name.equals("CurrentVersion")) {
					li.setCurrentVersion(v);
					continue;
				}
				if(name.equals("CustomerCompany")) {
					li.setCustomerCompany(v);
					continue;
				}
				if(name.equals("CustomerContactPerson")) {
					li.setCustomerContactPerson(v);
					continue;
				}
				if(name.equals("CustomerContactEmail")) {
					li.setCustomerContactEmail(v);
					continue;
				}
				if(name.equals("CustomerContactAddress")) {
					li.setCustomerContactAddress(v);
					continue;
				}
				if(name.equals("LicenceFrom")) {
					li.setLicenceFrom(Utils.parseDate(v));
					continue;
				}
				if(name.equals("LicenceExpires")) {
					li.setLicenceExpires(Utils.parseDate(v));
					continue;
				}
				if(name.equals("LicenceNumber")) {
					li.setLicenceNumber(v);
					continue;
				}
				
			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot parse file", e);
		}
	}
	
	/**
	 * Fixed file name inside the directory given by Env.getConfigPath().
	 */
	protected File getDefaultLicFile() {
		return new File(Env.getConfigPath(),"tnsadmin.licence");
	}

	@Override
	public VerInfo getVerInfo() {
		return verInfo;
	}
}
