/*
 * Uploads one image file as a multipart HTTP POST in the background while a dialog with a
 * horizontal progress bar is shown. Because the class extends the raw AsyncTask type,
 * doInBackground, onProgressUpdate and onPostExecute cast their arguments and forward them to
 * uploadPhoto, updateProgress and finishUpload. uploadPhoto posts the file, a "type" field and a
 * "server_id" field to the URL given as the first execute argument, and returns 0 on success or 1
 * on failure. finishUpload then closes the dialog, reports the outcome to analytics and calls
 * openMoreInfo on the activity, which must be a BaseContactPageActivity.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.beldario.appid1400.helper.CustomMultipartEntity;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.map_module.contact_page.BaseContactPageActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class PhotoUploadTask extends AsyncTask {
	/**
	 * Set on the UI thread in finishUpload and read by the watchdog thread in uploadPhoto to
	 * decide whether to abort the request.
	 */
	boolean uploaded;
	String filePath = "";
	String description = "";
	String serverId;
	AlertDialog progressDialog;
	ProgressBar progressBar;
	HttpPost post;
	Activity activity;
	Logger logger;
	EasyTracker tracker;

	public PhotoUploadTask(Activity activity, String serverId, String filePath, String description) {
		this.filePath = filePath;
		this.description = description;
		this.serverId = serverId;
		this.activity = activity;
		logger = Helper.getMyLog(PhotoUploadTask.class.getName());
		tracker = EasyTracker.getInstance(this.activity);
	}

	@Override
	protected void onPreExecute() {
		tracker.send(MapBuilder.createEvent("contact page", "photo", "start upload", null).build());
		progressDialog=new AlertDialog.Builder(activity).create();
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressDialog.setMessage("Uploading...");
		progressDialog.setView(progressBar);
		progressDialog.show();
	}

	protected Integer uploadPhoto(String... params) {
		logger.info("Start upload photo for serverId= " + serverId);

		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		// Both the connect timeout and the socket read timeout are 2000 ms; the separate 15-second
		// watchdog below caps the whole request.
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000); 
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
		client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");

		post = new HttpPost(params[0]);

		final File file = new File(filePath);

		CustomMultipartEntity multiPartEntity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
			
			@Override
			public void transferred(long num) {
				// Reports bytes written so far as a percentage of the file size: 256000 of 1024000
				// bytes gives 0.25 * 100 = 25.
				publishProgress(new Integer[] { (int) ((num / (float) file.length()) * 100) });

			}
		});
		FileBody fileBody = new FileBody(file, "image/jpeg");
		multiPartEntity.addPart("image", fileBody);
		try {
			// If a StringBody cannot be built, the method returns 1 before any request is sent.
			multiPartEntity.addPart("type", new StringBody("photo"));
			multiPartEntity.addPart("server_id", new StringBody(this.serverId));
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.SEVERE, "UnsupportedEncodingException", e);
			return 1;
		}

		post.setEntity(multiPartEntity);
		logger.info("Executing request to server " + post.getRequestLine());
		
		/* Abort if server is not responding */
		new Thread() {
			// Watchdog: after 15 seconds, or earlier if the thread is interrupted, the finally
			// block aborts the POST unless finishUpload has already set uploaded. An IOException
			// raised by the request then makes the method return 1.
			public void run() {
				try {
					sleep(15 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (!uploaded)
						post.abort();
				}
			}
		}.start();
		
		try {
			final HttpResponse executedRequest = client.execute(post);
			final HttpEntity responseEntity = executedRequest.getEntity();
			// The whole response body is buffered and read only to be logged. The status code is
			// not checked, so any response that is read without an IOException returns 0.
			final HttpEntity entity = new BufferedHttpEntity(responseEntity);
			InputStream stream = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			stream.close();
			String result = builder.toString();
			logger.info("Upload result = " + result);
			return 0;
		} catch (IOException e) {
			logger.log(Level.SEVERE, "IOException", e);
			return 1;
		}
	}

	protected void finishUpload(Integer result) {
		super.onPostExecute(result);
    	// Once this is set, a watchdog that is still sleeping does not abort the finished request.
    	uploaded = true;
		progressDialog.cancel();
		if (result == 1) {
			tracker.send(MapBuilder.createEvent("contact page", "photo", "upload error", null).build());
			logger.info("Error upload photo");
		} else {
			tracker.send(MapBuilder.createEvent("contact page", "photo", "end upload success", null).build());
		}
		((BaseContactPageActivity)activity).openMoreInfo();
	}
	
	protected void updateProgress(Integer... values) {
		progressBar.setProgress(values[0]);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// This cast works only if execute received an actual String[], for example execute(new
		// String[] { url }). Separate String arguments passed to the raw execute arrive as an
		// Object[] and fail here.
		return uploadPhoto((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishUpload((Integer) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// publishProgress is always given an Integer[], so this cast holds.
		updateProgress((Integer[]) values);
	}
}
