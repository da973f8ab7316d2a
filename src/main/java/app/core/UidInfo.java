package app.core;

/**
 * Associates a UID with its name and package name
 */
public final class UidInfo {
    /**
     * Raw UID
     */
    public int uid;
    /**
     * Name of the UID
     */
    public String uidName = "";
    /**
     * Package name of the UID
     */
    public String uidNamePackage = "";

    @Override
    public String toString() {
        // Produces text such as "UidInfo [m_uid=1000, m_uidName=..., m_uidNamePackage=...]".
        return StringHelper.concat(new StringBuilder("UidInfo [m_uid=").append(uid).append(", m_uidName=").append(uidName)
                .append(", m_uidNamePackage="), uidNamePackage, "]");
    }
}
