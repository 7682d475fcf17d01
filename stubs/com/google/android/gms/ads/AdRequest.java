/*
 * Stand-in for Google Mobile Ads' AdRequest: an ad service, not rebuilt. It requests nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	/** Not a hex digest, so it can never equal a device's MD5. */
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
