package com.welvanex.Commons;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Hex;

public class TripleDESHelper  {

    private final String algorithm = "DESede";
    private final String transformation = "DESede/CBC/PKCS5Padding";
    private final byte[] initVect = {0x12, 0x34, 0x56, 0x78, (byte)0x9A, (byte)0xBC, (byte)0xED, (byte)0xEF};

    public String doCipher(String hex, boolean encrypt, String subName) throws Exception
    {
        byte[] src = Hex.decodeHex(hex.toCharArray());

        //create a key specification for a byte array
        DESedeKeySpec dks = new DESedeKeySpec(Hex.decodeHex(subName.toCharArray()));

        //create a cipher init vector as specification for ciphers in CBC parameters
        IvParameterSpec cipherIV = new IvParameterSpec(initVect);

        //create a secret key from a keyspecification (byte[])
        SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
        SecretKey key = skf.generateSecret(dks);

        //create the cipher object and initialize it.
        Cipher cipher = Cipher.getInstance(transformation);
        if (encrypt) {
            cipher.init(Cipher.ENCRYPT_MODE, key, cipherIV);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, key, cipherIV);
        }

        //cipher finalyze and return
        return String.valueOf(Hex.encodeHex(cipher.doFinal(src)));

    }

    public String doDataCipher(String data, boolean encrypt, String subName) throws Exception
    {
        Log.i("3DES", "input length:" + data.length());
        if (subName.length() < 24)
            subName = String.format("%24s", subName);
        byte[] bytes = subName.getBytes();
        Log.i("3DES", "key:"+bytes);

        //create a key specification for a byte array
        DESedeKeySpec dks = new DESedeKeySpec(bytes);

        //create a cipher init vector as specification for ciphers in CBC parameters
        IvParameterSpec cipherIV = new IvParameterSpec(initVect);

        //create a secret key from a keyspecification (byte[])
        SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
        SecretKey key = skf.generateSecret(dks);

        //create the cipher object and initialize it.
        Cipher cipher = Cipher.getInstance(transformation);
        if (encrypt) {
            cipher.init(Cipher.ENCRYPT_MODE, key, cipherIV);
            byte[] enc = Hex.decodeHex(data.toCharArray());
            byte[] dec =cipher.doFinal(enc);
            return String.valueOf(Hex.encodeHex(dec));
        } else {
            cipher.init(Cipher.DECRYPT_MODE, key, cipherIV);
            byte[] enc = Hex.decodeHex(data.toCharArray());
            byte[] dec =cipher.doFinal(enc);
            return new String(dec);
        }

    }

}
