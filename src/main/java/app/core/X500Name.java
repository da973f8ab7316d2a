/*
 * Holds a distinguished name as an array of relative names and provides its DER encoding, a
 * canonical string used for equality and hashing, and a display string. Both strings are built
 * lazily and cached without invalidation, so rdns must not change after either is first requested.
 * A shared pool interns the attribute OIDs declared as constants, so equal OIDs resolve to a
 * single instance.
 */
package app.core;

import java.io.IOException;
import java.security.Principal;
import java.util.Arrays;
import java.util.HashMap;

import javax.security.auth.x500.X500Principal;

public final class X500Name implements Principal {
    public String cachedString;
    public String cachedCanonical;
    public X500Principal x500Principal;
    public RelativeName[] rdns;
    public static final HashMap internPool = new HashMap();
    public static final Oid commonName = intern(Oid.of(new int[]{2, 5, 4, 3}));
    public static final Oid serialNumber = intern(Oid.of(new int[]{2, 5, 4, 5}));
    public static final Oid countryName = intern(Oid.of(new int[]{2, 5, 4, 6}));
    public static final Oid localityName = intern(Oid.of(new int[]{2, 5, 4, 7}));
    public static final Oid organizationName = intern(Oid.of(new int[]{2, 5, 4, 10}));
    public static final Oid organizationalUnitName = intern(Oid.of(new int[]{2, 5, 4, 11}));
    public static final Oid stateOrProvinceName = intern(Oid.of(new int[]{2, 5, 4, 8}));
    public static final Oid streetAddress = intern(Oid.of(new int[]{2, 5, 4, 9}));
    public static final Oid title = intern(Oid.of(new int[]{2, 5, 4, 12}));
    public static final Oid dnQualifier = intern(Oid.of(new int[]{2, 5, 4, 46}));
    public static final Oid surname = intern(Oid.of(new int[]{2, 5, 4, 4}));
    public static final Oid givenName = intern(Oid.of(new int[]{2, 5, 4, 42}));
    public static final Oid initials = intern(Oid.of(new int[]{2, 5, 4, 43}));
    public static final Oid generationQualifier = intern(Oid.of(new int[]{2, 5, 4, 44}));
    public static final Oid vendorOid = intern(Oid.of(new int[]{1, 3, 6, 1, 4, 1, 42, 2, 11, 2, 1}));
    public static final Oid domainComponent = intern(Oid.of(new int[]{0, 9, 2342, 19200300, 100, 1, 25}));
    public static final Oid userId = intern(Oid.of(new int[]{0, 9, 2342, 19200300, 100, 1, 1}));

    /**
     * Returns the instance already pooled for an equal Oid, or stores and returns the given one,
     * so the first registration wins.
     */
    public static Oid intern(Oid oid) {
        HashMap pool = internPool;
        Oid existing = (Oid) pool.get(oid);
        if (existing != null) {
            return existing;
        }
        pool.put(oid, oid);
        return oid;
    }

    /**
     * Each relative name's values are encoded separately, sorted with DerOutput.lexicalOrder and
     * concatenated under tag 49; all relative names, in stored order, go under tag 48 into out.
     * The sort makes the output independent of the order in which the values are stored.
     */
    public final void encode(DerOutput out) throws IOException {
        DerOutput sequence = new DerOutput();
        RelativeName[] names = this.rdns;
        ByteArrayComparator order = DerOutput.lexicalOrder;
        for (RelativeName name : names) {
            AttributeValue[] values = name.values;
            DerOutput[] encoded = new DerOutput[values.length];
            for (int i = 0; i < values.length; i++) {
                DerOutput element = new DerOutput();
                encoded[i] = element;
                values[i].encode(element);
            }
            byte[][] bytes = new byte[encoded.length][];
            for (int i2 = 0; i2 < encoded.length; i2++) {
                bytes[i2] = encoded[i2].toByteArray();
            }
            Arrays.sort(bytes, order);
            DerOutput set = new DerOutput();
            for (int i3 = 0; i3 < encoded.length; i3++) {
                set.write(bytes[i3]);
            }
            sequence.writeTagged((byte) 49, set);
        }
        out.writeTagged((byte) 48, sequence);
    }

    public final String canonicalName() {
        String canonical = this.cachedCanonical;
        if (canonical != null) {
            return canonical;
        }
        // With no relative names the canonical form is the empty string, cached like any other.
        if (this.rdns.length == 0) {
            this.cachedCanonical = "";
            return "";
        }
        StringBuilder sb = new StringBuilder(48);
        // Built from the last relative name to the first, joined by a bare comma: stored names A,
        // B, C give C,B,A using each name's canonical form.
        for (int i = this.rdns.length - 1; i >= 0; i--) {
            if (i < this.rdns.length - 1) {
                sb.append(',');
            }
            sb.append(this.rdns[i].canonical());
        }
        String result = sb.toString();
        this.cachedCanonical = result;
        return result;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof X500Name)) {
            return false;
        }
        X500Name other = (X500Name) obj;
        String canonical = this.cachedCanonical;
        // If both canonical forms are already cached they decide at once; otherwise differing name
        // counts, or differing value counts per name, rule out equality before any string is
        // built.
        if (canonical != null && other.cachedCanonical != null) {
            return canonical.equals(other.cachedCanonical);
        }
        if (this.rdns.length != other.rdns.length) {
            return false;
        }
        for (int i = 0; i < this.rdns.length; i++) {
            RelativeName first = this.rdns[i];
            RelativeName second = other.rdns[i];
            if (first.values.length != second.values.length) {
                return false;
            }
        }
        // Falls back to comparing canonical names, which computes and caches them on both objects.
        return canonicalName().equals(other.canonicalName());
    }

    @Override // java.security.Principal
    public final String getName() {
        // Returns the display form from toString, not the canonical one.
        return toString();
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Derived from the same canonical form as equals, so equal names hash alike.
        return canonicalName().hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        if (this.cachedString == null) {
            // A single relative name is shown as is; otherwise names run last to first, separated
            // by a comma and space, so A, B display as B, A, and no names give the empty string.
            if (this.rdns.length == 1) {
                this.cachedString = this.rdns[0].toString();
            } else {
                StringBuilder sb = new StringBuilder(48);
                RelativeName[] names = this.rdns;
                if (names != null) {
                    for (int i = names.length - 1; i >= 0; i--) {
                        if (i != this.rdns.length - 1) {
                            sb.append(", ");
                        }
                        sb.append(this.rdns[i].toString());
                    }
                }
                this.cachedString = sb.toString();
            }
        }
        return this.cachedString;
    }
}
