/*
 * Sends one form-encoded POST in the background and hands the server's JSON reply back to the
 * screen that started it. The constructor stores the form pairs, the request kind and an optional
 * progress bar, and execute() is then called with the target URL as its first argument.
 * onPreExecute shows the bar and doInBackground posts and parses the body. onPostExecute hides the
 * bar and passes the reply's status field, or "Error" when nothing was parsed, to the starting
 * activity, chosen by the request kind.
 */
package com.beldario.appid1400.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.beldario.appid1400.map_module.AddReviewActivity;
import com.beldario.appid1400.map_module.contact_page.BaseContactPageActivity;
import com.beldario.appid1400.map_module.contact_page.ContactPageFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MyTaskPost extends AsyncTask<String, Void, Object> {

    int error_type;
    public static String comment_type;
    /**
     * Request kind. Only "add_rating_to_object" and "add_review_to_object" lead to a callback in
     * onPostExecute.
     */
    String type;
    /**
     * Must be the activity matching type, since onPostExecute casts it: a BaseContactPageActivity
     * for ratings and an AddReviewActivity for reviews.
     */
    Context context;
    List<? extends NameValuePair> nameValuePairs;
    ProgressBar loader;
    ArrayList<String> urls = new ArrayList<>();
    String LOG_TAG = "MyTaskPost";
    /**
     * Holds the last parsed reply, which doInBackground also returns.
     */
    Object obj;

    Logger log = Helper.getMyLog(ContactPageFragment.class.getName());

    public MyTaskPost(Context context, String type, List<? extends NameValuePair> nameValuePairs, ProgressBar loader) {
        this.nameValuePairs = nameValuePairs;
        this.context = context;
        this.type = type;

        // A null loader leaves the field null, and both UI callbacks then skip the progress bar.
        if (loader!=null) {
            this.loader = loader;
        }

    }
    //------------ DoInbackground ----------------------------
    @Override
    public Object doInBackground(String... uri) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);
        HttpClient client = new DefaultHttpClient(params); // apache class to connect to
        // set some external params
        client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        // Socket read timeout in milliseconds. A server that stays silent for 4 seconds raises an
        // IOException, which ends in a null result.
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 4000);
        client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
        // Turns off the Expect: 100-continue handshake so the form body is sent together with the
        // headers.
        params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

        // Only the first URL passed to execute() is used.
        HttpPost method = new HttpPost(uri[0]);

        try {
            Log.d(LOG_TAG, "Начинаем отправку");
            // using UrlEncodedFormEntity adding params
            method.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // send params to server and get response
            HttpResponse response = client.execute(method);
            HttpEntity entity = response.getEntity();
            // Copies the whole response body into memory before it is read line by line.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
                    entity);
            InputStream in_s = bufHttpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in_s));
            String line = null;
            StringBuilder sb = new StringBuilder();
            // readLine drops line breaks, so each one is put back as "\n". The JSON parser treats
            // them as whitespace.
            while ((line = reader.readLine()) != null) {
                // each new line -> add to string
                sb.append(line + "\n");
            }

            in_s.close();
            String json = sb.toString();

            JSONParser parser = new JSONParser();
            if (json != null)
            {
                // parse the response
                obj = parser.parse(json);
                // A JSON object, array or plain value can come back here. onPostExecute only reads
                // the status from an object.
                return obj;
            }

        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }   catch (ParseException e) {
        }

        // Reached when any of the caught exceptions occurs. onPostExecute treats null as a failed
        // send.
        return null;
    }
    //---------------------------------------------------------
    // В момент начаоа
    @Override
    protected void onPreExecute() {

        // Runs on the UI thread before doInBackground, so the bar is visible while the request is
        // in flight.
        if (loader!=null) {
            loader.setVisibility(View.VISIBLE);
        }
    }
    //-------------------------
    @Override
    protected void onPostExecute(Object jsonObj) {
        super.onPostExecute(jsonObj);
        if (loader!=null) {
            loader.setVisibility(View.GONE);
        }

        // Обрабатывает ошибки
        if (jsonObj==null)
        {
            // A null result means the request or the parsing failed. The matching screen is told
            // "Error" and the status lookup below is skipped.
            if (type.equals("add_rating_to_object")) {
                ((BaseContactPageActivity)context).currentFragment.showResultDialog("Error");
            } else if (type.equals("add_review_to_object")) {
                ((AddReviewActivity)context).onReviewStatus("Error");
            }
            return;
        }
        // получаем из jsonObj -- состояние отправки
        JSONObject reply = null;
        try {
            // The parser can also return an array or a bare value. The resulting
            // ClassCastException is logged and the status stays an empty string.
            reply = (JSONObject)jsonObj;
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception", e);
        }

        String status = "";
        if (reply!=null) {
            // String.valueOf turns a missing "status" key into the text "null", which the screen
            // then receives as its status.
            status = String.valueOf(reply.get("status"));
        }

        // Any other type value gets no callback at all.
        if (type.equals("add_rating_to_object")) {
            ((BaseContactPageActivity)context).currentFragment.showResultDialog(status);
        } else if (type.equals("add_review_to_object")) {
            ((AddReviewActivity)context).onReviewStatus(status);

        }

    }


}
