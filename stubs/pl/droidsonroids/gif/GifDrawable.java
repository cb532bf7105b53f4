// Stand-in for android-gif-drawable's GifDrawable, whose decoder is native code the JVM can't
// load: decodes the GIF bytes with BitmapFactory and shows the first frame. The playback speed is
// kept as set; a single frame does not play.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    private float speed = 1;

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

    public void setSpeed(float factor) {
        speed = factor;
    }
}
