/*
 * Runs one HTTPS GET per subscription to the URL a subclass builds in getUrl, and turns the
 * outcome into RequestListener callbacks. loadRequest wraps makeRequestCall in an Observable, and
 * callers pick the threads and subscribe requestObserver. That observer passes the body to
 * onSuccess or reports any error as ConnectionError. Nothing runs until that subscription, and
 * each subscription makes a new call.
 */
package io.pelradex.sdk.ads.core.request;

import android.content.Context;

import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/**
 * An abstract class to standardize ad request calls and handle all the network operations
 *
 */
public abstract class BaseRequest {

	/**
	 * May be null, in which case requestObserver drops both outcomes without telling anyone.
	 */
	protected RequestListener requestListener;
	protected Context context;
	protected AdType adType;
	protected RequestType requestType;

	public BaseRequest(Context context, AdType adType, RequestType requestType, RequestListener requestListener) {
		this.context = context;
		this.adType = adType;
		this.requestType = requestType;
		this.requestListener = requestListener;
	}

	//HTTP call implementation.
	private String makeRequestCall() throws IOException {
		// Stays empty when the status is neither 200 nor one of the three gateway codes, so a 401,
		// for example, is logged and then passed to onSuccess as an empty string.
		String responseData = "";
		HttpsURLConnection urlConnection = null;

		try {
			//Get url data
			String requestUrl = getUrl();
			//Only continue with url data is valid
			if (requestUrl == null || requestUrl.isEmpty()) {
				LoggingUtilAds.d("Request url is null or empty. Canceling request");
				throw new NullPointerException();
			}
			LoggingUtilAds.d("Making network request with Url: " + requestUrl);
			//Create URL object
			URL url = new URL(requestUrl);
			//Open connection
			urlConnection = (HttpsURLConnection) url.openConnection();
			//Set request type
			urlConnection.setRequestMethod("GET");
			//Set timeouts
			urlConnection.setReadTimeout(8000 /*milliseconds*/);
			urlConnection.setConnectTimeout(4000 /*milliseconds*/);
			//Set response to be readable
			urlConnection.setDoInput(true);
			//Open connection and get status code
			int responseCode = urlConnection.getResponseCode();
			//If 200: OK
			if (responseCode == HttpsURLConnection.HTTP_OK) {
				//Get output data
				responseData = readInputStreamToString(urlConnection);
			} else {
				InputStream errorStream = urlConnection.getErrorStream();
				// The \Z delimiter makes next() return the whole error body as a single token.
				Scanner scanner = new Scanner(errorStream).useDelimiter("\\Z");
				String errorMessage = scanner.next();
				switch (responseCode) {
					case HttpsURLConnection.HTTP_UNAUTHORIZED:
						LoggingUtilAds.w("Response error: " + errorMessage);
						break;
					// 503, 504 and 502 become a ConnectException, which loadRequest sends to
					// onError and the listener sees as ConnectionError.
					case HttpsURLConnection.HTTP_UNAVAILABLE:
					case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT:
					case HttpsURLConnection.HTTP_BAD_GATEWAY:
						throw new ConnectException("\n" + errorMessage);
					default:
						break;
				}
			}
		} finally {
			//Close connection if able
			try {
				// Runs on every path, including the exceptions above; a failure here is only
				// printed, so it cannot replace the exception already in flight.
				if (urlConnection != null) urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return responseData;
	}

	private String readInputStreamToString(HttpURLConnection connection) {
		String result = null;
		StringBuilder sb = new StringBuilder();
		InputStream is = null;
		try {
			is = new BufferedInputStream(connection.getInputStream());
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String inputLine = "";
			// readLine drops line terminators, so a multi-line body comes back joined with no
			// separators.
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
			}
			result = sb.toString();
		}
		catch (Exception e) {
			LoggingUtilAds.i("Error reading InputStream");
			// A read failure returns null instead of throwing; RxJava 2 emitters reject null in
			// onNext, so this case also ends in onError.
			result = null;
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException e) {
					LoggingUtilAds.i("Error closing InputStream");
				}
			}
		}
		return result;
	}
	
	//Subclasses must implement this method to return the correct url
	public abstract String getUrl();

	/**
	 * Deferred: makeRequestCall runs on whatever scheduler the subscription uses, once per
	 * subscribe, and emits one value and then completes.
	 */
	public Observable<String> loadRequest() {
		final BaseRequest request = this;
		return Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> emitter) {
				try {
					emitter.onNext(request.makeRequestCall());
					emitter.onComplete();
				} catch (Exception e) {
					emitter.onError(e);
				}
			}
		});
	}

	/**
	 * One observer per request object; every failure, whatever its cause, reaches the listener as
	 * ConnectionError.
	 */
	public Observer<String> requestObserver = new Observer<String>() {
		@Override
		public void onSubscribe(Disposable d) {}

		@Override
		public void onNext(String data) {
			if (requestListener != null) requestListener.onSuccess(data);
		}

		@Override
		public void onError(Throwable e) {
			e.printStackTrace();
			if (requestListener != null) requestListener.onFailure(ErrorCodes.ConnectionError);
		}

		@Override
		public void onComplete() {}
	};
}
