/*
 * Runs one blocking OkHttp request on an AsyncTask background thread and passes the status code
 * and message to a callback. The first constructor prepares a SOAP envelope sent as text/plain.
 * The second sends raw bytes as application/zip with POST. Only POST requests carry a body, and
 * only the response status line is kept.
 */
package analytics2;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.HttpResponse;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpRequestTask extends AsyncTask {
    private static String TAG = "HttpConnectionManager";
    public ResponseCallback listener;
    public String url;
    public String method;
    public String soapBody;
    public byte[] body;
    public String contentType;

    public HttpRequestTask(ResponseCallback listener, String url, String method) {
        this.listener = listener;
        this.url = url;
        this.method = method;
        soapBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"\n" +
                "xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\">\n" +
                "   <soap:Body>\n" +
                "      <trt:GetProfiles/>\n" +
                "   </soap:Body>\n" +
                "</soap:Envelope>";
        contentType = "text/plain";
    }

    public HttpRequestTask(LoggingResponseListener listener, String url, byte[] body) {
        this.listener = listener;
        this.url = url;
        this.method = "POST";
        this.body = body;
        contentType = "application/zip";
    }

    @Override
    public final Object doInBackground(Object[] params) {
        try {
            OkHttpClient client = new OkHttpClient();
            MediaType mediaType = MediaType.parse(contentType);

            RequestBody requestBody = null;

            // GET and other methods get a null body. The first constructor always sets soapBody,
            // so its POSTs send the envelope; the second leaves soapBody null, so body is sent
            // instead.
            if (method.equalsIgnoreCase("POST")) {

                if (soapBody != null) {
                    requestBody = RequestBody.create(soapBody, mediaType);
                } else {
                    requestBody = RequestBody.create(body, mediaType);
                }
            }

            Request request = new Request.Builder().url(url).method(method, requestBody).build();
            HttpResponse response;
            // try-with-resources closes the response as soon as the code and message are copied,
            // and the body is never read.
            try (Response reply = client.newCall(request).execute()) {
                response = new HttpResponse(reply.code(), reply.message());
            }

            Log.d(TAG, "response from uri " + url + " is " + response.statusCode + " " + response.statusMessage);
            // The callback runs on the background thread, and it is not called at all when the
            // request throws.
            listener.onResponse(response);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface ResponseCallback {
        void onResponse(HttpResponse response);
    }

}
