// Stand-in for android.support.customtabs (support library 27), which no registry here
// serves: launchUrl opens the page with a plain ACTION_VIEW intent carrying the toolbar
// colour extra, as the real one does when no Custom Tabs browser is bound.
package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CustomTabsIntent {

    public static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    public final Intent intent;

    CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    /**
     * Unlike the real builder, which puts an EXTRA_SESSION extra even without a session, this one
     * adds only the colour.
     */
    public static final class Builder {

        // Shared with the built CustomTabsIntent, as in the real library: setters called
        // after build() still reach it.
        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        public Builder setToolbarColor(int color) {
            intent.putExtra(EXTRA_TOOLBAR_COLOR, color);
            return this;
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(intent);
        }
    }
}
