/*
 * Value implementation of ProtobufAnnotation holding a field tag and an integer encoding mode;
 * equality, hashing and the text form are built from those two fields alone.
 */
package app.core;

public final class ProtobufEncoded implements ProtobufAnnotation {
    public final int tag;
    public final SignatureMode intEncoding;

    public ProtobufEncoded(int i, SignatureMode encoding) {
        tag = i;
        intEncoding = encoding;
    }

    @Override
    public final Class annotationType() {
        // Reports the interface as the annotation type, not this implementing class.
        return ProtobufAnnotation.class;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof check also returns false for null.
        if (!(obj instanceof ProtobufEncoded)) {
            return false;
        }
        ProtobufAnnotation ProtobufAnnotation2 = (ProtobufAnnotation) obj;
        // intEncoding must be non-null here and in hashCode, or these calls throw
        // NullPointerException.
        return tag == ((ProtobufEncoded) ProtobufAnnotation2).tag
                && intEncoding.equals(((ProtobufEncoded) ProtobufAnnotation2).intEncoding);
    }

    @Override
    public final int hashCode() {
        // Each field is XORed with its own constant and the two results are added, so equal tag
        // and encoding give equal hashes.
        return (0xde0d66 ^ tag) + (intEncoding.hashCode() ^ 0x79ad669e);
    }

    @Override
    public final String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag="
                + tag
                + "intEncoding="
                + intEncoding
                + ")";
    }
}
