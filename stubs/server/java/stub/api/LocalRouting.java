// Stand-in routing for the campus web API that the app calls, used by the tests and the start; not the real service.
// Sends every http/https request the app makes, to any host, to the local ApiServer instead.
package stub.api;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class LocalRouting {
  /** System property holding the port; read at each open, since callers may sit in other class loaders. */
  public static final String PORT_PROPERTY = "stub.api.port";
  private static boolean installed;

  private LocalRouting() {}

  /** Routes all http/https URLs of this JVM to 127.0.0.1:port (the factory is installed once; later calls move the port). */
  public static synchronized void routeTo(int port) {
    System.setProperty(PORT_PROPERTY, String.valueOf(port));
    if (installed) return;
    final URL local; // made before the factory exists, so it keeps the JDK's own http handler
    try {
      local = new URL("http://localhost/");
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    }
    URLStreamHandler handler = new URLStreamHandler() {
      @Override protected URLConnection openConnection(URL u) throws IOException {
        return new URL(local, "http://127.0.0.1:" + System.getProperty(PORT_PROPERTY) + u.getFile()).openConnection();
      }
    };
    try {
      URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) || "https".equals(protocol) ? handler : null);
    } catch (Error alreadySet) {
      // Another class loader's copy of this class installed it already; it reads the same property.
    }
    installed = true;
  }
}
