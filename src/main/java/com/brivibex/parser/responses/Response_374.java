/*
 * CSV-format response for code 374. Both constructors parse the payload using CSVParser's rules,
 * and the two-argument one also parses the external modifier.
 */
package com.brivibex.parser.responses;

public class Response_374 extends CSVParser {

   public Response_374(String response, String extModifier) {
      this(response);
      parseExternalModifier(extModifier);
   }

   public Response_374(String response) {
      responseCode = 374;
      parseResponse(response);
   }
}
