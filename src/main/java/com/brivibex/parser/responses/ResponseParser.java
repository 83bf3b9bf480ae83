/*
 * Base for the server response parsers. getParser reads a three-digit code from the start of the
 * raw string, cuts out the payload and a trailing external-modifier section, and
 * createResponseParser picks a subclass by that code, falling back to ErrorResponse. Each subclass
 * constructor sets responseCode, parses its payload into the map through putValue, and stores the
 * modifier pairs under EXT_MOD_KEY. Callers read results back through getValue, which accepts
 * slash-separated paths into nested tables.
 */
package com.brivibex.parser.responses;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

import java.io.Serializable;

public abstract class ResponseParser implements Serializable {
  /**
   * Page limit
   */
  public static int PAGE_LIMIT = 10;

  public final static String EXT_MOD_KEY = "External Modifier";

  /**
   * Response Map.
   */
  private MSFHashtable map;

  /**
   * Value Type
   */
  protected int responseCode;

  /**
   * Static and overwritten by each getParser call, so getStringResponse on any instance returns
   * the most recent raw string passed to getParser.
   */
  private static String stringResponse;

  public MSFHashtable getMap() {
    return map;
  }

  public ResponseParser() {
    map = new MSFHashtable();
  }

  /**
   * Splits on ',' and then each pair on '=', upper-casing the key: "a=1,b=2" becomes {A:1, B:2}.
   * Every pair must contain '=' so that index 1 exists.
   */
  private MSFHashtable parseModifierMap(String modifier) {
    String[] splittedModifiers = StringUtils.split(modifier, ',');
    MSFHashtable table = new MSFHashtable(splittedModifiers.length);
    for (int j = splittedModifiers.length - 1; j >= 0; j--) {
      String[] splittedModifier = StringUtils.split(splittedModifiers[j], '=');
      table.put(splittedModifier[0].toUpperCase(), splittedModifier[1]);
    }
    return table;
  }

  /**
   * For code 890 the payload sits between the first '{' and the first '}'. The modifier runs from
   * after the last "##" (searched in the string minus its last three characters) to three
   * characters before the end: "890{d}##A=1###" gives payload "d" and modifier "A=1".
   */
  private static ResponseParser createParser(String value, int valueType) throws Exception {
    String response;
    int startIndex, endIndex;
    if (valueType == 890) {
      response = value.substring(value.indexOf("{") + 1, value.indexOf("}"));
      startIndex = value.substring(0, value.length() - 3).lastIndexOf("##") + 2;
      endIndex = value.length() - 3;
    } else {
      // For other codes the payload sits between the first '<' and the first '>', and the modifier
      // runs from after the first "##" to two characters before the end: "312<a|b>##A=1##" gives
      // payload "a|b" and modifier "A=1".
      startIndex = value.indexOf("##");
      if (startIndex < 0) {
        // A string with no "##" produces no parser.
        return null;
      } else {
        response = value.substring(value.indexOf('<') + 1, value.indexOf('>'));
        if (response.length() == 0) {
          throw new Exception("No data available.");
        }
        startIndex += 2;
        endIndex = value.length() - 2;
      }
    }
    return createResponseParser(valueType, response, value.substring(startIndex, endIndex));
  }

  /**
   * Unknown codes still return a parser: an ErrorResponse that carries the code and keeps the
   * payload as its message.
   */
  static ResponseParser createResponseParser(int valueType, String response, String extModifier) {
    switch (valueType) {
      case 304:
        return new Response_304(response, extModifier);
      case 312:
        return new Response_312(response, extModifier);
      case 314:
        return new Response_314(response, extModifier);
      case 338:
        return new Response_338(response, extModifier);
      case 342:
        return new Response_342(response, extModifier);
      case 374:
        return new Response_374(response, extModifier);
      case 392:
        return new Response_392(response, extModifier);
      case 396:
        return new Response_396(response, extModifier);
      case 400:
        return new Response_400(response, extModifier);
      case 406:
        return new Response_406(response, extModifier);
      case 410:
        return new Response_410(response, extModifier);
      case 414:
        return new Response_414(response, extModifier);
      case 418:
        return new Response_418(response, extModifier);
      case 436:
        return new Response_436(response, extModifier);
      case 442:
        return new Response_442(response, extModifier);
      case 446:
        return new Response_446(response, extModifier);
      case 450:
        return new Response_450(response, extModifier);
      case 456:
        return new Response_456(response, extModifier);
      case 464:
        return new Response_464(response, extModifier);
      case 468:
        return new Response_468(response, extModifier);
      case 472:
        return new Response_472(response, extModifier);
      case 476:
        return new Response_476(response, extModifier);
      case 480:
        return new Response_480(response, extModifier);
      case 484:
        return new Response_484(response, extModifier);
      case 490:
        return new Response_490(response, extModifier);
      case 494:
        return new Response_494(response, extModifier);
      case 530:
        return new Response_530(response, extModifier);
      case 534:
        return new Response_534(response, extModifier);
      case 538:
        return new Response_538(response, extModifier);
      case 542:
        return new Response_542(response, extModifier);
      case 546:
        return new Response_546(response, extModifier);
      case 550:
        return new Response_550(response, extModifier);
      case 554:
        return new Response_554(response, extModifier);
      case 558:
        return new Response_558(response, extModifier);
      case 562:
        return new Response_562(response, extModifier);
      case 566:
        return new Response_566(response, extModifier);
      case 570:
        return new Response_570(response, extModifier);
      case 574:
        return new Response_574(response, extModifier);
      case 580:
        return new Response_580(response, extModifier);
      case 584:
        return new Response_584(response, extModifier);
      case 588:
        return new Response_588(response, extModifier);
      case 592:
        return new Response_592(response, extModifier);
      case 596:
        return new Response_596(response, extModifier);
      case 802:
        return new Response_802(response, extModifier);
      case 814:
        return new Response_814(response, extModifier);
      case 818:
        return new Response_818(response, extModifier);
      case 822:
        return new Response_822(response, extModifier);
      case 830:
        return new Response_830(response, extModifier);
      case 852:
        return new Response_852(response, extModifier);
      case 856:
        return new Response_856(response, extModifier);
      case 890:
        return new Response_890(response, extModifier);
      case 950:
        return new Response_950(response, extModifier);
      case 980:
        return new Response_980(response, extModifier);
      default:
        return new ErrorResponse(valueType, response, extModifier);
    }
  }

  /**
   * The first three characters must parse as an int, otherwise parseInt throws
   * NumberFormatException. The raw string is recorded before parsing begins.
   */
  public static ResponseParser getParser(String value) throws Exception {
    stringResponse = value;
    return createParser(value, Integer.parseInt(value.substring(0, 3)));
  }

  @SuppressWarnings("unchecked")
  public Object getValue(String typeKey) {
    // Without '/' the key is looked up directly. With '/', each segment before the last is looked
    // up in the top-level map, and the last segment is read from the table found for the segment
    // just before it. "VALUES/1" returns record 1 of a CSV response, while "A/B/C" reads
    // map.get("B").get("C"). The value under that key must be an MSFHashtable, or the cast throws.
    int nextIndex = typeKey.indexOf('/');
    if (nextIndex < 0) {
      return map.get(typeKey);
    } else {
      String firstKey;
      MSFHashtable tempHash;
      do {
        firstKey = typeKey.substring(0, nextIndex);
        tempHash = (MSFHashtable) map.get(firstKey);
        nextIndex += 1;
        typeKey = typeKey.substring(nextIndex);
        nextIndex = typeKey.indexOf('/');
      } while (nextIndex > 0);
      return tempHash.get(typeKey);
    }
  }

  public int getResponseCode() {
    return responseCode;
  }

  public String getStringResponse() {
    return stringResponse;
  }

  protected void parseExternalModifier(String externalModifier) {
    putValue(EXT_MOD_KEY, parseModifierMap(externalModifier));
  }

  public void putValue(String key, Object value) {
    map.put(key, value);
  }

}
