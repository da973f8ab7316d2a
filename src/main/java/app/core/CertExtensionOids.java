/*
 * Creates object identifiers for X.509 certificate and CRL extensions once, in the class's static
 * initializer, and exposes them as shared constants. Most are built under the 2.5.29 arc. The two
 * information-access identifiers and ocspNoCheck use the 1.3.6.1.5.5.7 arc instead. The class is
 * abstract and holds only statics, so callers use the constants without creating an instance.
 */
package app.core;

public abstract class CertExtensionOids {
    /**
     * Every constant here is a static final field. Each one must be assigned exactly once in the
     * static block below, or the class will not compile.
     */
    public static final ObjectId authorityKeyIdentifier;
    public static final ObjectId subjectKeyIdentifier;
    public static final ObjectId keyUsage;
    public static final ObjectId privateKeyUsagePeriod;
    public static final ObjectId certificatePolicies;
    public static final ObjectId policyMappings;
    public static final ObjectId subjectAltName;
    public static final ObjectId issuerAltName;
    public static final ObjectId extendedKeyUsage;
    public static final ObjectId inhibitAnyPolicy;
    public static final ObjectId basicConstraints;
    public static final ObjectId cRLReason;
    public static final ObjectId nameConstraints;
    public static final ObjectId policyConstraints;
    public static final ObjectId cRLDistributionPoints;
    public static final ObjectId cRLNumber;
    public static final ObjectId issuingDistributionPoint;
    public static final ObjectId deltaCRLIndicator;
    public static final ObjectId certificateIssuer;
    public static final ObjectId authorityInfoAccess;
    public static final ObjectId subjectInfoAccess;
    public static final ObjectId freshestCRL;
    public static final ObjectId ocspNoCheck;

    static {
        // Each identifier is built from its integer components in order, passed as a fresh array
        // to ObjectId.fromComponents. Two fields with the same components would describe the same
        // extension.
        authorityKeyIdentifier = ObjectId.fromComponents(new int[]{2, 5, 29, 35});
        subjectKeyIdentifier = ObjectId.fromComponents(new int[]{2, 5, 29, 14});
        keyUsage = ObjectId.fromComponents(new int[]{2, 5, 29, 15});
        privateKeyUsagePeriod = ObjectId.fromComponents(new int[]{2, 5, 29, 16});
        certificatePolicies = ObjectId.fromComponents(new int[]{2, 5, 29, 32});
        policyMappings = ObjectId.fromComponents(new int[]{2, 5, 29, 33});
        subjectAltName = ObjectId.fromComponents(new int[]{2, 5, 29, 17});
        issuerAltName = ObjectId.fromComponents(new int[]{2, 5, 29, 18});
        extendedKeyUsage = ObjectId.fromComponents(new int[]{2, 5, 29, 37});
        inhibitAnyPolicy = ObjectId.fromComponents(new int[]{2, 5, 29, 54});
        ObjectId.fromComponents(new int[]{2, 5, 29, 9});
        basicConstraints = ObjectId.fromComponents(new int[]{2, 5, 29, 19});
        cRLReason = ObjectId.fromComponents(new int[]{2, 5, 29, 21});
        ObjectId.fromComponents(new int[]{2, 5, 29, 23});
        ObjectId.fromComponents(new int[]{2, 5, 29, 24});
        nameConstraints = ObjectId.fromComponents(new int[]{2, 5, 29, 30});
        policyConstraints = ObjectId.fromComponents(new int[]{2, 5, 29, 36});
        cRLDistributionPoints = ObjectId.fromComponents(new int[]{2, 5, 29, 31});
        cRLNumber = ObjectId.fromComponents(new int[]{2, 5, 29, 20});
        issuingDistributionPoint = ObjectId.fromComponents(new int[]{2, 5, 29, 28});
        deltaCRLIndicator = ObjectId.fromComponents(new int[]{2, 5, 29, 27});
        certificateIssuer = ObjectId.fromComponents(new int[]{2, 5, 29, 29});
        // The two information-access identifiers share the 1.3.6.1.5.5.7.1 prefix and differ only
        // in the last component, 1 versus 11.
        authorityInfoAccess = ObjectId.fromComponents(new int[]{1, 3, 6, 1, 5, 5, 7, 1, 1});
        subjectInfoAccess = ObjectId.fromComponents(new int[]{1, 3, 6, 1, 5, 5, 7, 1, 11});
        freshestCRL = ObjectId.fromComponents(new int[]{2, 5, 29, 46});
        // The only ten-component identifier, built under 1.3.6.1.5.5.7.48.1.
        ocspNoCheck = ObjectId.fromComponents(new int[]{1, 3, 6, 1, 5, 5, 7, 48, 1, 5});
    }
}
