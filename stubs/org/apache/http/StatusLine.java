// Stand-in for Android's org.apache.http.legacy library, which Robolectric's android-all does not
// hold: Volley's BaseHttpStack names this type in its old HttpStack bridge, which the app never
// calls, and the JVM's verifier must find it to load HurlStack. Nothing uses it.
package org.apache.http;

public interface StatusLine {
}
