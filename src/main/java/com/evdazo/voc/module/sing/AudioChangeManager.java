/*
 * Helpers for mixing 16-bit little-endian PCM samples and for splitting a byte stream into frames.
 * MixWav decodes each sample with typeToLong, sums and clamps the pair, and writes the result back
 * with longToByte. convertAACtoWav reads a file through getNextFrame, which uses bytesToHexString
 * to spot a run of hex fff.
 */
package com.evdazo.voc.module.sing;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AudioChangeManager {
	public static void MixAAC(String fileNameIN1,String fileNameIN2,String fileNameOut){
	}
	public static void MixWav(byte[] recData, byte[] modData,byte[] resultData){
		try {
			byte[] mixData =resultData;
			byte[] recSample = new byte[2];
			byte[] modSample = new byte[2];
			// The loop covers bytes 0 to 4095, so all three arrays need at least 4096 bytes; a
			// shorter array throws, and the exception is caught and printed with the output only
			// partly filled.
			for (int j = 0; j < 4095; j = j + 2) {
				recSample[0] = recData[j];
				modSample[0] = modData[j];
				recSample[1] = recData[j + 1];
				modSample[1] = modData[j + 1];
				long recValue = typeToLong(recSample);
				long modValue = typeToLong(modSample);
				// A sum beyond 16 bits is held at the nearest 16-bit limit.
				long sum = Math.max(-32768L, Math.min(32767L, recValue+modValue));
				// Example: 28672 + 8192 = 36864 is held at 32767 and written as {0xFF, 0x7F}.
				byte[] dataTemp = longToByte(sum);
				mixData[j] = dataTemp[0];
				mixData[j + 1] = dataTemp[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Copies the stream into buf two bytes at a time until it meets hex fff, either across a pair
	 * ending in ff followed by one starting with f, or at the start of a single pair; the pair
	 * that completes the match is read but not copied. Example: pairs 1234, 56ff, f1ab stop at
	 * length 4 and return 2. End of stream without a match, or any exception, returns 0.
	 */
	public static int getNextFrame(BufferedInputStream fIN, byte[] buf)

	{

		byte[] pair = new byte[2];

		int frameLength = 0;

		int length = 0;

		String previousHex = "";

		try {

			while (fIN.read(pair) != -1) {

				String pairHex = bytesToHexString(pair);

				if (previousHex.toLowerCase().endsWith("ff")
						&& pairHex.toLowerCase().startsWith("f")) {

					frameLength = length - 2;

					break;

				} else if (pairHex.toLowerCase().startsWith("fff")) {

					frameLength = length - 1;

					break;

				} else {

					previousHex = pairHex;

					buf[length++] = pair[0];

					buf[length++] = pair[1];

					continue;

				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return frameLength;

	}
	
	/**
	 * Little-endian, low byte unsigned and high byte signed. For example, {0x10, 0x01} gives 16 + 256 = 272.
	 */
	public static long typeToLong(byte[] arr){
		return ((arr[0] & 0xFF) + 256*arr[1]);
	}
	/**
	 * Writes the low byte first, the inverse of typeToLong: -2 becomes {0xFE, 0xFF}, which
	 * typeToLong reads as 254 - 256 = -2.
	 */
	public static byte[] longToByte(long n) { 
         byte[] b = new byte[2]; 
         b[0] = (byte) ((n >> 0)  & 0xFF); 
         b[1] = (byte) ((n >> 8)  & 0xFF); 
         return b; 
     } 
	public static String byteToString(byte[] b){
		String rtn="";
		try {
			rtn=new String(b,"utf-8"); 
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return rtn;
	}
	/**
	 * Big-endian, unlike typeToLong: {0x00, 0x41} gives 'A'.
	 */
	public static char byteToChar(byte[] b) { 
	     return (char) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF)); 
	}
	/**
	 * Gives two lowercase hex digits per byte, so {0x0A, 0xFF} gives "0aff"; null or empty input
	 * gives null.
	 */
	public static String bytesToHexString(byte[] src) {

		StringBuilder stringBuilder = new StringBuilder("");

		if (src == null || src.length <= 0) {

			return null;

		}

		for (int i = 0; i < src.length; i++) {

			int v = src[i] & 0xFF;

			String hv = Integer.toHexString(v);

			if (hv.length() < 2) {

				stringBuilder.append(0);

			}

			stringBuilder.append(hv);

		}

		return stringBuilder.toString();

	}
	public static void convertAACtoWav(String fileNameIN1,String fileNameOut){
		try {
		      BufferedInputStream fIN = new BufferedInputStream(
		    		  new FileInputStream(fileNameIN1));    //源文件  
		      BufferedOutputStream out = new BufferedOutputStream(
		    		  new FileOutputStream(fileNameOut));

		      byte[] buffer = new byte[4096];

		      byte[] aacbuffer = new byte[3];

		      // The first three bytes are read and discarded before frame scanning starts.
		      fIN.read(aacbuffer);

		      while (getNextFrame(fIN, buffer) >= 1) {

		       }

		       fIN.close();

		       out.close();

		    } catch (Exception e) {

		       e.printStackTrace();

		    }

	}
}
