// Stand-in for the Wayz location SDK's WzLocation (com.wayz.location): a fix and the place Geocoder names for it.
package com.wayz.location;

public class WzLocation {

    private final Address address;

    public WzLocation(Address address) {
        this.address = address;
    }

    /** Null when Geocoder could not name the place. */
    public Address getAddress() {
        return address;
    }

    public static class Address {
        private final String province;
        private final String city;
        private final String district;

        public Address(String province, String city, String district) {
            this.province = province;
            this.city = city;
            this.district = district;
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
}
