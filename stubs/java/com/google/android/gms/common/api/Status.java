// Stand-in for Google Play services' call status.
package com.google.android.gms.common.api;

public class Status {
}
