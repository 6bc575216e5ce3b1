/*
 * The HTTP library calls initialize on each request it builds, and all of the work is handed to
 * the account credential. The sender is held next to it, but initialize reads only the credential.
 */
package unnamed;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;

/**
 * Initializes each Gmail request of a GmailSender with the account's credential.
 */
public final class CredentialInitializer implements HttpRequestInitializer {
    public final GmailSender sender;
    public final GoogleAccountCredential credential;

    public CredentialInitializer(GmailSender sender, GoogleAccountCredential credential) {
        this.sender = sender;
        this.credential = credential;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        // Any IOException the credential raises passes up to whoever is building the request.
        credential.initialize(request);
    }
}
