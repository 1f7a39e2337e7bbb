/*
 * Checks connectivity, shortens URLs through an HTTP service, and percent-encodes strings.
 * getShortUrl posts a JSON body to an endpoint read from preferences, with an API key as a query
 * parameter, and reads the short form from the response. getShortUrlMulti finds URLs in a text,
 * calls getShortUrl once per URL and swaps each result in. getShortUrl checks connectivity on
 * every call, and any failure comes back as "" rather than as an exception.
 */
package net.calretor.scrappost.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

import net.calretor.framework.util.StringUtil;
import net.calretor.scrappost.util.PreferenceHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

	/**
	 * True only when an active network exists and reports itself connected; with no active
	 * network, getActiveNetworkInfo gives null and the result is false.
	 */
	public static boolean isConnectNetwork(Context appContext) {
		// はじめに接続を確認する
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		return ni != null && ni.isConnected();
	}

	/**
	 * Returns the response's "id" field, or "" when offline, when the status is not 200, or on an
	 * I/O or JSON error, so callers test for "" instead of catching.
	 */
	public static String getShortUrl(Context context, String url) {
		// ネットワーク接続を確認
		if (!isConnectNetwork(context)) {
			return "";
		}
		String short_url = "";
		// The endpoint is read from preferences under key_short_url_request_url, with the built-in
		// address as the fallback.
		String REQUESTURL = PreferenceHelper.getString(context, "key_short_url_request_url", "https://www.googleapis.com/urlshortener/v1/url");
		String APIKEY = "YOUR_API_KEY";
		
		Uri.Builder uri = new Uri.Builder();
	    uri.path(REQUESTURL);
	    uri.appendQueryParameter("key", APIKEY); // API Key
	    String postUrl = uri.build().toString();
	    // path() and appendQueryParameter() percent-encode their input; decoding the built string
	    // lets the endpoint's ':' and '/' reach HttpPost as written.
	    postUrl = Uri.decode(postUrl);
		try {
			HttpPost post = new HttpPost(postUrl);
			post.setHeader("Content-type", "application/json");

			JSONObject json = new JSONObject();
			// The request body is {"longUrl": url}, sent as UTF-8 JSON.
			json.put("longUrl", url);
			StringEntity params = new StringEntity(json.toString(), "UTF-8");

			post.setEntity(params);

			// システム的なエラーはcatch
			DefaultHttpClient httpclient = new DefaultHttpClient();

			HttpResponse response = httpclient.execute(post);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String body = EntityUtils.toString(response.getEntity());
				JSONObject retJson = new JSONObject(body);
				if (retJson != null) {
					// optString gives "" when "id" is missing, which is the same value used for
					// failure.
					short_url = retJson.optString("id");
				}
			}

		} catch (IOException e) {

		} catch (JSONException e) {

		}

		return short_url;
	}

	/**
	 * Replaces each URL found in the text with its short form, making one request per URL, the
	 * longest first so that a shorter URL never rewrites the start of a longer one. A URL that
	 * fails to shorten stays as it is. Empty input returns "".
	 */
	public static String getShortUrlMulti(Context context,String in) {
		if (StringUtil.isEmpty(in)) {
			return "";
		}
		String[] urlList = StringUtil.getContainUrl(in);
		if (urlList != null) {
			// Sorts in descending length: b.length() - a.length() is positive when b is longer, so
			// b comes first.
			Arrays.sort(urlList, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					return b.length() - a.length();
				}
			});
			for(int i=0;i<urlList.length;i++) {
				String src =  urlList[i];
				String shortUrl = getShortUrl(context,src);
				// "" means no short form was obtained, so that URL is left as it is in the text.
				if (!shortUrl.equals("")) {
					in = in.replace(src, shortUrl);
				}

			}
		}
		
		return in;
	}
	/**
	 * Percent-encodes as UTF-8, then escapes what URLEncoder leaves alone: '*' becomes %2a, '-'
	 * becomes %2d, and '+' becomes %20. URLEncoder writes '+' only for spaces (a literal '+'
	 * becomes %2B), so this turns spaces into %20; for example, "a b*" becomes "a+b*" and then
	 * "a%20b%2a". Empty input returns "".
	 */
	public static String encode(String encStr) {
		String ret = "";
	    if(encStr.length() != 0){
	        try{
	        	ret = URLEncoder.encode(encStr, "UTF-8");
	        	ret = ret.replace("*", "%2a");
	        	ret = ret.replace("-", "%2d");
	        	ret = ret.replace("+", "%20");
	        }catch(UnsupportedEncodingException e){
	            e.printStackTrace();
	        }
	    }
	    return ret;
    }
}
