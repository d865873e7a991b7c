// Stand-in for the Decoder.BASE64Encoder library class that AuthLogicController uses;
// the work is handed on to the JDK's java.util.Base64.
package Decoder;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
