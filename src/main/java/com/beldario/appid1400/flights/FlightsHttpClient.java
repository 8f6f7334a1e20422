/*
 * Plugs OkHttp into Retrofit's URL-connection client. Each request URL is opened through an
 * OkUrlFactory, by default over an OkHttpClient with 6-second connect and read timeouts.
 */
package com.beldario.appid1400.flights;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class FlightsHttpClient extends UrlConnectionClient {
	private final OkUrlFactory client;
	
	public FlightsHttpClient() {
	    this(createDefaultClient());
	}
	
	public FlightsHttpClient(OkHttpClient client) {
	    this.client = new OkUrlFactory(client);
	}
	
	private static OkHttpClient createDefaultClient() {
	    OkHttpClient client = new OkHttpClient();
	    client.setConnectTimeout(6000L, TimeUnit.MILLISECONDS);
	    client.setReadTimeout(6000L, TimeUnit.MILLISECONDS);
	    return client;
	}
	
	@Override
	protected HttpURLConnection openConnection(Request request) {
	    try {
	      return this.client.open(new URL(request.getUrl()));
	    } catch (Throwable e) {
	      // sneakyThrow always throws, so this throw is never reached and only satisfies the
	      // compiler; checked errors such as a malformed URL surface unwrapped.
	      throw sneakyThrow(e);
	    }
	}
	
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T) t;
	}
}
