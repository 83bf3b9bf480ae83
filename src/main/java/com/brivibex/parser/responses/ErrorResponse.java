/*
 * Fallback parser for codes with no dedicated class: it keeps the given code, stores the whole
 * payload text under MESSAGE_KEY, and then parses the external modifier like every other parser.
 */
package com.brivibex.parser.responses;

public class ErrorResponse extends ResponseParser {

  public static final String MESSAGE_KEY = "message";

  public ErrorResponse(int responseCode, String stringResponse, String externalModifier) {
    this.responseCode = responseCode;
    parseResponse(stringResponse);
    parseExternalModifier(externalModifier);
  }

  public void parseResponse(String stringResponse) {
    putValue(MESSAGE_KEY, stringResponse);
  }

}
