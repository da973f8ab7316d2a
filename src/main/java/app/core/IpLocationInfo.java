package app.core;

/**
 * Location details of an IP address as the IP information service returns them.
 */
public final class IpLocationInfo {
    public String country;
    public String region;
    public String city;
    public String zip;
    public String latitude;
    public String longitude;
    public String timezone;
    public String org;
}
