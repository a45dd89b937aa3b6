/*
 * Sends one file or stream to a URL as a multipart/form-data POST and reports the outcome as an
 * UploadResult instead of throwing. uploadFile opens the file, picks a MIME type from its
 * extension and passes the stream to upload. upload first builds the whole body in memory with
 * buildMultipartBody, so it can set Content-Length, then posts the body and reads the reply. Each
 * failure maps to a Code: a missing file, low memory, a non-200 status or any other exception.
 */
package com.belranix.android.connector;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import unnamed.NetworkHelper;
import unnamed.DebugLog;
import unnamed.StringUtils;

public class Uploader {

    /**
     * Fixed separator written into both the Content-Type header and the body. The two uses must
     * stay identical, and the text must not occur inside any part's content.
     */
    private static final String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

    public static UploadResult uploadFile(File file, URL url, Map<String, String> params) {
        // Convert the File into a Stream
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            String fileName = file.getName();
            // Takes everything after the last dot, so "photo.jpg" gives "jpg". A name with no dot
            // passes the whole name to the lookup.
            String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (StringUtils.isEmpty(mimeType)) {
                // Falls back to a generic binary type when the lookup gives nothing.
                mimeType = "application/octet-stream";
            }
            return upload(is, fileName, mimeType, url, params);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new UploadResult(UploadResult.Code.RESULT_FILE_NOT_FOUND_ERROR, e.getLocalizedMessage());
        } finally {
            // The stream can be closed once upload returns, because buildMultipartBody has already
            // read it to the end.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    public static UploadResult upload(InputStream is, String fileName, String mimeType, URL url, Map<String, String> params) {

        HttpURLConnection conn = null;
        OutputStream out = null;
        
        UploadResult res = null;

        try {

            DebugLog.logDebug("skoutcommon", "Uploading " + fileName + " (" + mimeType + ")");
            
            conn = (HttpURLConnection) url.openConnection(); // Open a HTTP connection to the URL
            conn.setDoOutput(true); // Allow Outputs
            
            // Construct the POST body
            byte[] b = null;

            // Building the whole body first is what makes the exact Content-Length known before
            // connecting. It also keeps the full file in memory, which is why OutOfMemoryError is
            // caught below.
            b = buildMultipartBody(is, fileName, mimeType, params);
            
            conn.setRequestProperty("Content-Length", String.valueOf(b.length));
                        
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            conn.setRequestMethod("POST"); // Use a post method.
            
            // Establish the connection
            conn.connect();
            
            // POST the data
            out = conn.getOutputStream();
            out.write(b);
            out.flush();

            // Check how server responded 
            int resp = conn.getResponseCode();

            // Statuses of 400 and above carry their body on the error stream. A null stream is
            // replaced by an empty one so the read loop simply ends.
            InputStream stream = resp >= 400 ? conn.getErrorStream() : conn.getInputStream();
            BufferedInputStream in = new BufferedInputStream(stream != null ? stream : new ByteArrayInputStream(new byte[0]));

            InputStreamReader isr = new InputStreamReader(in);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[1024];

            int len = 0;

            while ((len = isr.read(buffer)) > 0) {
                sb.append(buffer, 0, len);
            }

            NetworkHelper.closeQuietly(in);
            NetworkHelper.closeQuietly(isr);

            DebugLog.logDebug("skoutcommon", "Upload finished with status " + resp);
            DebugLog.logDebug("skoutcommon", "Upload response: " + sb.toString());


            // Only exactly 200 counts as success, so a 201 or 204 is reported as a server error
            // with the status and its message.
            if (resp == 200) {
                res = new UploadResult(UploadResult.Code.RESULT_OK, sb.toString());
            } else {
                res = new UploadResult(UploadResult.Code.RESULT_SERVER_ERROR, "Server response: " + resp + "-" + conn.getResponseMessage() + ".");
            }
        } catch (OutOfMemoryError oome) {
            res = new UploadResult(UploadResult.Code.RESULT_LOW_MEMORY, "Upload failed. Memory low");
        } catch (Exception e) {
            Log.e("belranix", e.getMessage(), e);
            res = new UploadResult(UploadResult.Code.RESULT_CONNECTION_ERROR, "Upload failed. Please check your connection.");
        } finally {
            // Clean up the pipe and exit!
            // Close the POST pipe
            NetworkHelper.closeQuietly(out);
            // The connection is released on every path, whether or not the POST succeeded.
            NetworkHelper.disconnectConnection(conn);
            System.gc();
            
        }
        return res;
    }

    private static byte[] buildMultipartBody(InputStream is, String fileName, String mimeType, Map<String, String> params) throws IOException {
        // POST plaintext bits
        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        OutputStreamWriter bout = new OutputStreamWriter(out, "UTF-8");

        // The body opens with a boundary line, each parameter part is followed by the next
        // boundary, and the file part comes last.
        bout.write("--" + BOUNDARY + "\r\n");
        
        Set<Entry<String, String>> entrySet = params.entrySet();
        for (Entry<String, String> e : entrySet) {
            String paramName = e.getKey();
            String paramVal = e.getValue();
            DebugLog.logDebug("skoutcommon", "Post parameter: " +paramName + " = " + paramVal);
            // Each map entry becomes its own form-data part named after its key, with its value
            // written as UTF-8 text.
            bout.write("Content-Disposition: form-data; name=\"" + paramName + "\"\r\n\r\n");
            bout.write(paramVal);
            bout.write("\r\n--" + BOUNDARY + "\r\n");
        }

        byte[] b = null;
        try {
            String header = ("Content-Disposition: form-data; name=\"Filedata\"; filename=\"" + fileName + "\"\r\n");
            bout.write(header);
            header = ("Content-Type: " + mimeType + "\r\n\r\n");
            bout.write(header);
            // Closing the writer flushes its buffered header text into out before the raw file
            // bytes are appended. Without it the headers could land after the data.
            bout.close();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // The closing boundary ends with "--", which marks the end of the multipart body.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

        } catch (IOException e) {
            // A read failure becomes an unchecked exception, which upload reports as
            // RESULT_CONNECTION_ERROR.
            throw new RuntimeException("Picture upload failed. Unable to read the picture.");
        } finally {
            b = out.toByteArray();
            NetworkHelper.closeQuietly(out);
            System.gc();
            System.gc();
        }
        return b;
    }

    /**
     * Pairs a Code with a message. On RESULT_OK the message is the server's response body;
     * otherwise it is a short description of the failure.
     */
    public static class UploadResult {

        public enum Code {
            RESULT_OK, RESULT_CONNECTION_ERROR, RESULT_SERVER_ERROR, RESULT_LOW_MEMORY, RESULT_FILE_NOT_FOUND_ERROR, RESULT_IO_ERROR
        }

        private Code code;
        private String message;

        public Code getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public UploadResult(Code code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
