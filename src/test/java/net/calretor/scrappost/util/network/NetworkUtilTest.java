/*
 * Checks URL shortening against a local UrlShortenerStub, whose request URL is saved in
 * key_short_url_request_url before each test. A short URL is checked by requesting it and reading
 * the Location of its 301 reply. Each test therefore proves the link leads back to the long URL,
 * not only that the text changed.
 */
package net.calretor.scrappost.util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.UrlShortenerStub;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

	Application app;
	UrlShortenerStub shortener;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shortener = new UrlShortenerStub();
		setRequestUrl(shortener.requestUrl());
	}

	@After
	public void stop() {
		shortener.stop();
	}

	private void setRequestUrl(String url) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_short_url_request_url", url).commit();
	}

	private String redirect(String shortUrl) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(shortUrl).openConnection();
		// Redirects are turned off so that the 301 and its Location header can be read.
		connection.setInstanceFollowRedirects(false);
		assertEquals(301, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	@Test
	public void aUrlIsShortenedAndTheShortOneRedirects() throws Exception {
		String shortUrl = NetworkUtil.getShortUrl(app, "https://example.com/a?b=c");
		assertTrue(shortUrl, shortUrl.startsWith(shortener.base() + "/s/"));
		assertEquals("https://example.com/a?b=c", redirect(shortUrl));
	}

	@Test
	public void everyUrlInATextIsReplaced() throws Exception {
		// Each http or https URL is replaced in place and the words around it are kept. Text with
		// no URL, or empty text, comes back unchanged.
		String text = NetworkUtil.getShortUrlMulti(app, "see https://a.example/x and http://b.example/y");
		String[] words = text.split(" ");
		assertEquals("see", words[0]);
		assertEquals("https://a.example/x", redirect(words[1]));
		assertEquals("and", words[2]);
		assertEquals("http://b.example/y", redirect(words[3]));
		assertEquals("no links here", NetworkUtil.getShortUrlMulti(app, "no links here"));
		assertEquals("", NetworkUtil.getShortUrlMulti(app, ""));
	}

	@Test
	public void offlineOrAnErrorStatusLeavesTheText() {
		// An error status from the shortener gives an empty string.
		setRequestUrl(shortener.base() + "/nothing");
		assertEquals("", NetworkUtil.getShortUrl(app, "https://example.com/a"));
		setRequestUrl(shortener.requestUrl());
		// With no active network, getShortUrl also gives an empty string, while getShortUrlMulti
		// keeps the long URL in the text.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("", NetworkUtil.getShortUrl(app, "https://example.com/a"));
		assertEquals("go https://example.com/a", NetworkUtil.getShortUrlMulti(app, "go https://example.com/a"));
	}
}
