/*
 * Declares reading a licence from a file and certificate, and access to the current licence and
 * version info.
 */
package com.cytalia.core.services;

import com.cytalia.core.domain.LicInfo;
import com.cytalia.core.domain.VerInfo;

import java.io.File;
import java.math.BigInteger;
import java.security.cert.X509Certificate;

public interface ILicService {

	LicInfo getLicInfo(File licFile, X509Certificate certificate, BigInteger serialNumber);
	
	LicInfo getLicInfo();
	
	VerInfo getVerInfo();
}
