/*
 * Shared helpers for formatting and parsing dates, comparing text, converting encodings, writing
 * files and normalizing line endings.
 */
package com.cytalia.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class Utils {
	public static final Locale COUNTRY_LOCALE = Locale.US;
	public static final String LINE_END = "\r\n";
	public static final String LINE_END_LINUX = "\n";
	/**
	 * Compares by US language rules rather than by raw char values, so "a" sorts before "B".
	 */
	static final Collator collator = Collator.getInstance(COUNTRY_LOCALE);

	private Utils() {
	}

	public static String getTSString(Date dateDB) {
		if (dateDB == null) {
			return "";
		}

		// A fresh formatter each call avoids sharing SimpleDateFormat, which is not thread-safe.
		// The result is day.month.year hours:minutes in the JVM default time zone.
		return new SimpleDateFormat("dd.MM.yyyy HH:mm", COUNTRY_LOCALE).format(dateDB);
	}

	public static int compare(String v1, String v2) {
		return collator.compare(v1, v2);
	}

	public static byte[] getBytes(String v) {
		if (v == null) {
			return new byte[0];
		}

		try {
			// ISO-8859-1 maps each char to one byte; characters outside Latin-1 become '?' rather
			// than failing.
			return v.getBytes("8859_1");
		} catch (Exception e) {
			throw new RuntimeException("Cannot convert text", e);
		}
	}

	public static void save(File file, byte data[]) throws Exception {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

	}


	public static void deleteFile(File file) {
		if (file != null) {
			// The boolean result of delete is ignored, so a missing or locked file is left without
			// notice.
			file.delete();
		}
	}

	public static void writeResource(File dst, String resourcePath) {
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		try {
			fileOutputStream = new FileOutputStream(dst);
			// Resource paths resolve relative to this class's package unless they start with '/'.
			inputStream = Utils.class.getResourceAsStream(resourcePath);
			if (inputStream == null) {
				throw new RuntimeException("Cannot find resource: " + resourcePath);
			}
			IOUtils.copy(inputStream, fileOutputStream);
		} catch (Exception ex) {
			throw new RuntimeException("Cannot prepare file", ex);
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(fileOutputStream);
		}
	}

	public static Date parseDate(String date) {
		try {
			if (date == null || date.trim().length() == 0) {
				return null;
			}
			// Default leniency applies, so out-of-range fields roll over instead of failing; the
			// default time zone is used.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.parse(date);
		} catch (Exception ex) {
			throw new RuntimeException("Cannot parse date", ex);
		}
	}

	public static Date getDate(long timeInMilliseconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMilliseconds);
		// Truncates to midnight of that day in the JVM default time zone.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static String fixLineEnds(String source, boolean linux) {
		if (source == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();

		BufferedReader reader = null;
		String line = null;

		try {
			reader = new BufferedReader(new StringReader(source));
			// readLine accepts \n, \r and \r\n, so every line, the last one included, gets the
			// chosen ending: "a\r\nb" with linux true becomes "a\nb\n".
			while ((line = reader.readLine()) != null) {
				builder.append(line).append(eol(linux));
			}
		} catch (Exception ex) {
			return "ERROR IN PARSING";
		} finally {
			IOUtils.closeQuietly(reader);
		}

		return builder.toString();
	}

	public static String eol(boolean linux) {
		return linux ? LINE_END_LINUX : LINE_END;
	}

}
