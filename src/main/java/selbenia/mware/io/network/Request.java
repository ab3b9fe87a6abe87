/*
 * Carries out a JSONObjectRequest on an AsyncTask. The background step picks the https or plain
 * path by the URI scheme. The main-thread step reads the status and body stored back into the
 * JSONObjectRequest and calls its Response. The https path first downloads a certificate into the
 * app's files dir and keeps a stream to it in a static field shared by all instances. It then
 * builds an SSLContext that trusts only that certificate and sends the request through it. Both
 * paths send JSON headers, write the body only for POST, and read the success or error stream into
 * a string.
 */
package selbenia.mware.io.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";

    private URLConnection urlConnection;

    /**
     * Written by downloadCertificate and read by httpsRequest; static, so every Request instance
     * shares the latest one.
     */
    private static InputStream mCertificate ;
    private Uri mURI;
    private JSONObjectRequest mJsonObjectRequest;
    private Context mContext;

    public Request(Context mContext, Uri mURI, JSONObjectRequest jsonObjectRequest) {
        this.mContext = mContext;
        this.mURI = mURI;
        this.mJsonObjectRequest = jsonObjectRequest;
        // The constructor returns at once; all network work and the callback happen later through
        // the task.
        new Connect().execute();
    }

    private class Connect extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The comparison is exact and case-sensitive, so any scheme other than "https" goes
            // through httpRequest.
            if (mURI.getScheme().equals("https")){
                httpsRequest();
            } else{
                httpRequest();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // success
            if (mJsonObjectRequest.getResponseCode() >= 200 && mJsonObjectRequest.getResponseCode() <= 299) {
                try {
                    // An empty or non-JSON body throws JSONException here, which is only printed,
                    // so neither onResponse nor onError runs.
                    mJsonObjectRequest.getmResponse().onResponse(new JSONObject(mJsonObjectRequest.getResult()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // server error
            } else if (mJsonObjectRequest.getResponseCode() >= 500 && mJsonObjectRequest.getResponseCode() <= 599) {
                // Server and client errors are treated the same: the body text, possibly empty,
                // goes to onError.
                mJsonObjectRequest.getmResponse().onError(mJsonObjectRequest.getResult());
                // client error
            } else if (mJsonObjectRequest.getResponseCode() >= 400 && mJsonObjectRequest.getResponseCode() <= 499) {
                mJsonObjectRequest.getmResponse().onError(mJsonObjectRequest.getResult());
                // other
            } else{
                // Covers codes outside 200–299 and 400–599, for example 302, or 0 left by a
                // request that threw before storing a code.
                mJsonObjectRequest.getmResponse().onError("conection error");
            }
        }
    }

    /**
     * Downloads the certificate with a GET and overwrites server.crt in internal storage. It
     * points the static mCertificate at a fresh stream over that file and returns the HTTP status.
     * On an exception it returns the connection's status if one can be read, otherwise 404.
     * httpsRequest ignores the returned value.
     */
    private int downloadCertificate(String url, final String user,final String pass){
        HttpURLConnection connection = null;
        try {
            URL server = new URL(url);
            connection = (HttpURLConnection) server.openConnection();
            connection.setRequestMethod(Request.METHOD_GET);
            connection.setDoOutput(true);
            connection.connect();

            if (user != null && pass != null){
                // Replaces the JVM-wide default Authenticator, so these credentials are then
                // offered to any connection in the process that asks for a password.
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(user, pass.toCharArray());
                    }
                });
            }

            File file = new File(mContext.getFilesDir(), "server.crt");

            if (file.exists()) {
                file.delete();
            }

            FileOutputStream fos = new FileOutputStream(file);
            InputStream in = connection.getInputStream();

            // Copies in chunks of up to 1024 bytes until read returns -1; a 2500-byte file is
            // written as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            while ((bufferLength = in.read(buffer)) != -1) {
                fos.write(buffer, 0, bufferLength);
            }
            // createSSLContext consumes this stream and closes it, so each download serves one
            // SSLContext.
            Request.mCertificate = new FileInputStream(file);
            fos.close();
            in.close();
            connection.disconnect();
            return connection.getResponseCode();

        } catch (Exception e) {
            if (connection != null) {
                try {
                    connection.disconnect();
                    return connection.getResponseCode();
                } catch (IOException ignored) {}
            }
        }
        // Reached when the exception came before a connection object existed, or when reading its
        // status also threw.
        return 404;
    }

    /**
     * Parses one X.509 certificate from the stream and places it in a new, empty KeyStore under
     * the alias "ca". It then builds a TLS SSLContext whose trust managers accept only that
     * certificate. Any of the listed checked exceptions is printed and yields null, which
     * httpsRequest treats as a reason to stop.
     */
    private SSLContext createSSLContext(InputStream certificate) {

        try {

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = new BufferedInputStream(certificate);
            Certificate ca = null;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } catch (CertificateException e) {
                e.printStackTrace();
            } finally {
                // Closing the buffered wrapper also closes the underlying mCertificate stream.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null initialises an empty store; setCertificateEntry throws
            // KeyStoreException on a store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // The null key managers mean no client certificate is offered; the null SecureRandom
            // selects the default source.
            context.init(null, tmf.getTrustManagers(), null);

            return context;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the request over plain HttpURLConnection and stores the status and body in
     * mJsonObjectRequest. It returns that same object on every path, but Connect ignores the
     * value.
     */
    private JSONObjectRequest httpRequest(){

        try {
            URL url = new URL(mJsonObjectRequest.getmUrl());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(mJsonObjectRequest.getRequestMethod());
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");

            // The method name is compared exactly with "POST"; getOutputStream opens the
            // connection, so the body is written before connect() is reached.
            if (mJsonObjectRequest.getRequestMethod().equals(Request.METHOD_POST)){
                urlConnection.setDoOutput(true);

                OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream()) ;
                BufferedWriter buffWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8")) ;
                buffWriter.write(mJsonObjectRequest.getPostData().toString()) ;
                buffWriter.flush() ;
                buffWriter.close() ;
                os.close() ;
            }

            urlConnection.connect() ;

            InputStreamReader reader = null ;

            // getResponseCode completes the exchange. A non-2xx response reads the error stream,
            // which can be null when the server sent no body, leaving the result an empty string.
            if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
                reader = new InputStreamReader(urlConnection.getInputStream()) ;
            } else {
                if (urlConnection.getErrorStream() != null) {
                    reader = new InputStreamReader(urlConnection.getErrorStream()) ;
                }
            }
            String line ;
            StringBuilder response = new StringBuilder() ;
            if (reader != null) {
                BufferedReader buffReader = new BufferedReader(reader) ;
                while((line = buffReader.readLine()) != null) {
                    // readLine strips line endings, and one '\n' is added per line, so "a\r\nb"
                    // becomes "a\nb\n".
                    response.append(line).append('\n') ;
                }
            }
            Log.i("response", response.toString());
            Log.i("responseCode", String.valueOf(urlConnection.getResponseCode()));

            // onPostExecute reads only these two values, and they are stored only when no
            // IOException was thrown up to this point.
            mJsonObjectRequest.setResponseCode(urlConnection.getResponseCode());
            mJsonObjectRequest.setResult( response.toString());

            urlConnection.disconnect();
            return mJsonObjectRequest;
        } catch (MalformedURLException e) {
            return mJsonObjectRequest;
        } catch (ConnectException e){
            return mJsonObjectRequest;
        } catch (IOException e) {
            return mJsonObjectRequest;
        }
    }

    /**
     * Same exchange as httpRequest, except it first downloads the certificate and builds the
     * SSLContext, and the connection uses that context's socket factory.
     */
    private JSONObjectRequest httpsRequest(){
        try {
            // The certificate is fetched again on every https request, because the stream it
            // leaves in mCertificate can be read only once.
            downloadCertificate( mJsonObjectRequest.getmCertURL(), mJsonObjectRequest.getCertUName(), mJsonObjectRequest.getCertPass() );
            SSLContext context = createSSLContext( Request.mCertificate );
            // Stopping here leaves the status unset, so the callback takes the same branch as a
            // failed connection.
            if (context == null) {
                return mJsonObjectRequest;
            }

            // Tell the URLConnection to use a SocketFactory from our SSLContext
            URL url = new URL(mJsonObjectRequest.getmUrl());
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod(mJsonObjectRequest.getRequestMethod());
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Must be set before getOutputStream or connect opens the TLS connection, or the
            // default socket factory would be used.
            urlConnection.setSSLSocketFactory(context.getSocketFactory());

            if (mJsonObjectRequest.getRequestMethod().equals(Request.METHOD_POST)){
                urlConnection.setDoOutput(true);
            }

            // Writes the JSON body as UTF-8 only for POST; other methods send headers only.
            if (mJsonObjectRequest.getRequestMethod().equals(Request.METHOD_POST)){
                OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream()) ;
                BufferedWriter buffWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8")) ;
                buffWriter.write(mJsonObjectRequest.getPostData().toString()) ;
                buffWriter.flush() ;
                buffWriter.close() ;
                os.close() ;
            }

            urlConnection.connect() ;

            InputStreamReader reader = null ;

            if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
                reader = new InputStreamReader(urlConnection.getInputStream()) ;
            } else {
                if (urlConnection.getErrorStream() != null) {
                    reader = new InputStreamReader(urlConnection.getErrorStream()) ;
                }
            }
            String line ;
            StringBuilder response = new StringBuilder() ;
            if (reader != null) {
                BufferedReader buffReader = new BufferedReader(reader) ;
                while((line = buffReader.readLine()) != null) {
                    response.append(line).append('\n') ;
                }
            }
            Log.i("response", response.toString());
            Log.i("responseCode", String.valueOf(urlConnection.getResponseCode()));

            // As in httpRequest, these stored values are the only thing Connect's main-thread step
            // reads.
            mJsonObjectRequest.setResponseCode(urlConnection.getResponseCode());
            mJsonObjectRequest.setResult( response.toString());

            urlConnection.disconnect();
            return mJsonObjectRequest;
        } catch (MalformedURLException e) {
            return mJsonObjectRequest;
        } catch (ConnectException e){
            return mJsonObjectRequest;
        } catch (IOException e) {
            return mJsonObjectRequest;
        }
    }
}
