/*
 * Runs as an AsyncTask. onPreExecute shows the progress bar on the main thread, and doInBackground
 * posts the request on a worker thread and parses the body with json-simple. onPostExecute hides
 * the bar and hands the result to the activity. The context must be the FlightsSearchActivity
 * itself, since onPostExecute casts it to that class.
 */
package com.beldario.appid1400.flights;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.beldario.appid1400.network.JsonSpiceService;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Posts the signed search request that FlightsRequestHelper builds to the flight search server, as
 * JSON. The parsed reply, an object with search_id, goes to FlightsSearchActivity.onSearchResponse;
 * null when the request or the parsing fails. The progress bar shows while the task runs.
 */
class FlightsSearchTask extends AsyncTask<Void, Void, Object> {

	static final String SEARCH_URL = JsonSpiceService.SERVER_URL + "/v1/flight_search";

	Context context;
	String tag;
	JSONObject request;
	ProgressBar progressBar;

	FlightsSearchTask(Context context, String tag, JSONObject request, ProgressBar progressBar) {
		super();
		this.context = context;
		this.tag = tag;
		this.request = request;
		this.progressBar = progressBar;
	}

	@Override
	protected void onPreExecute() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		// The connection may take 10 s to open and the server 20 s between data. A timeout is an
		// IOException and yields null.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
		HttpPost post = new HttpPost(SEARCH_URL);
		try {
			// The request object is sent as its JSON text, encoded in UTF-8.
			StringEntity entity = new StringEntity(request.toJSONString(), HTTP.UTF_8);
			entity.setContentType("application/json");
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			// A reply without a body returns null, as a failed request does.
			if (response.getEntity() == null) {
				return null;
			}
			String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			Log.d(tag, "search response= " + body);
			// Any JSON value is returned, not only an object. A body that is not JSON gives null
			// through ParseException.
			return new JSONParser().parse(body);
		} catch (IOException e) {
			Log.d(tag, "search request failed", e);
		} catch (ParseException e) {
			Log.d(tag, "search response is not JSON", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		((FlightsSearchActivity) context).onSearchResponse(result);
	}
}
