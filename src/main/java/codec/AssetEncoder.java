package codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes text the same way every time (Base64 of its UTF-8 bytes), so encoded forms can be
 * compared or written out.
 */
public abstract class AssetEncoder {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
