/*
 * Immutable value that pairs a split file with its split id; equality, hashing and the text form
 * all cover both fields.
 */
package app.core;

import java.io.File;

/**
 * A split file together with its split id.
 */
public final class SplitFileInfo {
    public final File mSplitFile;
    public final String mSplitId;

    public SplitFileInfo(File splitFile, String splitId) {

        mSplitFile = splitFile;


        // Only the id is checked for null here.
        if (splitId == null) {
            throw new NullPointerException("Null splitId");
        }
        mSplitId = splitId;
    }

    @Override
    public String toString() {
        return "SplitFileInfo{"
                + "splitFile=" + mSplitFile.toString()
                + ", splitId=" + mSplitId + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SplitFileInfo) {
            SplitFileInfo that = (SplitFileInfo) o;
            // Both fields must be equal; an object of any other type is never equal.
            return this.mSplitFile.equals(that.mSplitFile)
                    && this.mSplitId.equals(that.mSplitId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiply-xor mix: start at 1, then for each field in order multiply by 1000003 and xor
        // in that field's hash, so equal objects hash alike.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= mSplitFile.hashCode();
        h$ *= 1000003;
        h$ ^= mSplitId.hashCode();
        return h$;
    }

}
