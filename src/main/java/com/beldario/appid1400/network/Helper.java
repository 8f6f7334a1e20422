/*
 * Copies a Retrofit response body into memory and decodes it as UTF-8, whatever charset the
 * response declares.
 */
package com.beldario.appid1400.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * Reads the body of a Retrofit response as a UTF-8 string.
 */
public class Helper {

    /**
     * Returns null when the response has no body.
     */
    public static String getBodyString(Response response) throws IOException {
        TypedInput body = response.getBody();
        if (body == null) {
            return null;
        }
        InputStream in = body.in();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The body is read in 4096-byte chunks until read returns -1. An empty body gives the
            // empty string.
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading throws.
            in.close();
        }
    }

    /**
     * Instance form of getBodyString, for callers that hold a Helper object.
     */
    public String getMyBodyString(Response response) throws IOException {
        return getBodyString(response);
    }
}
