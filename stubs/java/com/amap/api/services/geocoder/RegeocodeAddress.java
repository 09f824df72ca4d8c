// Stand-in for AMap's reverse-geocoded address.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /** The full address, e.g. "陕西省西安市雁塔区小寨东路10号", or null when none was found. */
    public String getFormatAddress() {
        return formatAddress;
    }
}
