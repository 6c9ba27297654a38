/*
 * Decodes an HTTP image response body into a Bitmap wrapped in a BitmapResponse, optionally at
 * half size. The base handler calls handleResponseStream with the body stream. For error replies
 * it calls handleBadResponse with the raw response, which logs the body text and returns the
 * passed response unchanged.
 */
package com.solnoza.android.service.user.image;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.solnoza.android.service.AbstractResponseHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.obtebex.android.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadImageResponseHandler extends AbstractResponseHandler<BitmapResponse> {

	private static final Logger log = LoggerFactory.getLogger(DownloadImageResponseHandler.class);
	
	/**
	 * Fixed at construction. When true, every decode keeps only every second pixel in each
	 * dimension.
	 */
	private boolean shouldScale;
	
	public DownloadImageResponseHandler(Context context, boolean shouldScale) {
		super(context);
		this.setShouldScale(shouldScale);
		
	}

	@Override
	protected BitmapResponse handleResponseStream(InputStream stream)
			throws IOException {
		
		BufferedInputStream buffStream = new BufferedInputStream(stream);
		BitmapResponse response = new BitmapResponse();
		
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		if(isShouldScale()) {
		    // Example: a sample size of 2 decodes a 1000x800 image as 500x400, which is a quarter
		    // of the pixels and memory.
		    bfOptions.inSampleSize = 2;
		}
		Runtime.getRuntime().gc();
		// decodeStream returns null when the data cannot be decoded, so the response may hold a
		// null bitmap.
		response.setBitmap(BitmapFactory.decodeStream(buffStream, null, bfOptions));
		
		return response;
	}

	@Override
	protected BitmapResponse getInstanceOfGeneric() {		
		return new BitmapResponse();
	}
	
	@Override
    protected BitmapResponse handleBadResponse(HttpResponse response, BitmapResponse t)
    {
		try {
			String responseString = IOUtility.getInputStreamAsString(response.getEntity().getContent());
			log.warn("Bad response retrieving image from servers: Response as string ---->" + responseString);
		} catch (IllegalStateException e) {
			log.error("IllegalStateException during handleBadResponse of DownloadImageResponseHandler");
		} catch (IOException e) {
			log.error("IOException during handleBadResponse of DownloadImageResponseHandler");
		}
		return t;
    }

	private void setShouldScale(boolean shouldScale) {
		this.shouldScale = shouldScale;
	}

	private boolean isShouldScale() {
		return shouldScale;
	}

}
