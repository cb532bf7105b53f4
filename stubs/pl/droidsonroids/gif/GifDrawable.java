// Stand-in for android-gif-drawable's GifDrawable, whose decoder is native code the JVM can't
// load: decodes the GIF bytes with BitmapFactory and shows the first frame.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(byte[] bytes) throws IOException {
        super(null, decode(bytes));
    }

    private static Bitmap decode(byte[] bytes) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("Not a decodable image");
        }
        return bitmap;
    }

    /** Keeps nothing: only the first frame shows, so there is no playback for a speed to change. */
    public void setSpeed(float factor) {
    }
}
