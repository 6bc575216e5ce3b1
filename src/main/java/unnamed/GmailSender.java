package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.material.datepicker.UtcDates;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.BaseNCodec;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;

public final class GmailSender {
    public Gmail gmail;

    public Throwable lastError;

    public GmailSender(Context context, String email, ArrayList<String> accountCredentials) {
        try {
            String email2 = getSavedEmail(context);
            if (TextUtils.isEmpty(email2)) {
                throw new IllegalArgumentException("auto email: account email is not specified!");
            }
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context.getApplicationContext(), accountCredentials);
            ExponentialBackOff exponentialBackOff = new ExponentialBackOff();
            credential.backOff = exponentialBackOff;
            credential.setSelectedAccountName(email2);
            if (credential.鱒 == null) {
                if (!DumpWriter.isAccountPickerSupported(context)) {
                    throw new IllegalArgumentException("auto email: no selected account info. Check if GET_ACCOUNT permission is granted!");
                }
                throw new IllegalArgumentException("auto email: no selected account info. Check if the account is picked by user!");
            }
            NetHttpTransport netHttpTransport = new NetHttpTransport();
            JacksonFactory jsonFactory = JacksonFactory.InstanceHolder.INSTANCE;
            Gmail.Builder builder = new Gmail.Builder(netHttpTransport, jsonFactory, new CredentialInitializer(this, credential));
            builder.轤 = email;
            this.gmail = new Gmail(builder);
        } catch (Throwable error) {
            AppContext.logError(error, "blGmailClient()", true);
            this.gmail = null;
        }
    }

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

    public static String getSavedEmail(Context context) {
        String savedEmail = context.getSharedPreferences("bl_gmail", 0).getString("a_email", null);
        // a blank address counts as not set
        return savedEmail == null || savedEmail.trim().length() != 0 ? savedEmail : null;
    }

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

    public static String[] getRequiredPermissions(Context context) {
        if (DumpWriter.isAccountPickerSupported(context)) {
            return new String[0];
        }
        return new String[]{"android.permission.GET_ACCOUNTS"};
    }

    public static boolean hasPermissions(Context context) {
        return PermissionUtils.hasAllPermissions(context, GmailSender.getRequiredPermissions(context));
    }

    public static ResultHolder createMessage(String recipient, String sender, String subject, String body, boolean plainText) throws WrappedException {
        try {
            Properties properties = new Properties();
            MailSession mailSession = MailSession.getInstance(properties);
            MailMessage mailMessage = new MailMessage(mailSession);
            MailAddress[] recipients = MailAddress.parse(recipient, true, false);
            String from = MimeUtil.encodeHeader(6, new MailAddress(sender).toString());
            mailMessage.headers.setHeader("From", from);
            mailMessage.addRecipients(MailConstants.RecipientType.TO, recipients);
            if (subject == null) {
                mailMessage.headers.removeHeader("Subject");
            } else {
                try {
                    String encodedSubject = MimeUtil.encodeHeader(9, MimeUtil.encodeText(subject, null, null, false));
                    mailMessage.headers.setHeader("Subject", encodedSubject);
                }
                catch (UnsupportedEncodingException unsupportedEncodingException) {
                    throw new NestedException("Encoding error", unsupportedEncodingException);
                }
            }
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
    }

    public static void sendRawMessage(Gmail service, String userId, MailMessage email) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (!email.saved) {
                email.modified = true;
                email.saved = true;
                email.updateHeaders();
            }
            InputStream inputStream = null;
            if (email.modified) {
                MessageContentWriter.writeContent(email, stream, null);
            } else {
                HeaderSet headerSet = email.headers;
                HeaderSet.HeaderEnumerator headerEnumerator = new HeaderSet.HeaderEnumerator(headerSet.entries, null, false);
                CrlfOutputStream crlfOutputStream = new CrlfOutputStream(stream);
                while (headerEnumerator.hasMoreElements()) {
                    crlfOutputStream.writeLine((String) headerEnumerator.nextElement());
                }
                crlfOutputStream.newLine();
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
            if (bytes != null && bytes.length != 0) {
                // URL-safe Base64 encoding without line breaks
                BaseNCodec codec = new Base64(0, Base64.CHUNK_SEPARATOR, true);
                int length = bytes.length;
                int blockSize = codec.unencodedBlockSize;
                long encodedLength = (long) ((length + blockSize - 1) / blockSize) * codec.encodedBlockSize;
                int lineLength = codec.lineLength;
                if (lineLength > 0) {
                    long lineLengthLong = lineLength;
                    encodedLength += (lineLengthLong + encodedLength - 1L) / lineLengthLong * codec.chunkSeparatorLength;
                }
                if (encodedLength > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("Input array too big, the output array would be bigger (" + encodedLength
                            + ") than the specified maximum size of 2147483647");
                }
                codec.buffer = null;
                codec.pos = 0;
                codec.readPos = 0;
                codec.currentLinePos = 0;
                codec.modulus = 0;
                codec.eof = false;
                if (bytes.length != 0) {
                    codec.encode(bytes, 0, bytes.length);
                    codec.encode(bytes, 0, -1);
                    int available = codec.pos - codec.readPos;
                    bytes = new byte[available];
                    if (codec.buffer != null) {
                        int min = Math.min(available, available);
                        System.arraycopy(codec.buffer, codec.readPos, bytes, 0, min);
                        if ((codec.readPos += min) >= codec.pos) {
                            codec.buffer = null;
                        }
                    }
                }
            }
            String string = UtcDates.齃(bytes);
            Message message = new Message();
            message.raw = string;
            Gmail.Users users = service.new Users();
            Gmail.Users.Messages messages = users.new Messages();
            AbstractGoogleClientRequest request = messages.new Send(userId, message);
            GoogleClientRequestInitializer initializer = service.googleClientRequestInitializer;
            if (initializer != null) {
                initializer.initialize(request);
            }
            Message sentMessage = (Message) request.execute();
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public String sendMessage(Context context, ResultHolder holder) {
        MailMessage mailMessage = holder.value;
        this.lastError = null;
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
            boolean userRecoverable = error instanceof UserRecoverableAuthIOException;
            if (userRecoverable || !(error instanceof IOException)) {
                AppContext.logError(error, "blGmailClient._SendMessage()", false);
            }
            if (userRecoverable) {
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
        throw (T) thrown;
    }
}
