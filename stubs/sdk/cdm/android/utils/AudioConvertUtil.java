/*
 * Stand-in for cdm.android.utils.AudioConvertUtil, the Java face of the native libraries audio_codec,
 * audio_utility and AudioCovert (empty stand-ins in stubs/native). The work is done here in Java with
 * de.sciss:jump3r: 16-bit little-endian PCM to MP3, and the mix of two MP3 files.
 * - getCreateEncoder was an AAC encoder; no AAC encoder is at hand, so it makes an MP3 encoder as well
 *   (its only caller, RecordActivity.writeRAWDateTOFile, is never run).
 * - The callers never flush an encoder, so the last part of a frame still in the encoder is dropped.
 * - MixMP3FileWithMixPar(voice, accompaniment, out, voiceGain, accGain, delayMs, 6 more): the gains are in
 *   percent (RecordAdjustActivity passes slider x 1.5, so 75 in the middle), the delay in ms, positive
 *   starting the accompaniment later, as RecordAdjustActivity plays it back. The result is as long as the
 *   longer of the two, delay included, at the accompaniment's rate and channels.
 *   What the last six arguments mean can't be known from the callers (they pass 50,50,30,40,10,0), so they
 *   are left without effect. Returns 0, or -1 on failure; mProgress goes from 0 to 100.
 */
package cdm.android.utils;

import de.sciss.jump3r.lowlevel.LameEncoder;
import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

public class AudioConvertUtil {
	public byte[] mOutData;
	public int mOutLen;
	public int mProgress;
	private ArrayList<LameEncoder> encoders = new ArrayList<LameEncoder>();

	public int getCreateMp3Encoder(int channels, int sampleRate) {
		LameEncoder encoder = newEncoder(channels, sampleRate);
		encoders.add(encoder);
		mOutData = new byte[encoder.getMP3BufferSize()];
		return encoders.size();
	}

	public int getCreateEncoder(int channels, int sampleRate) {
		return getCreateMp3Encoder(channels, sampleRate);
	}

	public void ConvertWavToAACByte(int handle, byte[] pcm, int len) {
		mOutLen = encoders.get(handle - 1).encodeBuffer(pcm, 0, len, mOutData);
	}

	public void destroyEncoder(int handle) {
		encoders.get(handle - 1).close();
	}

	public int MixMP3FileWithMixPar(String voiceFile, String accFile, String outFile, int voiceGain, int accGain,
			int delay, int p7, int p8, int p9, int p10, int p11, int p12) {
		mProgress = 0;
		try {
			int[] vf = new int[2], af = new int[2];
			short[][] voice = decode(voiceFile, vf);
			mProgress = 20;
			short[][] acc = decode(accFile, af);
			mProgress = 40;
			int rate = af[0], channels = af[1];
			int voiceStart = delay < 0 ? -delay * rate / 1000 : 0;
			int accStart = delay > 0 ? delay * rate / 1000 : 0;
			int total = Math.max(voiceStart + (int) ((long) voice[0].length * rate / vf[0]), accStart + acc[0].length);
			LameEncoder encoder = newEncoder(channels, rate);
			byte[] pcm = new byte[1152 * 2 * channels];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			FileOutputStream out = new FileOutputStream(outFile);
			for (int i = 0; i < total;) {
				int n = Math.min(1152, total - i);
				for (int k = 0; k < n; k++, i++) {
					int v = i < voiceStart ? -1 : (int) ((long) (i - voiceStart) * vf[0] / rate);
					int a = i - accStart;
					for (int c = 0; c < channels; c++) {
						int s = 0;
						if (v >= 0 && v < voice[0].length) {
							s += voice[Math.min(c, vf[1] - 1)][v] * voiceGain / 100;
						}
						if (a >= 0 && a < acc[0].length) {
							s += acc[c][a] * accGain / 100;
						}
						s = Math.max(-32768, Math.min(32767, s));
						pcm[(k * channels + c) * 2] = (byte) s;
						pcm[(k * channels + c) * 2 + 1] = (byte) (s >> 8);
					}
				}
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n * 2 * channels, mp3));
				mProgress = 40 + (int) (60L * i / total);
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			encoder.close();
			out.close();
			mProgress = 100;
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static LameEncoder newEncoder(int channels, int sampleRate) {
		return new LameEncoder(new AudioFormat(sampleRate, 16, channels, true, false), 128,
				LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false);
	}

	/** Decodes a whole MP3 file into one array per channel; format gets the sample rate and channel count. */
	private static short[][] decode(String path, int[] format) throws IOException {
		byte[] data = Files.readAllBytes(new File(path).toPath());
		MPGLib mpg = new MPGLib();
		Interface intf = new Interface();
		Common common = new Common();
		mpg.setModules(intf, common);
		intf.setModules(new VBRTag(), common);
		MPGLib.mpstr_tag h = mpg.hip_decode_init();
		MP3Data info = new MP3Data();
		short[] l = new short[1152], r = new short[1152];
		short[][] pcm = new short[2][data.length];
		int n = 0;
		// fed in parts: after each part, the frames that are complete are taken until it asks for more
		for (int off = 0; off < data.length; off += 4096) {
			byte[] part = Arrays.copyOfRange(data, off, Math.min(data.length, off + 4096));
			for (int k = mpg.hip_decode1_headers(h, part, part.length, l, r, info); k > 0;
					k = mpg.hip_decode1_headers(h, part, 0, l, r, info)) {
				if (n + k > pcm[0].length) {
					pcm[0] = Arrays.copyOf(pcm[0], 2 * (n + k));
					pcm[1] = Arrays.copyOf(pcm[1], 2 * (n + k));
				}
				System.arraycopy(l, 0, pcm[0], n, k);
				System.arraycopy(r, 0, pcm[1], n, k);
				n += k;
			}
		}
		mpg.hip_decode_exit(h);
		format[0] = info.samplerate;
		format[1] = info.stereo;
		return new short[][] { Arrays.copyOf(pcm[0], n), Arrays.copyOf(pcm[1], n) };
	}
}
