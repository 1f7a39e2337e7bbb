/*
 * Writes a multipart/form-data POST body straight to an HttpURLConnection: one text part per
 * parameter, then the file as a binary part, then the closing boundary. The caller opens the
 * connection beforehand and reads the response code and body afterwards. The method, output flag
 * and content type must be set before getOutputStream, as done here.
 */
package net.calretor.scrappost.util.network;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Map;

/**
 * Sends parameters and one file as multipart/form-data.
 */
public class HttpMultipartSender {

	private static final String LINE_END = "\r\n";

	/**
	 * POSTs the params and the file under field; the caller reads the response from the connection.
	 */
	public static void sendMultipart(HttpURLConnection connection, String field, File file,
			Map<String, String> params) throws IOException {
		// The boundary is "----scrappost" followed by the current time in milliseconds; no part's
		// content may contain it.
		String boundary = "----scrappost" + System.currentTimeMillis();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		DataOutputStream out = new DataOutputStream(connection.getOutputStream());
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				out.write(("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END
						+ LINE_END + param.getValue() + LINE_END).getBytes("UTF-8"));
			}
			// The content type is guessed from the file name's extension only; an unknown name
			// falls back to application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			out.write(("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + file.getName() + "\""
					+ LINE_END + "Content-Type: " + (type == null ? "application/octet-stream" : type)
					+ LINE_END + LINE_END).getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				// read returns -1 at end of file, which ends the loop.
				for (int read; (read = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			// The CRLF before the final boundary ends the file's data, and the trailing "--" marks
			// the last part.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
		} finally {
			out.close();
		}
	}
}
