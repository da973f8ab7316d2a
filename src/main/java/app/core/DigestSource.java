/*
 * Source of a known total length whose byte ranges can be fed into several MessageDigest instances
 * in one call.
 */
package app.core;

import java.io.IOException;
import java.security.MessageDigest;

public interface DigestSource {
    long getTotalLength();

    void updateDigests(MessageDigest[] digests, long offset, int size) throws IOException;
}
