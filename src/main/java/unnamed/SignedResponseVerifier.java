/*
 * Handles one reply to a pending check as a Runnable: if the check is still in progress, it
 * cancels the check's timeout, validates the reply, routes the outcome to the ResponseHandler and
 * tells the dispatcher the check is finished. Reply codes 0, 1 and 2 need signed data whose
 * SHA1withRSA signature verifies against the dispatcher's public key and whose parsed fields match
 * the handler; other codes are routed by the code alone. The outcome is acceptResponse,
 * rejectResponse or an ErrorCode passed to the handler's errorCallback.
 */
package unnamed;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public class SignedResponseVerifier implements Runnable {
    /**
     * request supplies the handler, the timeout task and the dispatcher; type is the reply code,
     * and signedData and signature are the raw reply strings.
     */
    public final PendingCheck request;
    public final int type;
    public final String signedData;
    public final String signature;

    public SignedResponseVerifier(PendingCheck pendingCheck, int requestType, String signedData, String signature) {
        this.request = pendingCheck;
        this.type = requestType;
        this.signedData = signedData;
        this.signature = signature;
    }

    @Override
    public void run() {
        // When the handler is no longer in inProgress, run does nothing: no callback, no timeout
        // removal and no finishCheck.
        if (this.request.dispatcher.inProgress.contains(this.request.handler)) {
            // The pending timeout task is removed before settling the check here.
            this.request.dispatcher.mainHandler.removeCallbacks(this.request.timeoutTask);
            PendingCheck pendingCheck = this.request;
            ResponseHandler responseHandler = pendingCheck.handler;
            PublicKey publicKey = pendingCheck.dispatcher.publicKey;
            int requestType = this.type;
            String signedData = this.signedData;
            String signature = this.signature;
            ParsedResponse parsedResponse = null;
            if (responseHandler == null) throw null;
            // Only these three codes are verified and parsed; for every other code parsedResponse
            // is still null when it reaches the switch.
            if (requestType == 0 || requestType == 1 || requestType == 2) {
                // Every rejection below follows the same pattern of rejectResponse, finishCheck
                // and return, so the switch is never reached.
                if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
                    responseHandler.rejectResponse();
                    pendingCheck = this.request;
                    pendingCheck.dispatcher.finishCheck(pendingCheck.handler);
                    return;
                }
                try {
                    // The signature covers signedData's bytes in the platform default charset and
                    // is decoded by ByteDecoder.decode, whose VerificationException counts as a
                    // rejection; a bad key is reported as INVALID_PUBLIC_KEY, while a missing
                    // algorithm or a SignatureException is rethrown unchecked without finishCheck.
                    Signature verifier = Signature.getInstance("SHA1withRSA");
                    verifier.initVerify(publicKey);
                    verifier.update(signedData.getBytes());
                    if (!verifier.verify(ByteDecoder.decode(signature))) {
                        responseHandler.rejectResponse();
                        pendingCheck = this.request;
                        pendingCheck.dispatcher.finishCheck(pendingCheck.handler);
                        return;
                    }
                }
                catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException(e);
                }
                catch (InvalidKeyException e) {
                    ErrorCode errorCode = ErrorCode.INVALID_PUBLIC_KEY;
                    responseHandler.errorCallback.onError(errorCode);
                    pendingCheck = this.request;
                    pendingCheck.dispatcher.finishCheck(pendingCheck.handler);
                    return;
                }
                catch (SignatureException e) {
                    throw new RuntimeException(e);
                }
                catch (VerificationException verificationException) {
                    responseHandler.rejectResponse();
                    pendingCheck = this.request;
                    pendingCheck.dispatcher.finishCheck(pendingCheck.handler);
                    return;
                }
                try {
                    parsedResponse = ParsedResponse.parse(signedData);
                }
                catch (IllegalArgumentException iae) {
                    responseHandler.rejectResponse();
                    pendingCheck = this.request;
                    pendingCheck.dispatcher.finishCheck(pendingCheck.handler);
                    return;
                }
                // The parsed reply must echo the request: the same kind as the code, a priority
                // equal to the handler's nonce, matching title and package name, and a non-empty
                // version.
                if (parsedResponse.kind != requestType) {
                    responseHandler.rejectResponse();
                    pendingCheck = this.request;
                    pendingCheck.dispatcher.finishCheck(pendingCheck.handler);
                    return;
                }
                if (parsedResponse.priority != responseHandler.nonce) {
                    responseHandler.rejectResponse();
                    pendingCheck = this.request;
                    pendingCheck.dispatcher.finishCheck(pendingCheck.handler);
                    return;
                }
                if (! parsedResponse.title.equals(responseHandler.expectedTitle)) {
                    responseHandler.rejectResponse();
                    pendingCheck = this.request;
                    pendingCheck.dispatcher.finishCheck(pendingCheck.handler);
                    return;
                }
                if (! parsedResponse.packageName.equals(responseHandler.expectedPackage)) {
                    responseHandler.rejectResponse();
                    pendingCheck = this.request;
                    pendingCheck.dispatcher.finishCheck(pendingCheck.handler);
                    return;
                }
                if (TextUtils.isEmpty(parsedResponse.version)) {
                    responseHandler.rejectResponse();
                    pendingCheck = this.request;
                    pendingCheck.dispatcher.finishCheck(pendingCheck.handler);
                    return;
                }
            }
            // 0x101, 0x102 and 0x103 are 257, 258 and 259; codes 0 and 2 also require a non-null
            // reporter, otherwise throw null raises a NullPointerException before any callback.
            switch (requestType) {
                case 0:
                case 2: {
                    if (responseHandler.reporter == null) {
                        throw null;
                    }
                    responseHandler.acceptResponse(6771.1533F, parsedResponse);
                    break;
                }
                case 1: {
                    responseHandler.acceptResponse(6783.823F, parsedResponse);
                    break;
                }
                case 3: {
                    ErrorCode errorCode = ErrorCode.NOT_MARKET_MANAGED;
                    responseHandler.errorCallback.onError(errorCode);
                    break;
                }
                case 4: 
                case 5: 
                case 0x101: {
                    responseHandler.acceptResponse(6796.493F, parsedResponse);
                    break;
                }
                case 0x102: {
                    ErrorCode errorCode = ErrorCode.INVALID_PACKAGE_NAME;
                    responseHandler.errorCallback.onError(errorCode);
                    break;
                }
                case 0x103: {
                    ErrorCode errorCode = ErrorCode.NON_MATCHING_UID;
                    responseHandler.errorCallback.onError(errorCode);
                    break;
                }
                // Any unlisted code, for example 6, is rejected.
                default: {
                    responseHandler.rejectResponse();
                }
            }
            // Reached after every switch branch, so each reply handled there finishes its check
            // once, here.
            pendingCheck = this.request;
            pendingCheck.dispatcher.finishCheck(pendingCheck.handler);
        }
    }
}
