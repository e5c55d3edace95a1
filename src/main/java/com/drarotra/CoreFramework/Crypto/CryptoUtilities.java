/*
 * Declares three native methods and hashes a string with MD5 into lowercase hex text.
 */
package com.drarotra.CoreFramework.Crypto;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

import java.security.MessageDigest;

public class CryptoUtilities
{
    public static native String arc4_decrypt(String game_id, String encrypted_string);
    public static native String arc4_encrypt(String game_id, String string_to_encrypt);
    public static native String gc_crypt(String action, String[] strings_to_encode);

    /**
     * The 16-byte digest becomes 32 hex characters. Input is encoded with the platform default
     * charset. A null input throws and is caught, and any failure returns "".
     */
    public static String md5_string(String string_to_hash)
    {
        try
        {
            final MessageDigest java_digester = MessageDigest.getInstance("MD5");
            java_digester.update(string_to_hash.getBytes());
            final byte[] value = java_digester.digest();
            char[] hex_chars = new char[value.length * 2];
            int i = 0;
            for (byte b : value)
            {
                // & 0xFF makes the signed byte unsigned first: byte 0xAB (-85) gives indexes 10
                // and 11, which is "ab".
                hex_chars[i++] = hex_array[(b & 0xFF) >> 4];
                hex_chars[i++] = hex_array[b & 0xF];
            }
            return new String(hex_chars);
        }
        catch (Exception exception)
        {
            Logger.log_error("CryptoUtilities: md5_string: Exception thrown:" + exception);
            return "";
        }
    }

    final protected static char[] hex_array = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
}
