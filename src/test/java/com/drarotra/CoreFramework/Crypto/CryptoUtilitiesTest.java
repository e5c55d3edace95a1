/*
 * Checks that md5_string returns the lowercase hex MD5 digest for two known inputs, the empty
 * string and a common pangram, and returns an empty string rather than failing for null.
 */
package com.drarotra.CoreFramework.Crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilitiesTest {

    @Test
    public void md5_string_gives_lowercase_hex() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CryptoUtilities.md5_string(""));
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", CryptoUtilities.md5_string("The quick brown fox jumps over the lazy dog"));
        assertEquals("", CryptoUtilities.md5_string(null));
    }
}
