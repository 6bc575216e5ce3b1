/*
 * Runs a view-less, retained fragment that gets OAuth 2.0 authorization for the Gmail API and
 * reports the outcome to its host activity through AuthCallback. attach adds it under TAG and puts
 * an account name, a scope list and a flag in its arguments. onCreate then either opens the
 * account picker (flag set) or, with a saved email and a network, starts LabelsCheckTask, which
 * lists the user's Gmail labels only to test that the credential works. Picker and consent results
 * return through deliverResult, which saves the chosen account and reruns the check or ends the
 * flow.
 */
package unnamed;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * To use Gmail API, this class obtains authorization via OAuth 2.0 and stores the selected account.
 */
public final class GmailAuthFragment extends ResultFragment {
    /**
     * Used both as the fragment tag that find looks up and as the prefix of every argument and
     * state key below.
     */
    public final static String TAG = GmailAuthFragment.class.getName();

    /**
     * Saved-state key for the cancelled flag; the other three keys name entries in the fragment
     * arguments.
     */
    public final static String KEY_CANCELLED = TAG + ".re";
    public final static String KEY_ACCOUNT_NAME = TAG + ".an";
    public final static String KEY_SCOPES = TAG + ".scp";
    public final static String KEY_AUTO_EMAIL = TAG + ".rsi";

    /**
     * Built lazily by getCredential and then reused; stays null until an activity and a scope list
     * are both present.
     */
    public GoogleAccountCredential credential;
    /**
     * Set by LabelsCheckTask.onCancelled, cleared when the authorization-request result arrives,
     * and carried across recreation by onSaveInstanceState.
     */
    public boolean cancelled;

    /**
     * The host activity must implement this interface; if it does not, deliverSuccess and
     * deliverFailure report nothing.
     */
    public interface AuthCallback {
        void onSuccess();
        void onFailure(String error);
    }

    /**
     * Holds the fragment only through a WeakReference, so each callback first checks that it is
     * still reachable. On an exception, doInBackground calls cancel(true), which makes AsyncTask
     * run onCancelled with the stored error instead of onPostExecute.
     */
    public static class LabelsCheckTask extends AsyncTask<Void, Void, Boolean> {
        public final boolean hasAccount;
        public final Gmail gmailService;
        public ProgressDialog progressDialog;
        public Exception error = null;
        public final WeakReference<GmailAuthFragment> ownerRef;

        public LabelsCheckTask(GmailAuthFragment fragment, GoogleAccountCredential c) {
            // Read once at construction, so the check uses the account selected at that moment.
            hasAccount = c.getSelectedAccount() != null;
            ownerRef = new WeakReference<>(fragment);

            final HttpTransport transport = new NetHttpTransport();
            final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // The application name given to the Gmail builder is the account-name argument of the
            // fragment, which is null when the fragment has no arguments.
            gmailService = GmailSender.setRootUrl(new Gmail.Builder(transport, jsonFactory, c)
                    .setApplicationName(getAccountName(fragment)))
                    .build();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // Without a selected account the task returns false, and onPostExecute turns that into
            // a failure with a null message.
            if (!hasAccount) {
                CommonUtils.postNotification(AppContext.getInstance(),
                        "auto email: no selected account info. Check if the GET_ACCOUNT permission is granted!");
                return false;
            }

            try {
                // "me" is the Gmail API alias for the authenticated user; the returned label list
                // is discarded, since only whether the call succeeds matters.
                gmailService.users().labels().list("me")
                        .execute();
                return true;
            } catch (Exception e) {
                error = e;
                // Cancelling here routes completion to onCancelled, where the stored error decides
                // between asking for consent and reporting failure.
                cancel(true);
                return false;
            }
        }

        @Override
        public void onPreExecute() {
            // When the fragment or its activity is gone, no progress dialog is shown, and the
            // dismiss steps later skip the null dialog.
            final Fragment fragment = getFragment();
            final Activity activity = fragment == null ? null : fragment.getActivity();
            if (activity != null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(StringIds2.bl_waiting));
                progressDialog.show();
            }
        }

        @Override
        public void onPostExecute(Boolean bossy) {
            // Dismissal can throw once the window is gone, so exceptions are swallowed and the
            // field is cleared either way.
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {/**/}
                progressDialog = null;
            }
            final GmailAuthFragment fragment = getFragment();
            if (fragment != null) {
                // Both null and false count as failure and are reported with a null message.
                if (bossy == null || !bossy) {
                    notifyFailure(fragment, null);
                } else {
                    notifySuccess(fragment);
                }
            }
        }

        public final GmailAuthFragment getFragment() {
            return ownerRef.get();
        }

        @Override
        public void onCancelled() {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {/**/}
                progressDialog = null;
            }

            final GmailAuthFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }
            final Fragment f = getFragment();
            // The activity may be null here; the notification and logging calls below receive it
            // as it is.
            final Activity activity = f == null ? null : f.getActivity();

            fragment.cancelled = true;

            if (error != null) {
                CommonUtils.postNotification(activity, "auto email: request authorization, " +
                        error.getClass().getSimpleName());
            }

            // A user-recoverable auth error launches the consent screen with request code 65027
            // and returns without reporting failure; if launching throws, that exception replaces
            // the error and the method falls through to deliverFailure.
            if (error == null) {
                CommonUtils.postNotification(activity, "auto email: request authorization, request cancelled");
            } else if (error instanceof UserRecoverableAuthIOException) {
                try {
                    final Intent requestIntent = ((UserRecoverableAuthIOException) error).getIntent();
                    fragment.startActivityForResult(requestIntent, 65027);
                    return;
                } catch (Exception e) {
                    AppContext.logError(e, "auto email: request authorization error", true);
                    error = e;
                }
            } else if (error instanceof GooglePlayServicesAvailabilityIOException) {
                if (activity != null) {
                    // GMS availability problems show the Play Services error dialog with request
                    // code -1 when an activity exists, then are logged and reported as failure.
                    final int connectionStatusCode = ((GooglePlayServicesAvailabilityIOException)
                            error).getConnectionStatusCode();
                    final Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                            activity, connectionStatusCode, -1);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                CommonUtils.logError(activity, "auto email: request authorization, google play service is not available", error);
            } else {
                CommonUtils.logError(activity, "auto email: request authorization, unhandled error", error);
            }
            // The failure text is the exception's simple name, a blank line and its message, for
            // example "IOException" followed by the message text; without an error it is null.
            fragment.deliverFailure(error == null ? null :
                    (error.getClass().getSimpleName() + "\n\n" + error.getMessage()));
        }
    }

    /**
     * Returns null while there is no activity or no scope list in the arguments. Otherwise it
     * builds an OAuth2 credential with exponential back-off, preselects the saved email and caches
     * it, so later calls return the same object.
     */
    public final GoogleAccountCredential getCredential() {
        if (credential == null) {
            final Activity activity = getActivity();
            if (activity != null) {
                ArrayList<String> scopes = null;
                final Bundle arguments = getArguments();
                if (arguments != null) {
                    scopes = arguments.getStringArrayList(KEY_SCOPES);
                }
                if (scopes != null) {
                    final GoogleAccountCredential c = GoogleAccountCredential.usingOAuth2(
                            activity.getApplicationContext(), scopes);
                    c.setBackOff(new ExponentialBackOff());
                    final String accountName = GmailSender.getSavedEmail(activity);
                    c.setSelectedAccountName(accountName);
                    credential = c;
                }
            }
        }
        return credential;
    }

    /**
     * Returns null both when no fragment has the tag and when the tagged fragment is of another
     * type.
     */
    public static GmailAuthFragment find(FragmentActivity activity) {
        final FragmentManager fmgr = activity.getSupportFragmentManager();
        final Fragment fragment = fmgr.findFragmentByTag(TAG);
        if (fragment == null) {
            return null;
        } else if (fragment instanceof GmailAuthFragment) {
            return (GmailAuthFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * Returns null when the fragment has no arguments or no name was stored.
     */
    public static String getAccountName(GmailAuthFragment fragment) {
        String name = null;
        final Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            name = arguments.getString(KEY_ACCOUNT_NAME);
        }
        return name;
    }

    /**
     * Attaches the fragment to specific activity to be able to save data for the
     * OAuth credential and notify the activity on finished.
     * @return the attached fragment, otherwise null (if gms is not available or the activity window is invalid)
     */
    public static GmailAuthFragment attach(FragmentActivity activity, String accountName,
                                    ArrayList<String> scopes, boolean autoEmailWhileInstall) {
        // LabelsCheckTask calls the labels API, so the labels scope is appended when missing. A
        // copy is extended, so the caller's list stays unchanged: a one-scope list becomes a
        // two-scope list with the labels scope last.
        if (scopes.indexOf("https://www.googleapis.com/auth/gmail.labels") < 0) {
            final ArrayList<String> newScopes = new ArrayList<>(scopes);
            newScopes.add("https://www.googleapis.com/auth/gmail.labels");
            scopes = newScopes;
        }

        // Play Services is checked before an existing fragment is reused, so nothing is returned
        // while it is missing.
        if (!CommonUtils.isPlayServicesAvailable(activity)) {
            CommonUtils.postNotification(activity,
                    "gms is not installed or too old");
            return null;
        }

        GmailAuthFragment fragment = find(activity);
        // An already attached fragment is returned as it is and keeps its original arguments; the
        // new account name, scopes and flag are not applied.
        if (fragment != null) {
            return fragment;
        }

        if (ActivityBase.IsWndInvalid(activity)) {
            return null;
        }

        Bundle args = new Bundle();
        args.putString(KEY_ACCOUNT_NAME, accountName);
        args.putStringArrayList(KEY_SCOPES, scopes);
        args.putBoolean(KEY_AUTO_EMAIL, autoEmailWhileInstall);

        fragment = new GmailAuthFragment();
        fragment.setArguments(args);

        final FragmentManager fMgr = activity.getSupportFragmentManager();
        final FragmentTransaction ft = fMgr.beginTransaction();
        // Container id 0 adds the fragment without any view.
        ft.add(0, fragment, TAG);
        PermissionUtils.commitTransactionSafely(activity, ft);
        return fragment;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Retaining the instance keeps the cached credential and the running task's target across
        // configuration changes.
        setRetainInstance(true);

        cancelled = false;
        if (state != null) {
            cancelled = state.getBoolean(KEY_CANCELLED, false);
        }

        final Bundle arguments = getArguments();
        // The auto-email flag chooses between picking an account and verifying the already saved
        // one.
        final boolean startAccountSelection = arguments == null ? false :
                arguments.getBoolean(KEY_AUTO_EMAIL, false);
        if (startAccountSelection) {
            // Failure is assumed until the picker launches. A null credential, missing Play
            // Services or an exception while launching all end in a null-message failure.
            boolean failed = true;
            final GoogleAccountCredential c = getCredential();
            if (c == null) {
                failed = true;
            } else if (checkPlayServices(true)) {
                try {
                    startActivityForResult(c.newChooseAccountIntent(), 65026);
                    failed = false;
                } catch (Exception e) {
                    AppContext.logError(e, "auto email: failed to invoke account picker", true);
                }
            }
            if (failed) {
                deliverFailure(null);
            }
        } else {
            GoogleAccountCredential c = getCredential();
            if (c == null) {
                deliverFailure(null);
            } else if (checkPlayServices(true)) {
                final Activity activity = getActivity();
                final String accountName = GmailSender.getSavedEmail(activity);
                // An empty saved email is reported with the SIGN_IN_REQUIRED error string, and a
                // missing network with the NETWORK_ERROR string after an error dialog.
                if (TextUtils.isEmpty(accountName)) {
                    CommonUtils.postNotification(activity, "auto email: account email is empty");
                    deliverFailure(CommonUtils.getPlayServicesErrorString(ConnectionResult.SIGN_IN_REQUIRED));
                } else if (!isOnline(activity)) {
                    DialogFragmentBuilder.build(this, getString(StringIds2.bl_error),
                            CommonUtils.getPlayServicesErrorString(ConnectionResult.NETWORK_ERROR),
                            new DialogFragmentBuilder());
                    deliverFailure(CommonUtils.getPlayServicesErrorString(ConnectionResult.NETWORK_ERROR));
                } else {
                    // The saved name is set again because a cached credential may hold an account
                    // from an earlier selection.
                    c.setSelectedAccountName(accountName);
                    new LabelsCheckTask(this, c).execute();
                }
            } else {
                deliverFailure(null);
            }
        }
    }

    /**
     * Returns true only when an activity is attached and Play Services is available. Otherwise it
     * returns false and, if showDialog is set and the error is user-resolvable, shows the
     * resolution dialog with request code -1.
     */
    public final boolean checkPlayServices(boolean showDialog) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (CommonUtils.isPlayServicesAvailable(activity)) {
            return true;
        } else if (showDialog) {
            final int isAvailable = CommonUtils.getPlayServicesAvailability(activity);
            if (GoogleApiAvailability.getInstance().isUserResolvableError(isAvailable)) {
                final int errorCode = CommonUtils.getPlayServicesAvailability(activity);
                if (errorCode != 0) {
                    final Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity,
                            errorCode, -1);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            }
        }
        return false;
    }

    // 65026: account picker result, 65027: authorization request result
    @Override
    public void deliverResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 65026) {
            // A cancelled picker, a missing intent or an intent without extras ends in a
            // null-message failure.
            if (resultCode != Activity.RESULT_OK || intent == null || intent.getExtras() == null) {
                deliverFailure(null);
            } else {
                // The chosen name goes onto the credential, and both the account type and the
                // email are saved in the "bl_gmail" preferences; an empty value removes its key.
                final String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if(!TextUtils.isEmpty(accountName)) {
                    final Context context = getActivity();
                    final GoogleAccountCredential credentials = getCredential();
                    if (credentials != null) {
                        credentials.setSelectedAccountName(accountName);
                    }

                    final String accountType = intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
                    final SharedPreferences.Editor editor = context.getSharedPreferences(
                            "bl_gmail", Context.MODE_PRIVATE).edit();
                    if (TextUtils.isEmpty(accountType)) {
                        editor.remove("a_type");
                    } else {
                        editor.putString("a_type", accountType);
                    }
                    if (TextUtils.isEmpty(accountName)) {
                        editor.remove("a_email");
                    } else {
                        editor.putString("a_email", accountName);
                    }
                    DumpWriter.applyEditor(editor);

                    // After saving, a missing Play Services ends the flow with its error string,
                    // or null for code 0. Offline ends it with NETWORK_ERROR; otherwise the label
                    // check runs with the cached credential.
                    if (!CommonUtils.isPlayServicesAvailable(context)) {
                        String error = null;
                        final int errorCode = CommonUtils.getPlayServicesAvailability(context);
                        if (errorCode != 0) {
                            error = CommonUtils.getPlayServicesErrorString(errorCode);
                        }
                        deliverFailure(error);
                    } else if (isOnline(context)) {
                        new LabelsCheckTask(this, credential).execute();
                    } else {
                        CommonUtils.postNotification(context,
                                "auto email: device is offline");
                        deliverFailure(CommonUtils.getPlayServicesErrorString(
                                ConnectionResult.NETWORK_ERROR));
                    }
                } else {
                    // A picker result without an account name is reported as SIGN_IN_REQUIRED.
                    deliverFailure(CommonUtils.getPlayServicesErrorString(
                            ConnectionResult.SIGN_IN_REQUIRED));
                }
            }
        } else if (requestCode == 65027) {
            // The consent screen has returned, so the cancelled flag is cleared; only RESULT_OK
            // counts as success.
            cancelled = false;
            if (resultCode == Activity.RESULT_OK) {
                deliverSuccess();
            } else {
                deliverFailure(null);
            }
        }
    }

    /**
     * Notifies the host activity only when it exists and implements AuthCallback; in every other
     * case nothing is reported.
     */
    public final void deliverSuccess() {
        final FragmentActivity activity = getActivity();
        AuthCallback callback = null;
        if (activity != null && activity instanceof AuthCallback) {
            callback = (AuthCallback) activity;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Static forwarder used by LabelsCheckTask, which holds the fragment only through its weak
     * reference.
     */
    public static void notifySuccess(GmailAuthFragment fFrag) {
        fFrag.deliverSuccess();
    }

    public final void deliverFailure(String error) {
        final FragmentActivity activity = getActivity();
        AuthCallback callback = null;
        if (activity != null && activity instanceof AuthCallback) {
            callback = (AuthCallback) activity;
        }
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    public static void notifyFailure(GmailAuthFragment fFrag, String error) {
        fFrag.deliverFailure(error);
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network; a network that is
     * still connecting counts as online.
     */
    public static boolean isOnline(Context context) {
        boolean isOnline = false;
        final ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo activeNet = cm.getActiveNetworkInfo();
            boolean connected = false;
            if (activeNet != null) {
                connected = activeNet.isConnectedOrConnecting();
            }
            isOnline = connected;
        }
        return isOnline;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the cancelled flag is written; the credential is rebuilt through getCredential when
        // needed.
        outState.putBoolean(KEY_CANCELLED, cancelled);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cancelled) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
