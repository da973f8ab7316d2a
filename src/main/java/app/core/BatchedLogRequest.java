/*
 * Value object holding a list of log requests, with equality and hashing taken from that list, so
 * two batches whose lists are equal compare equal.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class BatchedLogRequest extends AbstractBatchedLogRequest {
    public final List logRequests;

    public BatchedLogRequest(ArrayList logRequests) {
        this.logRequests = logRequests;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else {
            if (obj instanceof AbstractBatchedLogRequest) {
                BatchedLogRequest other = (BatchedLogRequest) obj;
                return this.logRequests.equals(other.logRequests);
            }

            return false;
        }
    }

    public final int hashCode() {
        // Mixes the list hash with the constant by XOR; an empty list hashes to 1, giving 1 ^
        // 1000003 = 1000002.
        return this.logRequests.hashCode() ^ 1000003;
    }

    public final String toString() {
        String text = String.valueOf(this.logRequests);
        return (new StringBuilder(29 + text.length())).append("BatchedLogRequest{logRequests=").append(text).append("}").toString();
    }
}
