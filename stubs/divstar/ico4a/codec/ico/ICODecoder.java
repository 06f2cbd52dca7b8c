/*
 * Stand-in for divstar.ico4a's ICODecoder (ico4a is not served by any registry here).
 * read(InputStream) hands the ICO decoding on to the served image4j reader and turns each image
 * it holds into an Android Bitmap.
 */
package divstar.ico4a.codec.ico;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ICODecoder {

    public static List<Bitmap> read(InputStream is) throws IOException {
        List<Bitmap> result = new ArrayList<Bitmap>();
        try {
            for (BufferedImage image : net.sf.image4j.codec.ico.ICODecoder.read(is)) {
                int w = image.getWidth();
                int h = image.getHeight();
                int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
                result.add(Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888));
            }
        } finally {
            is.close();
        }
        return result;
    }
}
