package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Collects the files and the text of a mail to the support (support report, translation) and
 * hands them to a mail app.
 */
public final class SupportFileWriter {
    public final Context context;
    public final ArrayList<String> attachments = new ArrayList<>();
    public final StringBuilder body = new StringBuilder();
    public String subject;
    public String recipient;

    public SupportFileWriter(Context context) {
        this.context = context;
    }

    /**
     * Creates (or replaces) a file to be attached to the mail.
     * @return the stream to write the file, null if it cannot be created
     */
    public final BufferedOutputStream createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try {
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            attachments.add(path);
            return out;
        } catch (Exception e) {
            Log.e("3c.ui", "Failed to create support file " + path, e);
            return null;
        }
    }

    public static void write(BufferedOutputStream out, String text) {
        if (out == null) return;
        try {
            out.write(text.getBytes());
        } catch (Exception e) {
            Log.e("3c.ui", "Failed to write support file", e);
        }
    }

    /**
     * Opens the mail chooser with the recipient, subject, body and the attached files.
     * @param chooserTitle the title of the chooser
     */
    public final void send(String chooserTitle) {
        Intent intent = new Intent(attachments.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        if (recipient != null)
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (!attachments.isEmpty()) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : attachments) {
                File file = new File(path);
                if (file.exists()) uris.add(Uri.fromFile(file));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            Log.e("3c.ui", "Failed to send support mail", e);
        }
    }
}
