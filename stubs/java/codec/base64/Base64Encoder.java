// Stand-in for the outside codec.base64 library, which no repository serves. Written from the
// app's calls (ChooseImagePlugin): only encode(byte[]), handed on to the platform's Base64.
package codec.base64;

import android.util.Base64;

public class Base64Encoder {

    /** Standard Base64 of the bytes, on one line. */
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
