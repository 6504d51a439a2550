/*
 * Checks MMSDK's SHA-1 helper against fixed digests and the splitting rules of its query parser.
 */
package com.jalroto;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MMSDKTest {

    @Test
    public void sha1IsFortyLowercaseHexDigits() throws Exception {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MMSDK.sha1("abc"));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", MMSDK.sha1(""));
    }

    @Test
    public void parseQuerySplitsPairsAndKeepsStrayAmpersandsInTheLastValue() {
        // Pairs split at '&', and after "c=" the rest, with its stray '&'s, is kept as the value.
        HashMap<String, String> q = MMSDK.parseQuery("a=1&b=&c=x&y&&");
        assertEquals(Map.of("a", "1", "b", "", "c", "x&y&&"), q);
        // Only the first '=' of a pair separates key from value, so a URL value keeps its own '?'
        // and '='.
        assertEquals(Map.of("url", "https://x.test/?id=7", "k", "v"), MMSDK.parseQuery("url=https://x.test/?id=7&k=v"));
    }
}
