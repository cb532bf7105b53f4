// Stand-in for ParseUI's ParseLoginBuilder, part of a sign-in service that is not rebuilt: builds
// the Intent that opens the small log-in / sign-up screen ParseLoginActivity.
package com.parse.ui;

import android.content.Context;
import android.content.Intent;

public class ParseLoginBuilder {

    private final Context context;
    private int appLogo;

    public ParseLoginBuilder(Context context) {
        this.context = context;
    }

    /**
     * A drawable shown above the fields.
     */
    public ParseLoginBuilder setAppLogo(int resourceId) {
        appLogo = resourceId;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, ParseLoginActivity.class);
        intent.putExtra(ParseLoginActivity.EXTRA_APP_LOGO, appLogo);
        return intent;
    }
}
