/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): loads nothing from anywhere. */
package com.google.android.gms.ads;

public final class AdValue {
    private final String currencyCode;
    private final int precisionType;
    private final long valueMicros;

    public AdValue(String currencyCode, int precisionType, long valueMicros) {
        this.currencyCode = currencyCode;
        this.precisionType = precisionType;
        this.valueMicros = valueMicros;
    }

    public String getCurrencyCode() { return currencyCode; }

    public int getPrecisionType() { return precisionType; }

    public long getValueMicros() { return valueMicros; }
}
