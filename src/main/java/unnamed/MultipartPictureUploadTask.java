/*
 * Uploads one picture as a multipart/form-data POST and reports progress, cancellation and the
 * outcome as a PictureUploadResult. The task's doInBackground calls the static uploadPicture. That
 * method picks the endpoint by upload type, builds the whole request body in memory, streams it in
 * chunks while checking for cancellation, then reads the response. UploadAnalytics records start,
 * success and failure, and exceptions thrown inside the request become result codes instead of
 * propagating.
 */
package unnamed;

import android.graphics.Bitmap;

import com.belranix.android.common.exceptions.BelranixLowMemoryException;
import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.connector.pictureupload.PictureUploadResult;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class MultipartPictureUploadTask extends AsyncTask<PictureUploadAtom, Integer, PictureUploadResult> {

	/**
	 * Endpoints are fixed from AppConfig.serverBaseUrl when the class loads, one per upload type;
	 * getUploadUrl chooses among them.
	 */
	private static String profilePictureUrl = AppConfig.serverBaseUrl + "/support/addProfilePicture.jsp";
	private static String buzzPostUrl = AppConfig.serverBaseUrl + "/support/postEventComplete.jsp";
	private static String profileAndPrimaryUrl = AppConfig.serverBaseUrl + "/support/addAndSetProfilePicture.jsp";
	private static String chatImageUrl = AppConfig.serverBaseUrl + "/support/postMessageImageWithTimestamp.jsp";
	private static String backstageImageUrl = AppConfig.serverBaseUrl + "/support/postBackstageImage.jsp";
	
	@Override
	protected PictureUploadResult doInBackground(PictureUploadAtom... params) {
		// Only the first atom is uploaded; the listener relays progress to publishProgress and
		// cancellation to this task's isCancelled.
		return uploadPicture(params[0], new UploadProgressListener() {
		    @Override
		    public void onProgress(int progress) {
		    	MultipartPictureUploadTask.this.publishProgress(progress);
		    }
		    
		    @Override
		    public boolean isCancelled() {
		    	return MultipartPictureUploadTask.this.isCancelled();
		    }
		});
	}
	
	public static PictureUploadResult uploadPicture(PictureUploadAtom atom, UploadProgressListener listener) {
		// Must match the boundary that buildMultipartBody writes into the body, because this one
		// goes into the Content-Type header.
		final String boundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
		HttpURLConnection conn = null;
		PictureUploadResult result = null;
		OutputStream output = null;
		UploadRecord uploadRecord = new UploadRecord(atom);
		uploadRecord.version = 1;

		if(listener != null){
			listener.onProgress(0);
		}
		uploadRecord.path = getUploadUrl(atom.getUploadType());
		try{
			URL url = new URL(uploadRecord.path);
			conn = (HttpURLConnection) url.openConnection();
			// Cancellation is checked after opening the connection, after fetching the bitmap and
			// before each chunk; every cancelled return still runs the finally block.
			if(listener != null && listener.isCancelled()){
				return new PictureUploadResult(PictureUploadResult.Code.RESULT_CANCELLED, AppController.getCtx().getString(R.string.upload_cancelled));
			}
			
			conn.setDoOutput(true);
			
			Bitmap bitmap = atom.getBitmap();
			uploadRecord.recordBitmap(bitmap);
			
			if(listener != null && listener.isCancelled()){
				DebugLog.logVerbose("appuploadimage", "cancelled...");
				return new PictureUploadResult(PictureUploadResult.Code.RESULT_CANCELLED, AppController.getCtx().getString(R.string.upload_cancelled));
			}
			UploadAnalytics.logUploadStart(uploadRecord);
			
			// Built fully in memory so its length is known for fixed-length streaming; a read
			// failure there arrives as a RuntimeException and ends as a connection error.
			byte[] data = buildMultipartBody(atom, bitmap);
		
			conn.setFixedLengthStreamingMode(data.length);
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			
			String messageContentType = "multipart/form-data; boundary="+boundary;
			conn.setRequestProperty("Content-Type", messageContentType);
			conn.setRequestMethod("POST");
			
			conn.connect();
			int written = 0;
			
			output = conn.getOutputStream();
			
			// write the body in chunks so progress can be reported and the upload cancelled
			while(written < data.length) {
			    if(listener != null && listener.isCancelled()){
					return new PictureUploadResult(PictureUploadResult.Code.RESULT_CANCELLED, AppController.getCtx().getString(R.string.upload_cancelled));
			    }
			    
				// Chunks hold at most 16384 bytes: a 40000-byte body goes out as 16384, 16384 and
				// 7232 bytes, reporting 40, 81 and 100 percent.
				int bytesToWrite = Math.min(data.length - written, 16384);
				output.write(data, written, bytesToWrite);
				output.flush();
				
				written += bytesToWrite;
                
                int progress = (int)((100.0 * written) / data.length);

		        if(listener != null) {
				    listener.onProgress(progress);
                }
			}
			
			int responseCode = conn.getResponseCode();
			
			// Codes of 400 and above carry their body on the error stream; a missing stream is
			// read as empty, giving an empty response text.
			InputStream stream = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			final InputStream input = stream != null ? stream : new ByteArrayInputStream(new byte[0]);
			BufferedInputStream buf = new BufferedInputStream(input);
			final InputStreamReader isr = new InputStreamReader(buf);
			StringBuilder sbResponse = new StringBuilder();
			char[] cbuf = new char[1024];
			int read;
			while ((read = isr.read(cbuf)) > 0) {
				sbResponse.append(cbuf, 0, read);
			}
			
			NetworkHelper.closeQuietly(buf);
			NetworkHelper.closeQuietly(isr);
			
			if(listener != null){
				 listener.onProgress(100);
			}
			// Only 200 counts as success and returns the response text; any other code, including
			// other 2xx codes, becomes a server error carrying the code and message.
			if(responseCode == 200){
				UploadAnalytics.logUploadSuccess(uploadRecord);
				result = new PictureUploadResult(PictureUploadResult.Code.RESULT_OK, sbResponse.toString());
			}else{
				UploadAnalytics.logUploadFail(uploadRecord);
				result = new PictureUploadResult(PictureUploadResult.Code.RESULT_SERVER_ERROR, "Server response: "+responseCode+"-"+conn.getResponseMessage()+".");
			}
		}catch (BelranixLowMemoryException e) {
			CrashReporter.logException(e);
			UploadAnalytics.logUploadFailure(uploadRecord, e);
			result = new PictureUploadResult(PictureUploadResult.Code.RESULT_LOW_MEMORY, "Picture upload failed. Memory low");
		}catch (Exception e) {
			CrashReporter.logException(e);
			UploadAnalytics.logUploadFailure(uploadRecord, e);
			DebugLog.logError("apperror", e.getMessage(), e);
			result = new PictureUploadResult(PictureUploadResult.Code.RESULT_CONNECTION_ERROR, "Picture upload failed. Please check your connection.");
		}finally{
			// Runs for cancelled returns too; output is still null if the failure came before the
			// stream was opened.
			NetworkHelper.closeQuietly(output);
			NetworkHelper.disconnectConnection(conn);
			System.gc();
			System.gc();
		}
		return result;
	}
	
	public static String getUploadUrl(UploadType uploadType){
		// BUZZ and any type without its own case share the buzz post endpoint.
		switch (uploadType) {
		case CHAT:
			return chatImageUrl;
		case PROFILE:
			return profilePictureUrl;
		case PROFILE_AND_PRIMARY:
			return profileAndPrimaryUrl;
		case BACKSTAGE:
			return backstageImageUrl;
		case BUZZ:
		default:
			return buzzPostUrl;
		}
	}
	
	private static byte[] buildMultipartBody(PictureUploadAtom atom, Bitmap bitmap) throws IOException{
		final String boundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
	    OutputStreamWriter out = new OutputStreamWriter(baos, "UTF-8");
	    // Body layout: opening boundary, one part per parameter each followed by a boundary, then
	    // the Filedata JPEG part and the closing boundary.
	    out.write("--" + boundary + "\r\n");
	    
	    Map<String, String> postParameters = atom.getParams();
	    
	    // A non-empty caption goes in as the "description" form field.
	    if(!StringUtils.isEmpty(atom.getCaption())){
	    	postParameters.put("description", atom.getCaption());
	    }
	    
		Iterator<Entry<String, String>> iter = postParameters.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			out.write("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
			out.write(value);
			out.write("\r\n--" + boundary + "\r\n");
		}
		
		// chat pictures use their own JPEG compression quality
		int quality = atom.isChat() ? ServerConfigManager.getCurrentConfig().getImageCompressionQualityChat() : ServerConfigManager.getCurrentConfig().getImageCompressionQuality();
	    
	    try{
			out.write("Content-Disposition: form-data; name=\"Filedata\"; filename=\"photo.jpg\"\r\n");
			out.write("Content-Type: image/jpeg\r\n\r\n");
			// Closing the writer flushes the header text into baos before the raw JPEG bytes;
			// closing a ByteArrayOutputStream has no effect, so writing to it afterwards still
			// works.
			out.close();
		    compressBitmap(bitmap, baos, quality);
		    // The closing boundary ends with "--", which marks the last part.
		    baos.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		    return baos.toByteArray();
	    }catch (IOException e) {
	    	CrashReporter.logException(e);
			throw new RuntimeException("Picture upload failed. Unable to read the picture.");
		}finally{
			NetworkHelper.closeQuietly(baos);
			System.gc();
			System.gc();
		}
	}
	
	private static void compressBitmap(Bitmap bitmap, ByteArrayOutputStream baos, int quality){
		// A null, recycled or zero-sized bitmap writes nothing, leaving an empty file part.
		if(bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0){
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
	}
}
