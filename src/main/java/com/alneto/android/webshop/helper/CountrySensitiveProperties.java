/*
 * Properties whose lookups first try a country-specific key and then the plain key, with the
 * country taken from the top-level domain of a URL.
 */
package com.alneto.android.webshop.helper;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.Properties;

public class CountrySensitiveProperties extends Properties {
	private static final String LOG_MARKER = "CountrySensitiveProps";

	private String country = null;

	public CountrySensitiveProperties() {
		super();
	}

	public CountrySensitiveProperties(Properties properties) {
		super(properties);
	}

	@Override
	public String getProperty(String name) {
		String res;
		if (country != null) {
			// With country DE and name x, the key DE.x is tried first, then x.
			String xname = country + "." + name;
			res = super.getProperty(xname);
			if (res != null) return res;
		}
		res = super.getProperty(name);
		return res;
	}

	public String getDefaultProperty(String name) {
		return super.getProperty(name);
	}

	@Override
	public String getProperty(String name, String defaultVal) {
		String res;
		// Goes through the country-aware lookup, so the default applies only when both keys are
		// missing.
		res = getProperty(name);
		if (res == null) res = defaultVal;
		return res;
	}

	// takes the top level domain of the host part as country code
	@SuppressLint("DefaultLocale")
	public void setCountryFromUrl(String url) {
		if (url != null) {
			int p = url.lastIndexOf('/');
			if (p >= 8) {
				int lastp = p;
				while (p > 0) {
					p = url.lastIndexOf('/', p - 1);
					if (p < 8) {
						String tmp = url.substring(0, lastp);
						p = tmp.lastIndexOf('.');
						if (p < 0) {
							Log.w(LOG_MARKER, "wrong URL got: " + url);
							country = null;
							return;
						}
						country = tmp.substring(p + 1).toUpperCase();
						return;
					}
					lastp = p;
				}
			}
		}
		country = null;
	}
}
