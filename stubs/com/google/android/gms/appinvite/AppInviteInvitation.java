// Stand-in for Play services' app invitations (Play services are not rebuilt): builds the intent
// with the extras the app sets; with the stand-in availability check the app never sends it.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {
    private AppInviteInvitation() {
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");

        public IntentBuilder(CharSequence title) {
            intent.putExtra("com.google.android.gms.appinvite.TITLE", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("com.google.android.gms.appinvite.MESSAGE", message);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            intent.putExtra("com.google.android.gms.appinvite.BUTTON_TEXT", text);
            return this;
        }

        public IntentBuilder setDeepLink(Uri link) {
            if (link != null) intent.putExtra("com.google.android.gms.appinvite.DEEP_LINK_URL", link);
            else intent.removeExtra("com.google.android.gms.appinvite.DEEP_LINK_URL");
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
