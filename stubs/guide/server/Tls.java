// The TLS side of the guide server's stand-in (GuideServer): the app's https URLs (e.g. the
// promotions at https://api.service.example) reach the same routes over TLS on port 443. Its key and
// self-signed certificate (for the host names of src/test/resources/hosts) are in
// data/tls/guide-server.p12 (password "guide-server"); the test JVM trusts it through
// -Djavax.net.ssl.trustStore=<that file> in surefire's argLine. It was made with
//   keytool -genkeypair -alias guide-server -keyalg RSA -keysize 2048 -validity 36500
//     -dname "CN=api.service.example, O=Guide server stand-in" -ext "SAN=dns:<each host name>,..."
//     -keystore guide-server.p12 -storetype PKCS12 -storepass guide-server -keypass guide-server
package guide.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.Executor;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Tls {

    static final String PASSWORD = "guide-server";

    private Tls() {
    }

    /** An HTTPS server on address:port (0: a free port), started, handing every request to handler. */
    static HttpServer listen(InetAddress address, int port, File dataDir, Executor executor, HttpHandler handler)
            throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context(new File(dataDir, "tls/guide-server.p12"))));
        https.setExecutor(executor);
        https.createContext("/", handler);
        https.start();
        return https;
    }

    private static SSLContext context(File keyStoreFile) throws IOException {
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(keyStoreFile + ": " + e, e);
        }
    }
}
