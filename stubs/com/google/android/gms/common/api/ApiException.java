// Stand-in for Play services' ApiException: the error a Play services call fails with.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
}
