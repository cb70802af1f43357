/*
 * Sends one event's payload as an HTTPS POST and returns the response body, or an empty string on
 * failure. The request carries a Ph header built from the payload, package name and UID. The body
 * is gzip-compressed only when config enables it and the UTF-8 size exceeds the threshold. A 200
 * response needs a Ph header that verifies against the body before segment and service-data
 * headers are spliced into it. Network-level failures tag the event with a retry reason and queue
 * it, while other failures go to the event's own error handling.
 */
package io.pelradex.sdk.network;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.encryption.message.MessagePH;
import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.other.GZIPCompression;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/**
 * NetworkCall
 * Performs the HTTP POST request for an event and returns the server response.
 */
public class NetworkCall {

    /**
     * Returns "" for every non-200 outcome, since only the 200 branch assigns apiResponse and the
     * security catch resets it.
     */
    static String makeNetworkCall( Context context, NetworkApi networkApi ) {


        String apiResponse = "";
        String responseError = null;

        // Declared outside the try so the finally block can disconnect it.
        HttpsURLConnection httpURLConnection = null;
        int responseCode = 0;
        try {

            /* Create & open a connection to a URL */
            final URL url = new URL( networkApi.getApiUrl( ) );
            httpURLConnection = (HttpsURLConnection) url.openConnection( );
            httpURLConnection.setRequestMethod( "POST" );
            // Both values are milliseconds: 4 seconds to connect and 8 seconds between reads;
            // exceeding either raises SocketTimeoutException and leads to the "sockettimeout"
            // retry path.
            httpURLConnection.setReadTimeout( 8000 );
            httpURLConnection.setConnectTimeout( 4000 );
            httpURLConnection.setDoInput( true );
            httpURLConnection.setDoOutput( true );

            final String payload = networkApi.getEventPayload( );

            // The signature is computed on the uncompressed payload string, so it is the same
            // whether or not the body is later gzipped.
            httpURLConnection.setRequestProperty( "Ph", MessagePH.generate( payload, PelradexSDK.getInstance( context ).getApplicationPackageName( ), PelradexSDK.getInstance( context ).getPelradexUID( ) ) );

            final boolean gzipCompression = PelradexConfigManager.getInstance( context ).spil.gzipCompression;

            // For example, with compression on and a threshold of 1000, a 1200-byte payload is
            // sent gzipped with Content-Encoding set, while a 900-byte one is written as plain
            // UTF-8. Byte length is compared, so multi-byte characters count more than once.
            if ( gzipCompression && payload.getBytes( "UTF-8" ).length > PelradexConfigManager.getInstance( context ).spil.compressionThreshold ) {
                LoggingUtil.d( "Compression used for event." );
                httpURLConnection.setRequestProperty( "Content-Encoding", "gzip" );
                final BufferedOutputStream outputStream = new BufferedOutputStream( httpURLConnection.getOutputStream( ) );
                outputStream.write( GZIPCompression.compress( payload ) );
                outputStream.flush( );
                outputStream.close( );
            } else {
                final OutputStream os = httpURLConnection.getOutputStream( );
                final BufferedWriter writer = new BufferedWriter( new OutputStreamWriter( os, "UTF-8" ) );
                writer.write( payload );
                writer.flush( );
                writer.close( );
                os.close( );
            }

            /* Get the Response Code */
            responseCode = httpURLConnection.getResponseCode( );
            if ( responseCode == HttpURLConnection.HTTP_OK ) {
                // Read before the Ph check, because verification runs over this exact body text.
                apiResponse = readInputStreamToString( httpURLConnection );

                // In unit-test mode a bundled asset replaces the live body, and the Ph check below
                // then runs on the replacement.
                if ( PelradexSDK.getInstance( context ).isUnitTesting( ) ) {
                    apiResponse = readMockResponse( context, apiResponse, networkApi.getEvent( ).getName( ) );
                }

                // A 200 without a Ph header counts as a failure, so the already-read body is
                // discarded in the security catch.
                if ( null == httpURLConnection.getHeaderField( "Ph" ) ) {
                    throw new PelradexHttpException( "Server security failed. No information was sent from the server" );
                } else if ( MessagePH.verify( apiResponse, httpURLConnection.getHeaderField( "Ph" ) ) ) {
                    try {
                        //Append the header values as extra fields before the closing brace of the response
                        if ( null != httpURLConnection.getHeaderField( "x-spil-segments" ) ) {
                            String toBeInserted = ", \"segments\":\"";
                            toBeInserted += httpURLConnection.getHeaderField( "x-spil-segments" );
                            toBeInserted += "\"";
                            // Inserting at length minus one places the field before the last
                            // character, so {"a":1} with segments X becomes {"a":1,
                            // "segments":"X"}. An empty body gives offset -1, and the exception is
                            // swallowed below.
                            apiResponse = (new StringBuffer( apiResponse )).insert( apiResponse.length( ) - 1, toBeInserted ).toString( );
                        }

                        if ( null != httpURLConnection.getHeaderField( "x-spil-data" ) ) {
                            String toBeInserted = ", \"serviceData\":\"";
                            toBeInserted += httpURLConnection.getHeaderField( "x-spil-data" );
                            toBeInserted += "\"";
                            // Runs after the segments insertion, so when both headers exist
                            // serviceData lands after segments, still before the last character.
                            apiResponse = (new StringBuffer( apiResponse )).insert( apiResponse.length( ) - 1, toBeInserted ).toString( );
                        }
                    } catch ( Exception | OutOfMemoryError e ) {

                    }

                } else {
                    throw new PelradexHttpException( "Server security failed. Failed verification" );
                }

            } else if ( responseCode == HttpURLConnection.HTTP_UNAUTHORIZED ) {

                InputStream errorStream = httpURLConnection.getErrorStream( );
                Scanner scanner = new Scanner( errorStream );
                // The \Z delimiter makes next() return the whole error body at once; an empty body
                // is read as "", and a null error stream makes the Scanner throw instead.
                scanner.useDelimiter( "\\Z" );
                responseError = scanner.hasNext( ) ? scanner.next( ) : "";

                LoggingUtil.w( "Response error: " + responseError );
                // The raw error body goes to the social manager; the method then returns ""
                // without queuing the event or running its error handling.
                SocialManager.getInstance( context ).processUnauthorizedResponse( responseError );

            } else if ( responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_UNAVAILABLE || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ) {

                InputStream errorStream = httpURLConnection.getErrorStream( );
                Scanner scanner = new Scanner( errorStream );
                scanner.useDelimiter( "\\Z" );
                responseError = scanner.hasNext( ) ? scanner.next( ) : "";

                // These statuses are rethrown as ConnectException, a SocketException subtype, so
                // the first catch treats them as transient and queues the event.
                throw new ConnectException( "\n" + responseError );

            } else {
                InputStream errorStream = httpURLConnection.getErrorStream( );
                Scanner scanner = new Scanner( errorStream );
                scanner.useDelimiter( "\\Z" );
                responseError = scanner.hasNext( ) ? scanner.next( ) : "";

                // Any other status, such as 400 or 500, reaches the general catch, where the
                // event's error handling runs instead of queuing.
                throw new PelradexHttpException( "\n" + responseError );
            }
        } catch ( UnknownHostException | SocketTimeoutException | SocketException e ) {
            if ( e instanceof SocketTimeoutException ) {
                networkApi.getEvent( ).setRetryReason( "sockettimeout" );
            } else if ( e instanceof ConnectException ) {
                // responseCode is still 0 when the connection itself was refused, giving "http_0";
                // after a 503 it gives "http_503". ConnectException must be tested before the
                // final else, or it would get the plain socketexception reason.
                networkApi.getEvent( ).setRetryReason( String.format( Locale.ENGLISH, "http_%d", responseCode ) );
            } else if ( e instanceof UnknownHostException ) {
                networkApi.getEvent( ).setRetryReason( "unknownhostexception" );
            } else {
                networkApi.getEvent( ).setRetryReason( "socketexception" );
            }
            // Recorded on every transient failure, even when the event was already queued.
            networkApi.addToRecentEvents( );
            // An event already in the queue is not queued again; only a first failure runs the
            // handler and passes the event with its listener to trackEventQueued.
            if ( !networkApi.getEvent( ).isQueued( ) ) {
                networkApi.getEvent( ).handleNetworkError( context );
                LoggingUtil.d( "Event will be queued due to slow connection: " + networkApi.getEvent( ).toString( ) );
                PelradexSDK.getInstance( context ).trackEventQueued( networkApi.getEvent( ), networkApi.getActionListener( ) );
            }
        } catch ( SecurityException | IOException | PelradexHttpException | ArrayIndexOutOfBoundsException e ) {
            // A body that failed the Ph check was already read, so it is dropped here.
            apiResponse = "";
            // responseError holds the error body, and is still null when the failure came before
            // any status was read.
            LoggingUtil.w( "Response Code: " + responseError + "\nStacktrace: " );
            e.printStackTrace( );
            networkApi.getEvent( ).handleNetworkError( context );

        } catch ( NullPointerException e ) {
            e.printStackTrace( );
            networkApi.getEvent( ).handleNetworkError( context );
        } finally {
            //Disconnect the connection
            try {
                // Runs on every path, including success, after the body has been read.
                httpURLConnection.disconnect( );
            } catch ( Exception e ) {
                e.printStackTrace( );
            }
        }

        return apiResponse;
    }

    /**
     * A checked exception for server-side failures, such as a missing or failed Ph or an
     * unexpected status, so they reach the general catch rather than the transient one.
     */
    static class PelradexHttpException extends Exception {
        PelradexHttpException( String message ) {
            super( message );
        }
    }

    /**
     * Read InputStream & convert the response to String
     *
     * @param urlConnection HttpURLConnection connection during a network call
     * @return String
     */
    private static String readInputStreamToString( HttpURLConnection urlConnection ) {

        BufferedInputStream bufferedInputStream;

        final StringBuilder result = new StringBuilder( );
        String line;

        bufferedInputStream = null;

        try {
            try {
                bufferedInputStream = new BufferedInputStream( urlConnection.getInputStream( ) );
                final BufferedReader streamReader = new BufferedReader( new InputStreamReader( bufferedInputStream ) );
                // readLine strips line terminators, so a multi-line body is joined into one line
                // and any trailing newline is dropped before the splicing step.
                while ( ( line = streamReader.readLine( ) ) != null ) {
                    result.append( line );
                }
                return result.toString( );
            } catch ( Exception e ) {
                LoggingUtil.i( "Error reading InputStream" );
                // A read failure returns null, and the Ph verification then runs against null.
                return null;
            }
        } finally {
            // Closing here also runs after the return in the try, so the stream is released on
            // both success and failure.
            if ( null != bufferedInputStream ) {
                try {
                    bufferedInputStream.close( );
                } catch ( IOException e ) {
                    LoggingUtil.i( "Error closing InputStream" );
                }
            }
        }
    }

    /**
     * Looks for an asset named after the event, so an event named abc reads mock/abc.json; when
     * none exists or reading fails, the live response is returned unchanged.
     */
    private static String readMockResponse( Context context, /* @Nullable */ String responses, String eventName ) {
        String mockResponse = null;
        try {
            InputStream inputStream = context.getAssets( ).open( "mock/" + eventName + ".json" );

            // available() is taken as the whole asset size, and a single read fills the buffer.
            int size = inputStream.available( );
            byte[] bytes = new byte[size];

            //noinspection ResultOfMethodCallIgnored
            inputStream.read( bytes );

            inputStream.close( );

            mockResponse = new String( bytes, "UTF-8" );

        } catch ( IOException e ) {
            LoggingUtil.w( "No mock response was found. Using live data retrieved from the server." );
        }

        return ( mockResponse != null ) ? mockResponse :
                responses;
    }
}
