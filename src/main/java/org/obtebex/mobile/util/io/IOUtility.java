package org.obtebex.mobile.util.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers. A null stream reads as null, as a response without a body passes one.
 */
public class IOUtility {

	public static String getInputStreamAsString(InputStream stream) throws IOException {
		byte[] bytes = getInputStreamAsByteArray(stream);
		return bytes == null ? null : new String(bytes, "UTF-8");
	}

	public static byte[] getInputStreamAsByteArray(InputStream stream) throws IOException {
		if (stream == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = stream.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	/**
	 * Closes quietly; null is allowed.
	 */
	public static void safeClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do with a stream that will not close
			}
		}
	}
}
