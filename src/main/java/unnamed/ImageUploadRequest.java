/*
 * Uploads a byte array with an HTTP PUT using the Apache HTTP client. call() retries I/O failures
 * itself with exponential backoff, and callWithRetries() adds its own retries on top. A 429 or
 * other 4xx stops all retries through NoRetryServerErrorException. A 200 or 201 returns the
 * response body, and any other status is retried inside call() and finally yields null.
 */
package unnamed;

import android.util.Log;

import com.belranix.android.connector.jsoncalls.NoRetryServerErrorException;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageUploadRequest extends ApiRequest {
    private String url;
    private byte[] imageData;

    public ImageUploadRequest(String url, byte[] imageData) {
        // The upload URL is also passed as the API method name, so tracking and logs show the URL.
        super(url, true);
        this.url = url;
        this.imageData = imageData;
    }

    public String execute() {
        return callWithRetries();
    }

    public String call() throws NoRetryServerErrorException, IOException {
        // Counts PUT attempts inside this call only, separate from the retry count kept by
        // ApiRequest.
        int maxAttempts = 3;
        int attemptCount = 0;
        HttpClient client = null;
        IOException lastException = null;

        while (attemptCount < maxAttempts) {
            if (attemptCount > 0) {
                try {
                    Thread.currentThread();
                    // The wait doubles from 200 ms: 200 ms before the second attempt and 400 ms
                    // before the third.
                    Thread.sleep(200L * (long) Math.pow(2, attemptCount - 1));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // Turning the interrupt into an InterruptedIOException makes it an
                    // IOException, which callWithRetries catches and may retry.
                    throw new java.io.InterruptedIOException("upload interrupted");
                }
            }

            attemptCount++;

            try {
                // A new client each attempt; the finally block shuts its connection manager down
                // whether the attempt returns, throws or falls through.
                client = new DefaultHttpClient();
                client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

                HttpPut request = new HttpPut(url);

                HttpEntity entity = new ByteArrayEntity(imageData);
                request.setEntity(entity);

                final HttpResponse response = client.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                String result;
                HttpEntity resEntity = response.getEntity();

                // Throwing here skips onError, so a 429 is not reported, unlike the other 4xx
                // codes below.
                if (statusCode == 429) {
                    // too many request status code. do not send any more uploads.
                    throw new NoRetryServerErrorException("Too many requests");
                } else if (statusCode >= 400 && statusCode <= 499) {
                    Exception e = new Exception(
                            "Error " + statusCode
                                    + " while uploading an image");
                    // Other 4xx codes are reported before the no-retry exception ends both retry
                    // loops.
                    onError(e);
                    // do not retry on other 4xx errors:
                    throw new NoRetryServerErrorException(e);
                } else if (statusCode == 200 || statusCode == 201) {
                    String body = null;
                    if (resEntity != null) {
                        body = EntityUtils.toString(resEntity);
                        System.out.println(body);
                    }

                    if (resEntity != null) {
                        // Releases the entity's stream once the body has been read.
                        resEntity.consumeContent();

                        Log.v("skoutimageupload",
                                "result from upload: " + body);
                    }

                    // The returned text is the response body.
                    result = body;

                    return result;
                }
            } catch (IOException e) {
                lastException = e;

                // if not in the last attempt, try again:
                if (attemptCount < maxAttempts) {
                    continue;
                }

                // After the third IOException it is rethrown, and callWithRetries may call this
                // method again, so one execute() can send up to twelve PUTs.
                throw lastException;
            } finally {
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }
        }

        // Reached when all three attempts got a status that is neither 4xx nor 200/201, such as
        // 500; callWithRetries treats null as final and does not retry.
        return null;
    }

    @Override
    protected void configureConnection(HttpURLConnection connection) {

    }
}
