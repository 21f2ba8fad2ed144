/*
 * Properties loaded from tnsadmin.conf in the directory chosen by Env. exists() also loads the
 * file when it is present, and load() throws unchecked if it cannot be read.
 */
package com.cytalia.core;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public class TnsProperties extends Properties {
	private static final long serialVersionUID = 8890551923348631612L;

	public boolean exists() {
		boolean isExists = getFile().exists();
		if (isExists) {
			load();
		}

		return isExists;
	}

	public void load() {
		FileInputStream fi = null;
		try {
			fi = new FileInputStream(getFile());
			load(fi);
		} catch (Exception ex) {
			throw new RuntimeException("Cannot load tns properties", ex);
		} finally {
			IOUtils.closeQuietly(fi);
		}
	}

	private File getFile() {
		String path = Env.getConfigPath();

		return new File(path, "tnsadmin.conf");
	}
}
