/*
 * Scans every META-INF/MANIFEST.MF visible to the class loader and takes the first whose main
 * attributes hold Implementation-Build, Specification-Version and Built-At. If none qualifies or
 * reading fails, version and build id fall back to "N/A", with no date.
 */
package com.cytalia.core;

import com.cytalia.core.domain.VerInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManifestVersionReader {
	private static final Logger logger = LoggerFactory.getLogger(ManifestVersionReader.class);
	private static final String NOT_AVAILABLE = "N/A";

	private static final String IMPLEMENTATION_VERSION = "Implementation-Build";
	private static final String SPECIFICATION_VERSION = "Specification-Version";
	private static final String BUILD_AT = "Built-At";

	private ManifestVersionReader() {
	}


	/**
	 * Return version info details from manifest.
	 */
	public static VerInfo getVersion() {
		InputStream is = null;
		try {
			Enumeration<URL> resources = ManifestVersionReader.class.getClassLoader()
					.getResources("META-INF/MANIFEST.MF");
			while (resources.hasMoreElements()) {
				is = resources.nextElement().openStream();
				VerInfo verInfo = getVersion(is);
				// Each stream is closed once parsed and the variable cleared, so the finally block
				// only closes a stream left open by an exception.
				IOUtils.closeQuietly(is);
				is = null;
				if (verInfo != null) {
					return verInfo;
				}
			}
		} catch (Exception ex) {
			logger.error("Cannot read resource", ex);
		} finally {
			IOUtils.closeQuietly(is);
		}

		VerInfo verInfo = new VerInfo();
		verInfo.setVersion(NOT_AVAILABLE);
		verInfo.setBuildId(NOT_AVAILABLE);
		return verInfo;
	}


	/**
	 * Leaves the given stream open for the caller to close. Returns null rather than throwing on a
	 * null stream, on a manifest lacking any of the three attributes, or on a parse error.
	 */
	public static VerInfo getVersion(InputStream is) {
		if (is == null) {
			logger.error("Cannot get application version");
			return null;
		}

		try {
			Manifest manifest = new Manifest(is);
			Attributes mainAttributes = manifest.getMainAttributes();
			if (!canProvideVersion(mainAttributes)) {
				return null;
			}

			VerInfo v = new VerInfo();
			v.setBuildId(mainAttributes.getValue(IMPLEMENTATION_VERSION));
			v.setVersion(mainAttributes.getValue(SPECIFICATION_VERSION));
			v.setDate(getDate(mainAttributes.getValue(BUILD_AT)));
			return v;
		} catch (Exception ex) {
			logger.error("Cannot read application version", ex);
			return null;
		}
	}


	private static boolean canProvideVersion(Attributes attr) {
		return attr.getValue(IMPLEMENTATION_VERSION) != null &&
				attr.getValue(SPECIFICATION_VERSION) != null &&
				attr.getValue(BUILD_AT) != null;
	}

	private static Date getDate(String ats) {
		try {
			// Built-At must be epoch milliseconds; any other text gives a null date without
			// failing the whole lookup.
			long v = Long.valueOf(ats);
			return new Date(v);
		} catch (Exception ex) {
			return null;
		}
	}

}
