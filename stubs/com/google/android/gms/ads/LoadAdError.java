package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError: the error every load of the stand-in ends with.
 */
public class LoadAdError extends AdError {
}
