/*
 * Static byte helpers: big-endian conversion between an int and four bytes, copying a slice of an
 * array, joining arrays, and an MD5 digest of a string's UTF-8 bytes.
 */
package com.evdazo.voc.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ByteUtil {

    /**
     * Reads the first four bytes big-endian, e.g. {0x00,0x00,0x01,0x02} gives 258; fewer than four
     * bytes throws ArrayIndexOutOfBoundsException.
     */
    public static int byteArrayToInt(byte[] bRefArr)
    {
        int iOutcome = 0;
        byte bLoop;

        for (int i = 0; i < 4; i++)
        {
            bLoop = bRefArr[i];
            int shift = ( 4 - 1 - i) * 8;

            // Masking undoes sign extension: byte 0xFF is -1, and & 0xFF turns it into 255 before
            // shifting.
            int b = bLoop & 0xFF;
            b = b << shift;
            iOutcome = iOutcome | b;
        }
        return iOutcome;
    }

    /**
     * Copies length bytes from start into bResult, which needs at least length slots; if start +
     * length passes the source end, nothing is copied.
     */
    public static void getBytesPart(byte[] srcByte,int start,int length,byte[] bResult) {

        try {
            if(srcByte.length < start + length)
                return;
            if(bResult==null)
                bResult = new byte[length];

            for(int i=0;i<length;i++){
                bResult[i] = srcByte[start+i];
            }
        } catch (Exception e) {
            e.printStackTrace();
            bResult =  new byte[length];
        }

    }

    /**
     * Inverse of byteArrayToInt, most significant byte first: 258 becomes {0,0,1,2}.
     */
    public static byte[] intToByteArray(int i) {
        byte[] result = new byte[4];
        result[0] = (byte)((i >>24) & 0xFF);
        result[1] = (byte)((i >>16) & 0xFF);
        result[2] = (byte)((i >>8) & 0xFF);
        result[3] = (byte)(i & 0xFF);
        return result;
    }

    /**
     * Returns the 16-byte digest, or null if MD5 or UTF-8 is unavailable; a null input throws a
     * NullPointerException, which is not caught.
     */
    public static byte[] md5(String input){
        byte[] target = (byte[]) null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(input.getBytes("utf-8"));
            target = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return target ;
    }

    /** 创建一个二进制数组
     * @param params
     * @return
     */
    public static byte[] createNewByteArr(byte[] ...params){
        byte[] result = (byte[]) null;
        try {
            // First sums the lengths, then copies each array in argument order. Null or empty
            // params gives null. A null element throws in the length loop, which is caught, so
            // null is returned.
            if(params != null && params.length > 0){
                int len = 0;
                for(int i=0;i<params.length;i++){
                    byte[] temp = params[i];
                    len += temp.length;
                }
                result = new byte[len];
                int cIndex = 0;
                for(int i=0;i<params.length;i++){
                    byte[] temp = params[i];
                    for(int j=0;j<temp.length;j++){
                        result[cIndex++] = temp[j];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
