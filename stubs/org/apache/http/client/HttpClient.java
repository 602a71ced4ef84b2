// Stand-in for Android's org.apache.http.legacy library, which Robolectric's android-all does not
// hold: Volley names this type in Volley.newRequestQueue (on an old-Android branch the app never
// takes), and the JVM's verifier must find it there. Nothing calls it.
package org.apache.http.client;

public interface HttpClient {
}
