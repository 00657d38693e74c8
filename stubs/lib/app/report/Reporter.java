// Stand-in for the reporting library's Reporter (app.report): records the config it is given, sends nothing.
package app.report;

import android.content.Context;

public class Reporter {

    private static final Reporter INSTANCE = new Reporter();

    public String config;

    public static Reporter getInstance() {
        return INSTANCE;
    }

    public void reportFromConfig(Context context, String config) {
        this.config = config;
    }
}
