/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding, using one fixed key and IV held in
 * static arrays, and carries the ciphertext as Base64 text without line breaks. encrypt and
 * decrypt are inverses built on transform, which creates a fresh Cipher on every call. The
 * collection overloads apply them per element.
 */
package com.nornera.android.core.util;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptographyUtils
{

    private CryptographyUtils()
    {
    }

    /**
     * Shared by every call in both directions; changing either array makes previously stored
     * ciphertext fail to decrypt.
     */
    private static final byte initVector[] = "AAAAAAAAAAAAAAAA".getBytes();

    private static final byte secretKey[] = "REPLACE_WITH_KEY".getBytes();

    /**
     * Encrypt a string.
     *
     * @param strToEncrypt the string to be encrypted.
     * @return returns the encrypted string in Base64 version.
     * @throws GeneralSecurityException
     */
    public static String encrypt(String strToEncrypt) throws GeneralSecurityException
    {
        // Uses the platform default charset for the plaintext bytes.
        return encryptBytes(strToEncrypt.getBytes());
    }

    /**
     * Encrypts a string from its byte array.
     *
     * @param byteArray the binary data.
     * @return a string that represents the byte array encrypted.
     * @throws GeneralSecurityException
     */
    static String encryptBytes(byte[] byteArray) throws GeneralSecurityException
    {
        byte[] encryptedByteArray = transform(Cipher.ENCRYPT_MODE, byteArray);
        byte[] encryptedBase64Array = Base64.encode(encryptedByteArray, Base64.NO_WRAP);
        // PKCS5 padding rounds up to whole 16-byte blocks, so a 20-byte input gives 32 bytes of
        // ciphertext and 44 Base64 characters.
        return new String(encryptedBase64Array).trim();
    }

    /**
     * Makes the decoding of an AES encrypted string.
     *
     * @param strToDecrypt the encrypted string.
     * @return the decrypted string.
     * @throws GeneralSecurityException
     */
    public static String decrypt(String strToDecrypt) throws GeneralSecurityException
    {
        return decryptBytes(strToDecrypt.getBytes());
    }

    /**
     * Makes the decoding of an AES encrypted byte array.
     *
     * @param encryptedBase64Array a byte array who represents the encrypted string.
     * @return the decrypted string.
     * @throws GeneralSecurityException
     */
    static String decryptBytes(byte[] encryptedBase64Array) throws GeneralSecurityException
    {
        // get the byte-representation without line-breaking:
        byte[] encryptedByteArray = Base64.decode(encryptedBase64Array, Base64.NO_WRAP);
        // A wrong key or altered ciphertext usually surfaces here as BadPaddingException, a
        // GeneralSecurityException; malformed Base64 instead throws IllegalArgumentException from
        // the decode above.
        byte[] byteArray = transform(Cipher.DECRYPT_MODE, encryptedByteArray);
        // trim also drops whitespace that the original text began or ended with, so such text does
        // not round-trip exactly.
        return new String(byteArray).trim();
    }

    private static byte[] transform(int mode, byte[] inputArray) throws GeneralSecurityException
    {
        // A new Cipher per call keeps calls from different threads independent of each other.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(secretKey, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initVector);
        cipher.init(mode, key, ivParameterSpec);
        return cipher.doFinal(inputArray);
    }

    /**
     * Makes the encryption of all strings from a string collection.
     *
     * @param instancesOrigin an string collection with the instances to be encoded.
     * @param instancesDest   a string collection with the same size of the original where all
     *                        the values will be encoded.
     */
    public static <T extends Collection<String>> void encrypt(T instancesOrigin, T instancesDest)
            throws GeneralSecurityException
    {
        // The destination is cleared first; a failure midway throws and leaves it partly filled.
        instancesDest.clear();
        for (String instance : instancesOrigin)
        {
            instancesDest.add(encrypt(instance));
        }
    }

    /**
     * Makes the decoding of all AES encrypted strings from a string array.
     *
     * @param instancesOrigin an string collection with the instances to be decoded.
     * @param instancesDest   a string collection with the same size of the original where all
     *                        the values will be decoded.
     */
    public static <T extends Collection<String>> void decrypt(T instancesOrigin, T instancesDest)
            throws GeneralSecurityException
    {
        instancesDest.clear();
        for (String instance : instancesOrigin)
        {
            instancesDest.add(decrypt(instance));
        }
    }

}
