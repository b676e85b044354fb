// Stand-in for Google Mobile Ads' InitializationStatus: handed to the listener once
// MobileAds has initialized.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
