package app.core;

/**
 * The app's lambdas of a merged lambda group: file_provider hands opcodes 27 and 28 to its copy
 * threads. The group's library-internal opcodes are in the excluded MultiAdapterInternals.
 */
public final class MultiAdapter {
    public final int opcode;

    public MultiAdapter(int i) {
        this.opcode = i;
    }
}
