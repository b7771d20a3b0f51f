/*
 * Keeps cookie name/value pairs taken from Set-Cookie header values and writes them back as one
 * cookie string. parseSetCookie splits a header on semicolons, skips attribute tokens such as path
 * or expires, and inserts or updates entries keyed by name. toString joins the stored pairs with
 * semicolons, and abort clears them.
 */
package com.galravo.backup.config;

import android.text.TextUtils;

import com.galravo.backup.AppData.AppLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public class CookieStore
{
	/**
	 * Names are lower-case, and the parser lower-cases each token name before the lookup, so
	 * 'Path=/' is skipped as an attribute.
	 */
	static private final Set<String> RESERVED_ATTRIBUTES = new HashSet<String>();
	static {
		RESERVED_ATTRIBUTES.add("comment");
		RESERVED_ATTRIBUTES.add("commenturl");
		RESERVED_ATTRIBUTES.add("discard");
		RESERVED_ATTRIBUTES.add("domain");
		RESERVED_ATTRIBUTES.add("expires");
		RESERVED_ATTRIBUTES.add("httponly");
		RESERVED_ATTRIBUTES.add("max-age");
		RESERVED_ATTRIBUTES.add("path");
		RESERVED_ATTRIBUTES.add("port");
		RESERVED_ATTRIBUTES.add("secure");
		RESERVED_ATTRIBUTES.add("version");
	}	
	/**
	 * Keys are case-sensitive cookie names, so a repeated name overwrites the stored value instead
	 * of adding a second entry.
	 */
	private HashMap<String, Cookie> cookies = new HashMap<String, CookieStore.Cookie>();

	private class Cookie
	{
		private final String name;
		private String value;

		Cookie(String name, String value) {
			this.name = name;
			setValue(value);
		}

		public void setValue(String value) {
			// Null is turned into an empty string, so the cookie renders as 'name=' rather than
			// 'name=null'.
			this.value = (value != null) ? value : "";
		}

		@Override
		public String toString() {
			return name + "=" + value;
		}
	}

	protected void parseSetCookie(String headerValue) {
		if (TextUtils.isEmpty(headerValue))
			return;

		String[] cookies = headerValue.split(";");
		if (cookies.length > 0) {
			for (String cookieNameAndValue : cookies) {
				try {
					// Splitting on every '=' keeps only the first value segment: 'token=a=b'
					// stores 'a'. A bare flag such as 'Secure', or 'a=' after trailing empties are
					// dropped, gives one element and fails the length check.
					String[] cookieNameAndValueSplit = cookieNameAndValue.trim().split("=");
					if (cookieNameAndValueSplit.length >= 2 && !RESERVED_ATTRIBUTES.contains(cookieNameAndValueSplit[0].toLowerCase())) {
						// Catches tokens like '=x', which split into an empty name and 'x'.
						if (!TextUtils.isEmpty(cookieNameAndValueSplit[0])) {
							Cookie cookie = this.cookies.get(cookieNameAndValueSplit[0]);
							if (cookie != null)
								cookie.setValue(cookieNameAndValueSplit[1]);
							else
								this.cookies.put(cookieNameAndValueSplit[0], new Cookie(cookieNameAndValueSplit[0], cookieNameAndValueSplit[1]));
						}
					}
				} catch (Exception e) {
					// The catch sits inside the loop, so a bad token is logged and the remaining
					// tokens are still parsed.
					AppLog.logWithThrowable(Level.WARNING, "Failed to parse cookies.", e);
				}
			}
		}
	}

	public boolean isEmpty() {
		return cookies.isEmpty();
	}

	@Override
	public String toString() {
		if (isEmpty())
			return "";

		StringBuilder sb = new StringBuilder();
		// The output follows HashMap iteration order rather than arrival order: a=1 and b=2 may
		// come out as 'b=2;a=1'.
		for (Cookie c : cookies.values()) {
			if (sb.length() > 0)
				sb.append(";");
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Removes every stored cookie, after which isEmpty is true and toString returns an empty
	 * string.
	 */
	public void abort() {
		cookies.clear();
	}
}
