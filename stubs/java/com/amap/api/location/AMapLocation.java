// Stand-in for AMap's location fix: an Android location with the province, city and district
// it lies in.
package com.amap.api.location;

import android.location.Location;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AMapLocation extends Location {
    private static final Pattern REGIONS = Pattern.compile("^(.+?省)?(.+?市)?(.+?[区县])?");

    private String province;
    private String city;
    private String district;

    /**
     * @param address an address like "陕西省西安市雁塔区小寨东路10号" whose province, city and
     *                district parts are kept, or null
     */
    AMapLocation(Location fix, String address) {
        super(fix);
        if (address != null) {
            Matcher m = REGIONS.matcher(address);
            m.find();
            province = m.group(1);
            city = m.group(2);
            district = m.group(3);
        }
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
