/*
 * Static string helpers: an empty check, HTML to plain text through Android's Html, extraction of
 * http and https URLs by regular expression, and literal replacement.
 */
package net.calretor.framework.util;

import android.text.Html;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字列の共通処理です。
 */
public class StringUtil {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Spaces, double quotes and angle brackets end a match, but trailing ")" or "." stays in it
	 * because both are in the class.
	 */
	private static final Pattern URL_PATTERN = Pattern.compile("https?://[\\w!?/+\\-~;.,*&@#$%()'=:]+");

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * HTMLを解釈した表示用の文字列を返します。
	 */
	public static String fromHtml(String html) {
		return Html.fromHtml(html).toString();
	}

	/**
	 * 文字列に含まれるhttp(s)のURLを出現順に返します。
	 */
	public static String[] getContainUrl(String text) {
		ArrayList<String> urls = new ArrayList<String>();
		Matcher matcher = URL_PATTERN.matcher(text);
		while (matcher.find()) {
			urls.add(matcher.group());
		}
		return urls.toArray(new String[urls.size()]);
	}

	/**
	 * 正規表現を使わずに、targetをすべてreplacementに置き換えます。
	 */
	public static String replaceAll(String src, String target, String replacement) {
		// String.replace treats target literally, so "." or "$" have no special meaning, and it
		// replaces every occurrence from left to right.
		return src.replace(target, replacement);
	}
}
