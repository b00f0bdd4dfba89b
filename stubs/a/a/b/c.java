package a.a.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the share library's share sheet (obfuscated names kept as the code calls them):
 * keeps the title, text, picture path and link, and a(Context) opens Android's share chooser.
 */
public class c {

    private String title;
    private String text;
    private String picturePath;
    private String link;

    /** Starts from an empty share. */
    public void a() {
        title = text = picturePath = link = null;
    }

    public void a(String title) {
        this.title = title;
    }

    public void b(String text) {
        this.text = text;
    }

    public void c(String picturePath) {
        this.picturePath = picturePath;
    }

    public void d(String link) {
        this.link = link;
    }

    public void a(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, link == null ? text : text + "\n" + link);
        if (picturePath != null) {
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picturePath)));
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
