/*
 * Turns a PIN into an encrypted block by passing it through a chain of library objects, and keeps
 * the outputs as text to be read later. A generator is built with a PAN and a hex key. Either
 * encrypt method then builds c_2, d_2, b_2 and a_2 objects in that order, each taking the one
 * before. It stores b_2's f() result in response and a_2's c() bytes as uppercase hex in
 * encryptedHex. Both methods return 0 on success and turn the library's checked exceptions into
 * numbers read from the exception message, so the getters should be read only after a 0 result.
 */
package app.crypto;

import com.eracom.OBM2.EncryptedMessageException;
import com.eracom.OBM2.OAEPEncodedMsgException;
import com.eracom.OBM2.PINBlockException;
import com.eracom.OBM2.PINMessageException;
import com.eracom.OBM2.a_2;
import com.eracom.OBM2.b_2;
import com.eracom.OBM2.c_2;
import com.eracom.OBM2.d_2;

import java.util.Properties;

public class PinBlockGenerator
{
  private int keyLength;
  private String pan;
  private String pinKey;
  private String response;
  private String encryptedHex;

  public PinBlockGenerator(String pan, String pinKey)
  {
    this.pan = pan;
    this.pinKey = pinKey;
    // Bytes needed for the hex key, rounded up: 32 digits give 16 and 33 give 17. An empty key
    // gives 0, which isConfigured rejects.
    this.keyLength = ((pinKey.length() + 1) / 2);
  }

  /**
   * Writes the high nibble first, in uppercase: byte 0x3A becomes "3A", and an empty array gives
   * "".
   */
  public static String toHex(byte[] buf)
  {
    StringBuffer result = new StringBuffer();
    int length = buf.length;
    for (int i = 0; i < length; i++) {
      result.append(Character.toUpperCase(
        Character.forDigit((buf[i] & 0xF0) >> 4, 16)));

      result.append(Character.toUpperCase(Character.forDigit(
        buf[i] & 0xF, 16)));
    }
    return new String(result);
  }

  // Returns 1 on a non-hex character; an odd trailing digit is padded with 0xF.
  public static int hexToBytes(String hexString, byte[] byteArray, int forced)
  {
    // Two characters fill one byte at index j + forced, so byteArray needs at least forced + (len
    // + 1) / 2 slots; "ABC" writes 0xAB and then 0xCF.
    int i = 0; int j = 0; for (int len = hexString.length(); i < len; j++) {
      int newbyte = Character.digit(hexString.charAt(i), 16);
      // Returning early leaves the bytes written so far in place.
      if (newbyte == -1) return 1;
      newbyte <<= 4;
      i++;
      if (i < len) {
        int lowNibble = Character.digit(hexString.charAt(i), 16);
        if (lowNibble == -1) return 1;
        byteArray[(j + forced)] = (byte)(newbyte | lowNibble);
      } else {
        byteArray[(j + forced)] = (byte)(newbyte | 0xF);
      }
      i++;
    }
    return 0;
  }

  public static void fillBytes(byte[] byteArray, int c)
  {
    int length = byteArray.length;
    byte fillByte = (byte)c;
    for (int i = 0; i < length; i++)
      byteArray[i] = fillByte;
  }

  public static int parseErrorCode(String msg)
  {
    // Reads the two characters just after the 11-character marker, so "Error no : 07 ..." gives 7;
    // anything other than digits there makes parseInt throw NumberFormatException.
    int position = msg.indexOf("Error no : ") + 11;
    String code = msg.substring(position, position + 2);
    int errorCode = Integer.parseInt(code);
    System.out.println(msg);
    return errorCode;
  }

  private boolean isConfigured()
  {
    return (this.keyLength != 0) && (this.pan != null) && (this.pinKey != null);
  }

  // Returns 0 on success, 42 when not configured, else the library's error number.
  public int encryptPinBlock(String pinText, String fixedPin, String masterkey, Properties props)
  {
    if (!isConfigured()) return 42;
    try {
      c_2 pinKey = new c_2(pinText, props);
      c_2 fixedKey = new c_2(fixedPin, props);
      d_2 pinBlockRequest = new d_2(pinKey, fixedKey, masterkey, this.keyLength);
      b_2 pinBlockResponse = new b_2(pinBlockRequest, this.keyLength);
      // response is set before the a_2 step, so if that step throws, response holds the new value
      // while encryptedHex keeps the previous one.
      this.response = pinBlockResponse.f();

      a_2 pinBlockEncryptRequest = new a_2(pinBlockResponse, this.keyLength, this.pan, this.pinKey);
      this.encryptedHex = toHex(pinBlockEncryptRequest.c()); } 
    catch (PINBlockException e) { return parseErrorCode(e.getMessage());
    } catch (PINMessageException e) {
      // Each of the four library exceptions is mapped the same way; any other exception goes on to
      // the caller.
      return parseErrorCode(e.getMessage());
    } catch (EncryptedMessageException e) {
      return parseErrorCode(e.getMessage());
    } catch (OAEPEncodedMsgException e) {
      return parseErrorCode(e.getMessage());
    }
    return 0;
  }

  /**
   * Follows the same chain as encryptPinBlock, but builds one c_2 from fixedPin and hands the
   * pAndp string straight to d_2.
   */
  public int encryptPinBlockSimple(String fixedPin, String pAndp, Properties props) {
    if (!isConfigured()) return 42;
    try {
      c_2 key = new c_2(fixedPin, props);
      d_2 request = new d_2(key, pAndp, this.keyLength);
      b_2 response = new b_2(request, this.keyLength);
      this.response = response.f();

      a_2 encryptRequest = new a_2(response, this.keyLength, this.pan, this.pinKey);

      this.encryptedHex = toHex(encryptRequest.c()); } 
    catch (PINBlockException e) { return parseErrorCode(e.getMessage());
    } catch (PINMessageException e) {
      return parseErrorCode(e.getMessage());
    } catch (EncryptedMessageException e) {
      return parseErrorCode(e.getMessage());
    } catch (OAEPEncodedMsgException e) {
      return parseErrorCode(e.getMessage());
    }
    return 0;
  }

  /**
   * Stays null until an encrypt call gets past the b_2 step.
   */
  public String getResponse() {
    return this.response;
  }

  /**
   * Stays null until an encrypt call returns 0, and then holds the most recent successful result.
   */
  public String getEncryptedHex() {
    return this.encryptedHex;
  }
}
