// Stand-in for the ads SDK's initialization status: it reports nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
