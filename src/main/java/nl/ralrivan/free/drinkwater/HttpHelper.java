/*
 * Sends HTTP GET requests with the Apache client and keeps cookies between requests made through
 * the same instance. httpGet adds browser-style headers and any stored cookies, then runs the
 * request with fixed timeouts. It passes the response to readCookies before checking the status.
 * readCookies parses Set-Cookie headers into stateCookies, using indexOfCookie to replace a cookie
 * of the same name. Errors and non-200 replies give null.
 */
package nl.ralrivan.free.drinkwater;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpHelper {
	private static final boolean USEPROXY = false;
	/**
	 * Milliseconds: 20 s to connect and 15 s of silence while reading.
	 */
	private int connectionTimeout = 20000;
	private int socketTimeout = 15000;
	/**
	 * Cookies live only as long as this object; each new HttpHelper starts with none.
	 */
	List<org.apache.http.cookie.Cookie> stateCookies = new ArrayList<org.apache.http.cookie.Cookie>();
	
	/**
	 * Submit a HTTP GET request and returns the response body, or null on failure
	 */
	public String httpGet(String url) {
		String result = null;

		HttpGet httpget = new HttpGet(url);
		httpget.setHeader("User-Agent",
				"Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
		httpget.setHeader(
				"Accept",
				"text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
		httpget.setHeader("Content-Type", "application/x-www-form-urlencoded");
		// Stored cookies are formatted as browser-compatible Cookie headers and added to the
		// request.
		if (stateCookies.size() > 0) {
			org.apache.http.impl.cookie.CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
			List<Header> cookieHeader = cookieSpecBase.formatCookies(stateCookies);
			for (Header hdr : cookieHeader) {
				httpget.setHeader(hdr);
			}
		}		

		HttpParams httpSettings = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpSettings, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpSettings, socketTimeout);
		
		// A new client is built for every call, so no connection is reused between calls.
		HttpClient httpclient = new DefaultHttpClient(httpSettings);

		// Only I/O and protocol errors are caught; for them, result stays null.
		try {
			// These calls use Android's Log directly, so they are not switched off by LogHelper's
			// flags.
			Log.i("CookieRetainer", "requesting " + url );
			HttpResponse response = httpclient.execute(httpget);
			Log.i("CookieRetainer", "status " + response.getStatusLine().getStatusCode() );
			// Cookies are kept even from replies that then fail the status check.
			readCookies( response, httpget.getURI().getHost() );
			
			if (response.getStatusLine().getStatusCode() != 200)
				return null;
			
			HttpEntity entity = response.getEntity();
			
			if (entity != null) {
				InputStream instream = entity.getContent();
				result = restclient.convertStreamToString(instream);
				// The body is read fully into a string before the stream is closed.
				instream.close();
			}
		} catch (SocketTimeoutException e) {
			LogHelper.e(e.toString());
		} catch (ClientProtocolException e) {
			LogHelper.e(e.toString());
		} catch (IOException e) {
			LogHelper.e(e.toString());
		}

		return result;
	}
	
	int indexOfCookie(String cookieName) {
		// Linear search by name; returns the first match or -1.
		int c = -1;

		for (c=0; c < stateCookies.size();c++) {
			Cookie cookie = stateCookies.get(c);
			if (cookie.getName().equals(cookieName))
				return c;
		}

		return -1;
	}

	/**
	 * Stores the cookies set by the response, replacing ones with the same name.
	 */
	void readCookies(HttpResponse response, String host) {
		CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
		
		Header[] allHeaders = response.getAllHeaders();

		// The origin uses port 443 and is marked not secure, whatever the scheme and port of the
		// request.
		CookieOrigin origin = new CookieOrigin(host, 443, "", false);
		
		for (Header header : allHeaders) {
			// The prefix match also takes Set-Cookie2 headers.
			if (header.getName().startsWith("Set-Cookie")) {
				Log.i("CookieRetainer", header.getName());
				// A malformed header is logged and skipped; later headers are still read.
				try {
					List<Cookie> newCookies = cookieSpecBase.parse(header, origin);
					for (Cookie cookie : newCookies) {
						int index = indexOfCookie(cookie.getName());
						// Removing then adding keeps one cookie per name; the new cookie moves to
						// the end of the list.
						if (index > -1)
							stateCookies.remove(index);
						stateCookies.add(cookie);
						Log.i("CookieRetainer", cookie.getName() + " = [hidden]");
					}

				} catch (MalformedCookieException e) {
					Log.e("CookieRetainer", e.toString());
				}
			}
		}
		
	}

}
