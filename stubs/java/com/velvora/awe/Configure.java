/*
 * Stand-in for the platform (AWE): the settings, read from awe.properties on the class path; a
 * system property of the same name overrides each setting.
 */
package com.velvora.awe;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Configure {
	private static Configure instance;
	private final Properties settings = new Properties();

	private Configure() {
		try (InputStream in = Configure.class.getResourceAsStream("/awe.properties")) {
			if (in != null) settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized Configure getInstance() {
		if (instance == null) instance = new Configure();
		return instance;
	}

	public String getConfigure(String key, String defaultValue) {
		return System.getProperty(key, settings.getProperty(key, defaultValue));
	}

	/** The JDBC URL of the database (setting JdbcUrl). */
	public static String getDefaultDataSource() {
		return getInstance().getConfigure("JdbcUrl", null);
	}
}
