package com.beldario.appid1400.map_module;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;

/**
 * A two-legged OAuth 1.0a API: its consumer and access tokens are issued beforehand, so requests
 * are only signed and there is no token exchange or authorization page to reach.
 */
public class OAuthApi extends DefaultApi10a {

    @Override
    public String getRequestTokenEndpoint() {
        throw new UnsupportedOperationException("two-legged OAuth: no request token endpoint");
    }

    @Override
    public String getAccessTokenEndpoint() {
        throw new UnsupportedOperationException("two-legged OAuth: no access token endpoint");
    }

    @Override
    public String getAuthorizationUrl(Token requestToken) {
        throw new UnsupportedOperationException("two-legged OAuth: no authorization page");
    }
}
