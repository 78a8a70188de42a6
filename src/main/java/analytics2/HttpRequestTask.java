package analytics2;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import oe.s_2;
import oe.t_2;
import oe.v_2;
import oe.w_2;
import oe.x_2;
import oe.y_2;

/**
 * Runs one HTTP request off the main thread and hands the response to listener on that background
 * thread.
 */
public final class HttpRequestTask extends AsyncTask {
    private static String TAG = "HttpConnectionManager";
    public ResponseCallback listener;
    public String url;
    public String method;
    public String soapBody;
    public byte[] body;
    public String contentType;

    /**
     * Always sets the fixed GetProfiles envelope as text/plain. It becomes the body only when
     * method is POST.
     */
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

    /**
     * soapBody stays null here, so doInBackground sends body, which must not be null.
     */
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
            t_2 client = new t_2(new t_2.b_2(new t_2()));
            s_2 mediaType = s_2.a(contentType);

            x_2 requestBody = null;

            // Other methods are built with a null request body.
            if (method.equalsIgnoreCase("POST")) {

                if (soapBody != null) {
                    requestBody = g7.j_2.a(mediaType, soapBody);
                } else {
                    byte[] emptyBytes = pe.c_2.a;
                    long offset = 0;
                    long byteCount = body.length;
                    // the whole array must lie inside its own bounds
                    if ((offset | byteCount) < 0L || offset > body.length || body.length - offset < byteCount) {
                        throw new ArrayIndexOutOfBoundsException();
                    }
                    requestBody = new x_2(body.length, mediaType, body);
                }
            }

            w_2.a_2 requestBuilder = new w_2.a_2();
            requestBuilder.e(url);
            requestBuilder.c(method, requestBody);
            w_2 request = requestBuilder.a();
            v_2 call = new v_2(client, request, false);
            call.s = ((oe.n_2) client.B).a;
            y_2 response = call.a();

            Log.d(TAG, "response from uri " + url + " is " + response.B.g() + response.s);
            // Reached only on success. On an I/O failure the exception is printed, listener is
            // never called and the task returns null.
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
        void onResponse(y_2 response);
    }

}
