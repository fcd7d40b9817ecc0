/*
 * Implements RC4 over strings. encrypt turns UTF-8 text into RC4 output bytes and then into
 * lowercase hex, two digits per byte. decrypt reverses the hex step, runs the same RC4 routine and
 * decodes the bytes as UTF-8. Because RC4 only XORs the data with a keystream that depends on the
 * key alone, the same rc4 call both encrypts and decrypts. The key state is rebuilt on every call,
 * so each message starts from the beginning of the keystream.
 */
package com.example.xcaller.storage;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * RC4加密解密的工具类，注意：加密后在解密一次就可以得到加密前的原文
 */
public class StringCipher {

    /**
     * 加密，结果转为十六进制字符串。解密请使用对应的decrypt方法
     *
     * @param data ： 待加密的明文的字符串
     * @param key  ：  秘钥
     * @return 转为十六进制并用字符串的方式表示
     */
    public static String encrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }

        byte[] cipherByte = encryptToBytes(data, key);
        // Each byte becomes one char here, and toHex masks it back to 0–255, so byte -1 ends up as
        // "ff".
        return toHex(bytesToString(cipherByte));

    }

    public static byte[] encryptToBytes(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        byte[] cipherByte = null;
        // Any exception from encoding or from RC4 is printed, and the method returns null.
        try {
            cipherByte = rc4(data.getBytes("utf-8"), key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherByte;
    }


    /**
     * byte[]转成字符串
     */
    private static String bytesToString(byte[] bytedata) {
        StringBuffer strBuffer = new StringBuffer(bytedata.length);
        for (int i = 0; i < bytedata.length; i++) {
            strBuffer.append((char) bytedata[i]);
        }
        return strBuffer.toString();
    }

    /**
     * 方法用来生成rc4初始化状态，其中用到了与/255位运算符
     */
    private static byte[] buildKeyState(String aKey) {
        byte[] key = aKey.getBytes();
        byte state[] = new byte[256];

        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        int index1 = 0;
        int index2 = 0;
        if (key == null || key.length == 0) {
            return null;
        }
        for (int i = 0; i < 256; i++) {
            // During key scheduling, index1 cycles through the key bytes and index2 accumulates
            // modulo 256; & 0xff turns signed bytes into 0–255 before they are added.
            index2 = ((key[index1] & 0xff) + (state[i] & 0xff) + index2) & 255;
            byte tmp = state[i];
            state[i] = state[index2];
            state[index2] = tmp;
            index1 = (index1 + 1) % key.length;
        }
        return state;
    }

    /**
     * 方法用来将字符串的每个字符转成两位十六进制表示
     */
    private static String toHex(String input) {
        String output = "";
        for (int i = 0; i < input.length(); i++) {
            // For example, char 0x0A gives "a", which is padded to "0a"; chars wider than a byte
            // keep only their low 8 bits.
            int code = (int) input.charAt(i) & 255;
            String hex = Integer.toHexString(code);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            output += hex;
        }
        return output;
    }

    /**
     * 方法用来将十六进制的字符串转成字节数组  根据2个16进制的比特得到1个字节比特，所以转换后的字节是输入字符串长度的一半
     */
    private static byte[] hexToBytes(String input) {
        // Two hex digits make one byte, so an odd trailing digit is ignored; "3f41" gives two
        // bytes.
        byte[] bytes = new byte[input.length() / 2];
        byte[] b = null;
        try {
            b = input.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = hexPairToByte(b[2 * i], b[2 * i + 1]);
        }

        return bytes;
    }

    /**
     * 把两个十六进制字符拼成一个字节返回
     */
    private static byte hexPairToByte(byte h, byte l) {
        // Byte.decode on "0x" plus one digit yields 0–15 and accepts upper or lower case; for '3'
        // and 'f' the result is (3 << 4) ^ 15 = 63.
        char a = (char) (Byte.decode("0x" + new String(new byte[]{h})).byteValue());
        char b = (char) (Byte.decode("0x" + new String(new byte[]{l})).byteValue());
        return (byte) ((a << 4) ^ b);
    }

    /**
     * 构造0-255的数组。然后进行基于密码的置换。对上述建立的数组进行种子密钥加密。 输出解密或加密输出基于原明文的密文。
     */
    private static byte[] rc4(byte[] input, String key) {
        int x = 0;
        int y = 0;
        byte[] state;

        state = buildKeyState(key);
        int xorIndex;
        byte[] result = new byte[input.length];

        for (int i = 0; i < input.length; i++) {
            // In the output stage, x steps by one and y adds state[x], both wrapped to 0–255; the
            // pair is swapped, and the byte at their summed index is XORed into the input.
            x = (x + 1) & 0xff;
            y = ((state[x] & 0xff) + y) & 0xff;
            byte tmp = state[x];
            state[x] = state[y];
            state[y] = tmp;
            xorIndex = ((state[x] & 0xff) + ((state[y]) & 0xff)) & 0xff;
            result[i] = (byte) (input[i] ^ state[xorIndex]);
        }


        return result;
    }

    /**
     * 解密
     * rc4 加密过的16进制字符串转成原文
     */
    public static String decrypt(String data, String key) {
        if (data != null && key != null) {
            byte[] cipherBytes = hexToBytes(data);
            byte[] result = rc4(cipherBytes, key);
            return new String(result, Charset.forName("utf-8"));
        }
        return null;
    }
}
