package app.core;

/**
 * A row of the firewall list: sortName is the app name, summary its package, count its uid,
 * groups its tags; the flags say whether its Wi-Fi and mobile traffic is checked in the rules.
 */
public final class FirewallAppEntry extends BaseAppInfo {
    public boolean selected;
    public int count;
    public String groups;
    public boolean wifiChecked;
    public boolean mobileChecked;
}
