/*
 * Mixes two 16-bit PCM WAV files sample by sample into a new WAV file, and main only runs that mix
 * on three fixed paths. WavMix writes its own 44-byte header sized from the longer input, skips
 * the first 44 bytes of each input, then adds each pair of two-byte samples through typeToLong and
 * longToByte, clamping the sum to the signed 16-bit range. When one input runs out, the rest of
 * the other is copied unchanged, so the output is as long as the longer input.
 */
package com.evdazo.voc.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Wave混音
 * 
 */

public class WavMixer {

	public static void main(String[] args) {
		System.out.println("Begin");

		String tempFile1 = "D:\\USER\\桌面\\waveg\\mix21.wav";
		String tempFile2 = "D:\\USER\\桌面\\waveg\\mix22.wav";

		String outfile = "D:\\USER\\桌面\\waveg\\mixOut.wav";

		WavMix(tempFile1, tempFile2, outfile);
		System.out.println("End");
	}

	private static void WavMix(String fileNameIN1, String fileNameIN2,
			String fileNameOut) {

		try {
			BufferedInputStream in1 = new BufferedInputStream(
					new FileInputStream(fileNameIN1));

			BufferedInputStream in2 = new BufferedInputStream(
					new FileInputStream(fileNameIN2));

			BufferedOutputStream fout = new BufferedOutputStream(
					new FileOutputStream(fileNameOut));

			long TotalAudioLen1 = 0;
			long TotalAudioLen2 = 0;
			long TotalDataLen = 0;
			long TotalAudioLen = 0;

			long lenTmp1 = (new File(fileNameIN1).length());
			long lenTmp2 = (new File(fileNameIN2).length());

			// Equal lengths take the second branch. Each input is taken to have exactly a 44-byte
			// header, so its data length is the file length minus 44.
			if(lenTmp1>lenTmp2){
				TotalAudioLen1 = lenTmp1 - 44;
				TotalAudioLen = TotalAudioLen1;
			}else{
				TotalAudioLen2 = lenTmp2 - 44;
				TotalAudioLen = TotalAudioLen2;
			}
			// The RIFF size counts every byte after its own 8-byte prefix: the 36 remaining header
			// bytes plus the data.
			TotalDataLen = TotalAudioLen+36;

			// All multi-byte fields are little-endian, and the format fields are fixed rather than
			// copied from the inputs, so the inputs are mixed as if they used this format.
			byte firstHeader[] = new byte[] { (byte) 'R', (byte) 'I',
					(byte) 'F', (byte) 'F', // 00 - RIFF
					(byte) (TotalDataLen & 0xff), 
					(byte) ((TotalDataLen >> 8) & 0xff),
					(byte) ((TotalDataLen >> 16) & 0xff),
					(byte) ((TotalDataLen >> 24) & 0xff),
					// 数据大小
					(byte) 'W', (byte) 'A', (byte) 'V', (byte) 'E', // WAVE
					(byte) 'f', (byte) 'm', (byte) 't', (byte) ' ', // 'fmt '
					16, 0, 0, 0, // 格式块长度
					1, 0, // 编码方式
					2, 0, // 声道数目
					(byte) 0x44, (byte) 0xAC, (byte) 0, (byte) 0, // 采样率
					(byte) 0x10, (byte) 0xb1, (byte) 2, (byte) 0, // 每秒所需字节数
					4, 0, // 数据块对齐单位(每个采样需要的字节数)
					16, 0, // 每个采样点的位数
					'd', 'a', 't', 'a', // 数据标记符＂data＂

					(byte) (TotalAudioLen & 0xff),
					(byte) ((TotalAudioLen >> 8) & 0xff),
					(byte) ((TotalAudioLen >> 16) & 0xff),
					(byte) ((TotalAudioLen >> 24) & 0xff) // 语音数据的长度
			};

			// 写文件头
			fout.write(firstHeader, 0, firstHeader.length);

			byte sample1[] = new byte[2];// byte的数据根据实际情况申请数据
			
			byte sample2[] = new byte[2];// byte的数据根据实际情况申请数据
						
			//bt1先跳过头文件
			byte header1[] = new byte[44];// byte的数据根据实际情况申请数据
			in1.read(header1, 0, 44);
			
			//bt2先跳过头文件
			byte header2[] = new byte[44];// byte的数据根据实际情况申请数据
			in2.read(header2, 0, 44);

			int k = 0;

			// in2 drives this loop, and after in1 is exhausted the samples from in2 are passed
			// through unmixed; the later loop copies whatever remains of in1 when it is longer.
			while ((in2.read(sample2)) != -1) {

				if ((in1.read(sample1)) != -1) {
					k++;

					long i = typeToLong(sample1) ;

					long j = typeToLong(sample2) ;
					// 混音
					long sum = i + j;
					// Clamping keeps overflow from wrapping around; samples of 30000 and 10000 sum
					// to 40000, which is written as 32767.
					sum = Math.max(-32768L, Math.min(32767L, sum));
					byte[] mixed = longToByte(sum);

					fout.write(mixed);
				} else {
					fout.write(sample2);
				}

			}

			while ((in1.read(sample1)) != -1) {
				fout.write(sample1);
			}

			in1.close();
			in2.close();

			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 将两字节的小端采样转成long，低字节按无符号处理
	public static long typeToLong(byte[] d){
		// Only the high byte keeps its sign, so {0x00, 0xFF} gives 0 + (-1) * 256 = -256.
		return (d[0] & 0xFF)+d[1]*256L;
	}
	
	public static byte[] longToByte(long n)
	{
		//将long类型的数据转成byte数组表示
		byte[] r=new byte[2];
        // The output is little-endian, low byte first, matching typeToLong; -256 becomes {0x00,
        // 0xFF}.
        r[0]=(byte)((n>>0)&0xFF);
        r[1]=(byte)((n>>8)&0xFF); //向右移动8位 
		return r;
	}

	
}
