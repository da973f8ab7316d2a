/*
 * Encodable "subject" entry holding an X500Name. writeTo encodes it into a scratch encoder and
 * then writes the resulting bytes to out, and toString gives "" when content is unset.
 */
package app.core;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

public final class SubjectName implements Encodable {

    public X500Name content;
    public X500Principal subjectName;

    @Override
    public void writeTo(ByteEncoder out)
        throws IOException
    {
        ByteEncoder tmp = new ByteEncoder();
        content.encode(tmp);
        out.write(tmp.toByteArray());
    }

    @Override
    public String getName() {
        return "subject";
    }

    @Override
    public String toString()
    {
        if (content == null)
            return "";
        return content.toString();
    }
}
