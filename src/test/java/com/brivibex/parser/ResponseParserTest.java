/*
 * Checks ResponseParser.getParser against raw reply strings made of a leading code, a body in
 * angle brackets and modifiers between ## marks, and reads each part back through getValue. It
 * covers a 802 reply, a balance reply that groups its values by currency, and the cases that give
 * an ErrorResponse, null or an exception.
 */
package com.brivibex.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.brivibex.parser.responses.ErrorResponse;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.MSFHashtable;

import org.junit.Test;

public class ResponseParserTest {

    @Test
    public void parsesTheBodyAndTheModifiersOfA802() throws Exception {
        // Body pairs are split on |, and a comma value such as 434,540 comes back as a String
        // array.
        ResponseParser p = ResponseParser.getParser(
                "802<UPDATE_FLAG=1|APP_ID=A7|SEC_CODES=434,540>##REQUEST_FOR=CONNECT,ROUTER=x##");
        assertEquals(802, p.getResponseCode());
        assertEquals("1", p.getValue("UPDATE_FLAG"));
        assertEquals("A7", p.getValue("APP_ID"));
        assertArrayEquals(new String[] {"434", "540"}, (String[]) p.getValue("SEC_CODES"));
        // A modifier is read by EXT_MOD_KEY, a slash and the modifier's key, not by its bare key.
        assertEquals("CONNECT", p.getValue(ResponseParser.EXT_MOD_KEY + "/REQUEST_FOR"));
        assertEquals("A7", ((MSFHashtable) p.getValue("response_summary")).get("APP_ID"));
    }

    @Test
    public void aBalanceReplyKeepsTheAccountIdAndEachCurrencysValues() throws Exception {
        // The ACCT value up to & becomes Account ID, and each &CUR; section becomes a
        // BalanceHeaders entry plus an MSFHashtable of its pairs under that currency.
        ResponseParser p = ResponseParser.getParser("456<ACCT=0012345&SGD;Cash Balance=100.00|Amount Due=0.00>##PRECISION=2##");
        assertEquals("0012345", p.getValue("Account ID"));
        assertArrayEquals(new String[] {"SGD"}, (String[]) p.getValue("BalanceHeaders"));
        assertEquals("100.00", ((MSFHashtable) p.getValue("SGD")).get("Cash Balance"));
    }

    @Test
    public void unknownCodesBecomeErrorsAndMalformedRepliesFail() throws Exception {
        assertEquals(ErrorResponse.class, ResponseParser.getParser("612<Session expired>##REQUEST_FOR=X##").getClass());
        // A reply with no ## modifier part gives null instead of throwing.
        assertNull(ResponseParser.getParser("802<UPDATE_FLAG=0>"));
        try {
            // An empty body between the brackets throws; the message is checked below.
            ResponseParser.getParser("802<>##A=1##");
            fail("an empty body is refused");
        } catch (Exception expected) {
            assertEquals("No data available.", expected.getMessage());
        }
    }
}
