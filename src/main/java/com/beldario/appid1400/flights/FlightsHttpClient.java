package com.beldario.appid1400.flights;

import com.b.a.ad;
import com.b.a.ae;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class FlightsHttpClient extends UrlConnectionClient {
	private final ae client;
	
	public FlightsHttpClient() {
	    this(createDefaultClient());
	}
	
	public FlightsHttpClient(ad client) {
	    this.client = new ae(client);
	}
	
	private static ad createDefaultClient() {
	    ad client = new ad();
	    client.a(6000L, TimeUnit.MILLISECONDS);
	    client.b(6000L, TimeUnit.MILLISECONDS);
	    return client;
	}
	
	@Override
	protected HttpURLConnection openConnection(Request request) {
	    try {
	      return this.client.a(new URL(request.getUrl()));
	    } catch (Throwable e) {
	      throw sneakyThrow(e);
	    }
	}
	
	/**
	 * Rethrows any throwable unchanged, including checked ones such as a malformed-URL exception.
	 * T is inferred as an unchecked type at the call site, so no wrapping or throws clause is
	 * needed.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T) t;
	}
}
