package com.beldario.appid1400.flights;

import android.util.Log;

final class FlightsIpCallback implements com.octo.android.robospice.e.a.c_2<String> {
	final FlightsSearchActivity activity;
	int retriesLeft = 3;
	
	FlightsIpCallback(FlightsSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.octo.android.robospice.c.a.e_2 spiceException) {
		Log.d("FlightsSearchActivity", "Request fail");
		if (retriesLeft != 0) {
			activity.requestIpAddress();
			retriesLeft--;
		}
	}

	@Override
	public void a(String recieved) {
		Log.d("FlightsSearchActivity", "Request success");
		org.b.a.a.b_2 parser = new org.b.a.a.b_2();
		if (recieved != null) {
			try {
				Object recievedParsed = parser.a(recieved);
				retriesLeft = 3;
				activity.onIpResponse(recievedParsed);
			}
			catch (org.b.a.a.c_2 e) {
				// A reply that does not parse spends a retry, as a failed request does.
				a((com.octo.android.robospice.c.a.e_2) null);
			}
		}
	}
}
