/*
 * Builds a Gmail API client for the account address saved in shared preferences, turns sender,
 * recipients, subject and body into a MIME message, and sends it through that client as a
 * base64url raw message. The constructor must succeed first: on any failure it logs the error and
 * leaves gmail null, and sendMessage then reports that instead of sending. createMessage wraps the
 * built message in a ResultHolder, and sendMessage unwraps it, checks permissions and accounts,
 * then calls sendRawMessage for the user "me". Static helpers report permission and account state,
 * and a debug dump uses them too.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.StringUtils;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeUtility;

public final class GmailSender {
    /**
     * Client built by the constructor; it is null when building failed, which makes sendMessage
     * return early.
     */
    public Gmail gmail;

    /**
     * Throwable from the most recent failed send; sendMessage clears it at the start, so it stays
     * null after a success or an early return.
     */
    public Throwable lastError;

    /**
     * The email argument only becomes the API application name; the account used is the one saved
     * under a_email in the bl_gmail preferences, and accountCredentials is passed as the OAuth2
     * scope list.
     */
    public GmailSender(Context context, String email, ArrayList<String> accountCredentials) {
        try {
            String email2 = getSavedEmail(context);
            if (TextUtils.isEmpty(email2)) {
                throw new IllegalArgumentException("auto email: account email is not specified!");
            }
            // Exponential backoff is attached to the credential, so token requests are retried
            // with growing delays.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context.getApplicationContext(), accountCredentials);
            ExponentialBackOff exponentialBackOff = new ExponentialBackOff();
            credential.setBackOff(exponentialBackOff);
            // setSelectedAccountName leaves the name null when no Google account on the device
            // matches the address, which is why it is read back here; the message then depends on
            // whether this device needs GET_ACCOUNTS.
            credential.setSelectedAccountName(email2);
            if (credential.getSelectedAccountName() == null) {
                if (!DumpWriter.isAccountPickerSupported(context)) {
                    throw new IllegalArgumentException("auto email: no selected account info. Check if GET_ACCOUNT permission is granted!");
                }
                throw new IllegalArgumentException("auto email: no selected account info. Check if the account is picked by user!");
            }
            NetHttpTransport netHttpTransport = new NetHttpTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // CredentialInitializer receives both this sender and the credential and serves as the
            // builder's HTTP request initializer.
            Gmail.Builder builder = new Gmail.Builder(netHttpTransport, jsonFactory, new CredentialInitializer(this, credential));
            builder.setApplicationName(email);
            this.gmail = setRootUrl(builder).build();
        } catch (Throwable error) {
            AppContext.logError(error, "blGmailClient()", true);
            this.gmail = null;
        }
    }

    /**
     * The server the client calls: Google's, unless the setting gmail.root_url (a system property)
     * names another root URL, such as a Gmail server on this machine.
     */
    public static Gmail.Builder setRootUrl(Gmail.Builder builder) {
        String rootUrl = System.getProperty("gmail.root_url");
        if (rootUrl != null) {
            builder.setRootUrl(rootUrl);
        }
        return builder;
    }

    /**
     * Returns an empty array without querying AccountManager when the required permissions are
     * missing; otherwise it returns the names of all accounts of type com.google, in
     * AccountManager order.
     */
    public static String[] getAccountNames(Context context) {
        if (!GmailSender.hasPermissions(context)) {
            return new String[0];
        }
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        String[] accountNames = new String[accounts.length];
        for (int i = 0; i < accounts.length; ++i) {
            accountNames[i] = accounts[i].name;
        }
        return accountNames;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE and a missing key yields null; for example a stored "  "
     * gives null, while " x " is returned as stored, spaces included.
     */
    public static String getSavedEmail(Context context) {
        String savedEmail = context.getSharedPreferences("bl_gmail", 0).getString("a_email", null);
        // a blank address counts as not set
        return savedEmail == null || savedEmail.trim().length() != 0 ? savedEmail : null;
    }

    /**
     * Writes a gmail section: Play Services availability, permission state, whether any account is
     * visible, and the saved account as the email, '/', then the a_type preference.
     */
    public static void appendDebugInfo(Context context, StringBuilder builder) {
        DumpWriter.append(builder, "gmail");
        DumpWriter.append(builder, "system supported", CommonUtils.isPlayServicesAvailable(context));
        DumpWriter.append(builder, "permission_granted", GmailSender.hasPermissions(context));
        Boolean canGetAccounts = Boolean.valueOf(GmailSender.getAccountNames(context).length > 0);
        DumpWriter.append(builder, "can_get_accounts", canGetAccounts);
        Object[] account = new Object[3];
        account[0] = GmailSender.getSavedEmail(context);
        account[1] = Character.valueOf('/');
        account[2] = context.getSharedPreferences("bl_gmail", 0).getString("a_type", null);
        DumpWriter.append(builder, "account", account);
    }

    /**
     * When the account picker is supported the list is empty; otherwise GET_ACCOUNTS is required.
     */
    public static String[] getRequiredPermissions(Context context) {
        if (DumpWriter.isAccountPickerSupported(context)) {
            return new String[0];
        }
        return new String[]{"android.permission.GET_ACCOUNTS"};
    }

    public static boolean hasPermissions(Context context) {
        return PermissionUtils.hasAllPermissions(context, GmailSender.getRequiredPermissions(context));
    }

    /**
     * Builds a MailMessage in a session with empty properties and returns it inside a ResultHolder
     * for sendMessage; address errors, other MessagingExceptions and the subject's encoding error
     * all reach the caller as a WrappedException around a NestedException.
     */
    public static ResultHolder createMessage(String recipient, String sender, String subject, String body, boolean plainText) throws WrappedException {
        try {
            Properties properties = new Properties();
            Session mailSession = Session.getInstance(properties);
            MailMessage mailMessage = new MailMessage(mailSession);
            // Strict parsing of a comma-separated recipient list; a malformed address throws
            // AddressException, which is a MessagingException.
            InternetAddress[] recipients = InternetAddress.parse(recipient, true);
            // The fold width 6 is the length of "From: ", so MimeUtility folds the value as if it
            // followed that prefix on the line.
            String from = MimeUtility.fold(6, new InternetAddress(sender).toString());
            mailMessage.headers.setHeader("From", from);
            mailMessage.addRecipients(AbstractMessage.RecipientType.TO, recipients);
            // A null subject removes any Subject header rather than setting an empty one.
            if (subject == null) {
                mailMessage.headers.removeHeader("Subject");
            } else {
                try {
                    // encodeText with a null charset and null encoding uses the default MIME
                    // charset and returns ASCII text unchanged; 9 is the length of "Subject: " for
                    // folding.
                    String encodedSubject = MimeUtility.fold(9, MimeUtility.encodeText(subject, null, null));
                    mailMessage.headers.setHeader("Subject", encodedSubject);
                }
                catch (UnsupportedEncodingException unsupportedEncodingException) {
                    throw new NestedException("Encoding error", unsupportedEncodingException);
                }
            }
            // Plain text is written with a null charset and HTML with UTF-8, both through
            // MessageContentWriter.
            if (plainText) {
                MessageContentWriter.writeContent(mailMessage, body, null, "plain");
            } else {
                MessageContentWriter.writeContent(mailMessage, body, "UTF-8", "html");
            }
            return new ResultHolder(mailMessage);
        }
        catch (NestedException nestedException) {
            throw new WrappedException(nestedException);
        }
        catch (MessagingException addressException) {
            throw new WrappedException(new NestedException(addressException.getMessage(), addressException));
        }
    }

    /**
     * Serializes the message to bytes, base64url-encodes them into Message.raw and executes a
     * Gmail send for userId; any throwable, checked or not, propagates unchanged through
     * sneakyThrow.
     */
    public static void sendRawMessage(Gmail service, String userId, MailMessage email) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // On the first send the message is flagged saved and modified and its headers are
            // updated, so the full rewrite path below runs; later sends see saved already set.
            if (!email.saved) {
                email.modified = true;
                email.saved = true;
                email.updateHeaders();
            }
            InputStream inputStream = null;
            if (email.modified) {
                // A modified message is written whole by MessageContentWriter; the else branch
                // copies the stored headers and body as they are.
                MessageContentWriter.writeContent(email, stream, null);
            } else {
                InternetHeaders headerSet = email.headers;
                // A null match list selects every header line in stored order; each line gets a
                // CRLF ending, then an empty line separates the headers from the body.
                java.util.Enumeration<String> headerEnumerator = headerSet.getNonMatchingHeaderLines(null);
                CrlfOutputStream crlfOutputStream = new CrlfOutputStream(stream);
                while (headerEnumerator.hasMoreElements()) {
                    crlfOutputStream.writeLine(headerEnumerator.nextElement());
                }
                crlfOutputStream.newLine();
                // The body comes from the content bytes when present, otherwise from the content
                // stream copied in 8192-byte chunks; the stream is closed on both success and
                // failure.
                byte[] content = email.content;
                if (content == null) {
                    byte[] buffer = new byte[8192];
                    try {
                        inputStream = email.getContentStream();
                        int read;
                        while ((read = inputStream.read(buffer)) > 0) {
                            stream.write(buffer, 0, read);
                        }
                    }
                    catch (Throwable throwable) {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        throw throwable;
                    }
                    inputStream.close();
                } else {
                    stream.write(content);
                }
                stream.flush();
            }
            byte[] bytes = stream.toByteArray();
            // An empty stream skips encoding and gives an empty raw string; encodeBase64URLSafe
            // also drops = padding, so 3 bytes become 4 characters and 1 byte becomes 2.
            if (bytes != null && bytes.length != 0) {
                // URL-safe Base64 encoding without line breaks
                bytes = Base64.encodeBase64URLSafe(bytes);
            }
            String string = StringUtils.newStringUtf8(bytes);
            Message message = new Message();
            message.setRaw(string);
            // send() applies the service's request initializer to the request.
            Message sentMessage = service.users().messages().send(userId, message).execute();
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns null on success, or a short text saying why nothing was sent or why sending failed;
     * the throwable itself is kept in lastError.
     */
    public String sendMessage(Context context, ResultHolder holder) {
        MailMessage mailMessage = holder.value;
        this.lastError = null;
        // Checks run in order: missing client, missing permissions, then no Google account
        // visible; each returns its own message without calling the API.
        if (this.gmail == null) {
            return "Service is null";
        }
        if (!GmailSender.hasPermissions(context)) {
            return "Permissions are not granted";
        }
        if (GmailSender.getAccountNames(context).length == 0) {
            return "Failed to get email accounts";
        }
        try {
            GmailSender.sendRawMessage(this.gmail, "me", mailMessage);
        }
        catch (Throwable error) {
            this.lastError = error;
            // UserRecoverableAuthIOException is an IOException, so it is logged explicitly; other
            // IOExceptions are not logged, and any non-IO throwable is.
            boolean userRecoverable = error instanceof UserRecoverableAuthIOException;
            if (userRecoverable || !(error instanceof IOException)) {
                AppContext.logError(error, "blGmailClient._SendMessage()", false);
            }
            if (userRecoverable) {
                // For auth errors the text names the wrapped cause and its message, e.g.
                // "UserRecoverableAuthIOException caused by <cause class>", a blank line, then the
                // cause message.
                return error.getClass().getSimpleName() + " caused by " + error.getCause().getClass().getSimpleName() + "\n\n"
                        + error.getCause().getMessage();
            }
            return error.getClass().getSimpleName() + "\n\n" + error.getMessage();
        }
        return null;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the unchecked cast lets checked
        // throwables past the compiler; the method always throws, and the declared return type
        // lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
