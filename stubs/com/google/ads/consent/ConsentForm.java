// Stand-in for the ads consent library's ConsentForm: instead of the web form, a plain dialog
// offers the options the builder asked for; the choice is stored in ConsentInformation and
// reported to the listener. No network.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class ConsentForm {
    final Context context;
    /**
     * Stored but never shown; the library's form presents this privacy policy link to the user.
     */
    final URL privacyUrl;
    final ConsentFormListener listener;
    final boolean personalized, nonPersonalized, adFree;
    boolean loaded;

    ConsentForm(Builder b) {
        context = b.context;
        privacyUrl = b.privacyUrl;
        listener = b.listener;
        personalized = b.personalized;
        nonPersonalized = b.nonPersonalized;
        adFree = b.adFree;
    }

    public void load() {
        // The library fetches its form before this callback; here only the check that an option
        // was chosen runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!personalized && !nonPersonalized && !adFree) {
                    if (listener != null) listener.onConsentFormError("no consent option to offer");
                    return;
                }
                loaded = true;
                if (listener != null) listener.onConsentFormLoaded();
            }
        });
    }

    public void show() {
        if (!loaded) {
            if (listener != null) listener.onConsentFormError("consent form is not loaded");
            return;
        }
        final List<String> labels = new ArrayList<>();
        final List<ConsentStatus> choices = new ArrayList<>();
        if (personalized) {
            labels.add("Show personalised ads");
            choices.add(ConsentStatus.PERSONALIZED);
        }
        if (nonPersonalized) {
            labels.add("Show non-personalised ads");
            choices.add(ConsentStatus.NON_PERSONALIZED);
        }
        if (adFree) {
            labels.add("Go ad-free");
            choices.add(null);
        }
        final ConsentInformation info = ConsentInformation.getInstance(context);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Ads and your data")
                .setItems(labels.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        ConsentStatus status = choices.get(which);
                        boolean prefersAdFree = status == null;
                        if (status != null) info.setConsentStatus(status);
                        else status = info.getConsentStatus();
                        if (listener != null) listener.onConsentFormClosed(status, prefersAdFree);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) listener.onConsentFormClosed(info.getConsentStatus(), false);
                    }
                })
                .create();
        dialog.show();
        if (listener != null) listener.onConsentFormOpened();
    }

    public static final class Builder {
        final Context context;
        final URL privacyUrl;
        ConsentFormListener listener;
        boolean personalized, nonPersonalized, adFree;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
