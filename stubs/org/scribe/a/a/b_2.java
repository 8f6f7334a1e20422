// Shortened name of a Scribe OAuth 1.0a API (org.scribe.builder.api.DefaultApi10a, scribe 1.3.7,
// served by Maven Central), made concrete because the app's OAuthApi extends it without adding
// members: a two-legged API, whose consumer and access tokens are issued beforehand, so requests
// are only signed and there is no token exchange or authorization page to reach.
package org.scribe.a.a;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;

public class b_2 extends DefaultApi10a {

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
