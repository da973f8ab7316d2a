package app.core;

/**
 * One 512-byte TAR header (ustar layout): name, size, modification time and type flag.
 */
public final class TarHeader {
    public Object key;
    public long size;
    public long modTime;
    public byte typeFlag;

    public static TarHeader parse(byte[] block) {
        TarHeader header = new TarHeader();
        StringBuffer name = CStringHolder.readCString(0, 100, block);
        StringBuffer prefix = CStringHolder.readCString(345, 155, block);
        // ustar keeps long names split into a prefix and the name
        if (prefix.length() != 0 && block[257] == 'u' && block[258] == 's' && block[259] == 't') {
            name.insert(0, prefix.append('/'));
        }
        header.key = new HeaderName(name);
        header.size = parseOctal(block, 124, 12);
        header.modTime = parseOctal(block, 136, 12);
        header.typeFlag = block[156];
        return header;
    }

    static long parseOctal(byte[] block, int offset, int length) {
        long value = 0;
        for (int i = offset; i < offset + length; i++) {
            byte b = block[i];
            if (b == 0)
                break;
            if (b >= '0' && b <= '7')
                value = (value << 3) + (b - '0');
        }
        return value;
    }

    public String getName() {
        return ((HeaderName) key).value.toString();
    }

    public long getSize() {
        return size;
    }

    public boolean isDirectory() {
        return typeFlag == '5' || getName().endsWith("/");
    }
}
