// Stand-in for org.kobjects.base64.Base64 (kobjects), which cannot be had: standard Base64,
// handing on to android.util.Base64. Encoding has no line breaks; decoding skips them.
package org.kobjects.base64;

public class Base64 {
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String string) {
		return android.util.Base64.decode(string, android.util.Base64.DEFAULT);
	}
}
