/*
 * Renders bytes as a text hex dump, 16 bytes per line. Each line holds a four-digit hex offset, ":
 * ", two uppercase hex digits and a space per byte with an extra gap after the eighth, padding for
 * a short last line, and a text column. encode wraps the array in streams and calls encodeBuffer,
 * which resets offset and output on each call. writeByte copies each byte into lineBuffer so the
 * text column can be printed after the hex digits.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class HexDumpEncoder {
    public PrintStream output;
    public int column;
    public int lineBytes;
    public final byte[] lineBuffer = new byte[16];
    public int offset = 0;

    public static void writeHexByte(PrintStream p, byte value) {
        // Writes the high nibble, then the low nibble. The & 15 mask drops the sign extension of
        // negative bytes. For example, (byte) 0xAF is -81, and -81 >> 4 & 15 = 10 gives 'A', while
        // -81 & 15 = 15 gives 'F'.
        byte b = (byte) ((value >> 4) & 15);
        p.write((char) (b > 9 ? b + 'A' - 10 : b + '0'));
        byte b2 = (byte) (value & 15);
        p.write((char) (b2 > 9 ? b2 + 'A' - 10 : b2 + '0'));
    }

    public final void writeByte(byte[] ary, int i) {
        this.lineBuffer[this.column] = ary[i];
        writeHexByte(this.output, ary[i]);
        this.output.print(" ");
        int i2 = this.column + 1;
        this.column = i2;
        // After the eighth byte, two extra spaces split the hex digits into two halves of eight.
        if (i2 == 8) {
            this.output.print("  ");
        }
    }

    public final String encode(byte[] data) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        try {
            encodeBuffer(byteArrayInputStream, byteArrayOutputStream);
            return byteArrayOutputStream.toString();
        } catch (Exception e) {
            // The byte-array streams used here are not expected to throw, so any failure is turned
            // into an unchecked Error.
            throw new Error("CharacterEncoder.encodeBuffer internal error");
        }
    }

    public final void encodeBuffer(ByteArrayInputStream is, ByteArrayOutputStream os) throws IOException {
        int read;
        byte[] buf = new byte[16];
        this.offset = 0;
        this.output = new PrintStream(os);
        do {
            read = 0;
            int read2 = 0;
            // Fills buf with up to 16 bytes, stopping early when read returns -1 at end of stream.
            while (!(read2 >= 16 || (read = is.read()) == -1)) {
                buf[read2] = (byte) read;
                read2++;
            }
            read = read2;
            // A round that reads nothing ends the dump. Empty input therefore yields an empty
            // string, and a length that is a multiple of 16 ends here on the following round.
            if (read == 0) {
                return;
            }
            // Only the low 16 bits of offset are printed, as two bytes. For example, offset 65552
            // (0x10010) shows as 0010.
            writeHexByte(this.output, (byte) ((this.offset >>> 8) & 255));
            writeHexByte(this.output, (byte) (this.offset & 255));
            this.output.print(": ");
            this.column = 0;
            this.lineBytes = read;
            for (int i = 0; i < read; i++) {
                int i2 = i + 1;
                if (i2 > read) {
                    writeByte(buf, i);
                } else {
                    writeByte(buf, i);
                }
            }
            // Each missing byte is padded with three spaces, plus the two-space mid-line gap when
            // index 7 was not reached. For example, 5 bytes get 11 three-space slots plus the gap,
            // which keeps the text column aligned.
            if (this.lineBytes < 16) {
                for (int i3 = this.lineBytes; i3 < 16; i3++) {
                    this.output.print("   ");
                    if (i3 == 7) {
                        this.output.print("  ");
                    }
                }
            }
            this.output.print(" ");
            for (int i4 = 0; i4 < this.lineBytes; i4++) {
                // Bytes are signed, so values 128 to 255 are negative and also print as '.'. Code
                // 122 ('z') prints as itself, while 123 ('{') becomes '.'.
                if (this.lineBuffer[i4] < 32 || this.lineBuffer[i4] > 122) {
                    this.output.print(".");
                } else {
                    this.output.write(this.lineBuffer[i4]);
                }
            }
            this.output.println();
            this.offset += this.lineBytes;
        } while (read >= 16);
    }
}
