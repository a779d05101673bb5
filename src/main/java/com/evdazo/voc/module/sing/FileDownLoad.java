/*
 * Downloads files over HTTP into a "_temp" file beside the target, resuming from that file's
 * current length with a Range header, and renames the temp file to the final name once the body
 * has been read. The five-argument overload first sends plain GETs to both URLs to sum their
 * lengths into fileLength. It then downloads the first file with the ".lrc" suffix, recording its
 * full size in totalFileSize, and calls the three-argument overload for the second file with
 * ".mp3". Progress goes to the caller's Handler as what=1 messages whose Bundle carries "p",
 * "total" and "download_size". Because the size fields are static and shared, the second
 * download's fractions continue from where the first left off.
 */
package com.evdazo.voc.module.sing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evdazo.voc.utils.FileUtils;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownLoad {

	/**
	 * Combined content length of both URLs, set by the five-argument overload and used as the
	 * progress denominator by both overloads; for example, lengths 1000 and 5000 give 6000.
	 */
	private static long fileLength = 0;
	/**
	 * Full size of the first file, added in by the three-argument overload so its progress starts
	 * after the first file: with 1000 here and 6000 total, 2000 bytes of the second give (2000 + 0
	 * + 1000) / 6000 = 0.5.
	 */
	private static long totalFileSize;
	/**
	 * Full size of the file handled by the three-argument overload, worked out the same way as
	 * totalFileSize: resumed offset plus remaining length, or the whole length.
	 */
	private static long totalAACFileSize;
	private static String lrcSuffix = ".lrc";
	private static String musicSuffix = ".mp3";

	/**
	 * Descriptions:从服务器下载文件到本地路径，支持断点续传
	 *
	 * @param from
	 *            下载的服务器路径
	 * @param to
	 *            保存到本地的路径（文件名）
	 * @param handler
	 *            接收下载进度
	 * @return 1本地已存在或已下载完成，否则-1
	 */
	public static int downloadFile(String from, String to, Handler handler) {

		// The suffix is added before the existence check, so the finished file is looked up as to
		// + ".mp3"; a file of one byte or less counts as absent and is downloaded again.
		to = to + musicSuffix;
		File aac = new File(to);
		if (aac != null && aac.exists()) {
			if (aac.length() > 1) {
				return 1;
			}
		}

		// Bytes are written under this temp name, and only a download that has finished reading is
		// renamed to the name checked above.
		to = to + "_temp";// 往文件名称里面添加一下.

		printLog(from + "-->" + to);
		String url = from;
		int code = -1;

		try {

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);

			Header header = null;

			// Starting offset: zero for a newly created temp file, otherwise the bytes already
			// saved by an earlier attempt.
			long current = 0;

			File toFile = new File(to);
			if (!toFile.exists()) {
				toFile.getParentFile().mkdirs();// 这一步防止文件在父目录不存在
				// 出错
				toFile.createNewFile();
			} else {
				current = toFile.length();
			}
			// A fresh temp file sends "bytes=0-", which asks for the whole body.
			header = new BasicHeader("Range", "bytes=" + current + "-");
			// Range: bytes=234434- （断点续传位置）
			get.addHeader(header);
			HttpResponse response = httpClient.execute(get);

			int statusCode = response.getStatusLine().getStatusCode();
			printLog("statusCode:" + statusCode);
			// Only 2xx statuses go on; any other status, and any exception thrown in this block,
			// return -1.
			if (statusCode >= 200 && statusCode < 300) {
				long total = response.getEntity().getContentLength();// 本次剩余下载大小
				// A length of zero or less, including the negative value HttpEntity reports for an
				// unknown length, is treated as finished and returns 1 without renaming the temp
				// file.
				if (total > 0) {
					boolean isBreak = false;
					// A 206 reply means the server honoured the Range, so the body continues the
					// bytes already in the temp file.
					if (HttpStatus.SC_PARTIAL_CONTENT == response
							.getStatusLine().getStatusCode()) {
						isBreak = true;
					} else {
						isBreak = false;
					}

					Header[] headers = response.getAllHeaders();
					if (headers != null) {
						for (int i = 0; i < headers.length; i++) {
							String name = headers[i].getName();
							printLog(name + ":" + headers[i].getValue());
							// A Content-Range header, in either spelling, is taken as resume
							// support even without a 206 status.
							if ("Content-Ranges".equalsIgnoreCase(name)
									|| "Content-Range".equalsIgnoreCase(name)) {
								isBreak = true;
							}
						}
					}

					if (isBreak) {
						printLog("支持断点续传");
						totalAACFileSize = current + total;// 文件总大小
					} else {
						printLog("不支持断点续传，清空本地文件");
						// Without resume the body is the whole file; if the temp file already
						// holds at least that many bytes it is taken as complete, otherwise it is
						// emptied and written again from offset zero.
						if (current >= total) {
							code = 1;
						} else {
							FileUtils.emptyFile(to);
							current = 0;
							totalAACFileSize = total;
						}
					}

					if (code == 1) {
						printLog("已下载完成");
						// Removing "_temp" gives the final name; any file there is deleted and the
						// temp file renamed onto it.
						File fileSrc = new File(to.replace("_temp", ""));
						fileSrc.delete();
						toFile.renameTo(fileSrc);
					} else {
						InputStream is = response.getEntity().getContent();
						RandomAccessFile fos = null;
						try {
							if (is == null) {
								printLog("inputstream is null");
								code = -1;
							} else {
								File myTempFile = new File(to);
								fos = new RandomAccessFile(myTempFile, "rw");
								// Writing starts at the resume offset so new bytes follow those on
								// disk; after an empty-and-restart, current is zero.
								fos.seek(current);

								byte[] buf = new byte[1024];
								long allread = 0;
								int numread = 0;

								try {
									while ((numread = is.read(buf)) != -1) {
										// 写入到文件中
										fos.write(buf, 0, numread);
										Message msg = Message.obtain();
										msg.what = 1;

										// 记录进度，包含之前已下载的文件大小
										Bundle b = new Bundle();
										allread += numread;
										// The running fraction is sent as text, such as "0.5",
										// while the completion message below sends "100" instead.
										double p = (double) (allread + current + totalFileSize)
												/ fileLength;
										b.putString("p", p + "");
										b.putLong("total", fileLength);
										b.putLong("download_size", allread
												+ current + totalFileSize);
										msg.setData(b);

										handler.sendMessage(msg);

									}

									// Reached only when the stream hits end of data; the
									// completion message sets "p" to "100" and carries both file
									// suffixes.
									code = 1;

									// 下载结束
									Message msg = Message.obtain();
									msg.what = 1;
									Bundle b = new Bundle();
									b.putString("p", "100");
									b.putString("musicsuffix", musicSuffix);
									b.putString("videosuffix", lrcSuffix);
									msg.setData(b);

									handler.sendMessage(msg);

								} catch (Exception e) {
									// A read or write failure reports "p" as -1 with the bytes
									// saved so far and returns -1 at once, leaving the temp file
									// in place so a later call resumes from its length.
									Message msg = new Message();
									msg.what = 1;

									// 记录进度
									Bundle b = new Bundle();
									b.putString("p", -1 + "");
									b.putLong("total", fileLength);
									b.putLong("download_size", allread
											+ current + totalFileSize);
									msg.setData(b);

									handler.sendMessage(msg);

									LogUtil.ex(e);
									return -1;
								}

								// Any existing target is deleted first so the rename is not
								// blocked by it. This runs only after the read loop has finished
								// normally.
								File fileSrc = new File(to.replace("_temp", ""));
								if (fileSrc != null && fileSrc.exists()) {
									fileSrc.delete();
								}

								toFile.renameTo(fileSrc);
							}
						} catch (Exception e) {
							// Exceptions here, such as failing to open the temp file, are only
							// printed, and code keeps the value it had.
							e.printStackTrace();
						} finally {
							if (is != null)
								is.close();
						}
					}
				} else {
					printLog("已下载完成");
					code = 1;
				}
			} else {
				printLog("请求失败：" + statusCode);
				code = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = -1;
		}

		return code;
	}

	private static void printLog(String p) {
		LogManager.d(p);
	}

	/**
	 * Sets the same value, in milliseconds, as the connection-manager wait, the socket read
	 * timeout and the connect timeout on the client's params.
	 */
	public static void setTimeout(HttpClient httpClient, int time) {
		HttpParams params = httpClient.getParams();
		ConnManagerParams.setTimeout(params, time);
		HttpConnectionParams.setSoTimeout(params, time);
		HttpConnectionParams.setConnectionTimeout(params, time);
	}

	/**
	 * Descriptions:先下载第一个文件，再下载第二个文件，进度按两个文件的总大小计算
	 *
	 * @param firstUrl
	 *            第一个文件的服务器路径
	 * @param firstPath
	 *            第一个文件保存到本地的路径（文件名）
	 * @param secondUrl
	 *            第二个文件的服务器路径
	 * @param secondPath
	 *            第二个文件保存到本地的路径（文件名）
	 * @param handler
	 *            接收下载进度
	 * @return 1已下载完成，否则-1
	 */
	public static int downloadFile(String firstUrl, String firstPath, String secondUrl,
			String secondPath, Handler handler) {
		String url = firstUrl;
		int code = -1;

		try {
			// The same 10000 ms connect and socket timeouts apply to all three clients built
			// below.
			int timeOut = 10000;
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, timeOut);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpGet mGet = new HttpGet(firstUrl);

			// These two GETs only read each URL's Content-Length; each client's connection manager
			// is shut down right after, without reading the body.
			HttpEntity entity = client.execute(mGet).getEntity();
			fileLength = 0;
			fileLength += entity.getContentLength();
			Log.v("tag", "查询得到文件大小为： " + fileLength);
			client.getConnectionManager().shutdown();

			HttpClient client1 = new DefaultHttpClient(httpParameters);
			HttpGet mGet1 = new HttpGet(secondUrl);

			HttpEntity entity1 = client1.execute(mGet1).getEntity();
			fileLength += entity1.getContentLength();
			Log.v("tag", "查询得到文件大小为： " + fileLength);
			client1.getConnectionManager().shutdown();

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet get = new HttpGet(url);
			Header header = null;
			// 多文件下载
			totalFileSize = 0;
			// The first file gets ".lrc" and then the temp suffix, so a path "a" becomes
			// "a.lrc_temp".
			firstPath = firstPath + lrcSuffix;
			firstPath = firstPath + "_temp";

			long current = 0;

			File toFile = new File(firstPath);
			if (!toFile.exists()) {
				toFile.getParentFile().mkdirs();// 这一步防止文件在父目录不存在
				// 出错
				toFile.createNewFile();
			} else {
				current = toFile.length();
			}
			header = new BasicHeader("Range", "bytes=" + current + "-");
			get.addHeader(header);
			HttpResponse response = httpClient.execute(get);

			int statusCode = response.getStatusLine().getStatusCode();
			printLog("statusCode:" + statusCode);
			if (statusCode >= 200 && statusCode < 300) {
				long total = response.getEntity().getContentLength();// 本次剩余下载大小

				if (total > 0) {
					boolean isBreak = false;
					if (HttpStatus.SC_PARTIAL_CONTENT == response
							.getStatusLine().getStatusCode()) {
						isBreak = true;
					} else {
						isBreak = false;
					}

					Header[] headers = response.getAllHeaders();
					if (headers != null) {
						for (int i = 0; i < headers.length; i++) {
							String name = headers[i].getName();
							printLog(name + ":" + headers[i].getValue());
							if ("Content-Ranges".equalsIgnoreCase(name)
									|| "Content-Range".equalsIgnoreCase(name)) {
								isBreak = true;
							}
						}
					}

					if (isBreak) {
						printLog("支持断点续传");
						// totalFileSize now holds the first file's full size, which the second
						// download adds to its own progress.
						totalFileSize = current + total;// 文件总大小
					} else {
						printLog("不支持断点续传，清空本地文件");
						if (current >= total) {
							code = 1;
						} else {
							FileUtils.emptyFile(firstPath);
							current = 0;
							totalFileSize = total;
						}
					}

					if (code == 1) {
						Log.d("tt", "已下载完成");
						File fileSrc = new File(firstPath.replace("_temp", ""));
						fileSrc.delete();
						toFile.renameTo(fileSrc);
						// When the first file is already complete, the second is downloaded
						// straight away; its result is not used and this method returns 1.
						downloadFile(secondUrl, secondPath, handler);
					} else {
						InputStream is = response.getEntity().getContent();
						RandomAccessFile fos = null;
						try {
							if (is == null) {
								printLog("inputstream is null");
								code = -1;
							} else {
								File myTempFile = new File(firstPath);
								fos = new RandomAccessFile(myTempFile, "rw");
								fos.seek(current);
								byte[] buf = new byte[1024];
								long allread = 0;
								int numread = 0;

								try {
									while ((numread = is.read(buf)) != -1) {
										// 写入到文件中
										fos.write(buf, 0, numread);
										Message msg = Message.obtain();
										msg.what = 1;

										// 记录进度
										Bundle b = new Bundle();
										allread += numread;

										// Here the fraction counts only the first file's bytes
										// over the combined total; for example, 500 of 6000 gives
										// about 0.083.
										double p = (double) (allread + current)
												/ fileLength;

										b.putString("p", p + "");
										b.putLong("total", fileLength);
										b.putLong("download_size", allread
												+ current);
										msg.setData(b);

										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									Log.d("dd", " log.  .... break ");

									Message msg = new Message();
									msg.what = 1;

									// 记录进度
									Bundle b = new Bundle();
									b.putString("p", -1 + "");
									b.putLong("total", fileLength);
									b.putLong("download_size", allread
											+ current);
									msg.setData(b);

									handler.sendMessage(msg);
									LogUtil.ex(e);
									return -1;
								}

								// 多文件下载结束后,在下载下个文件
								downloadFile(secondUrl, secondPath, handler);

								// The first file's temp is renamed to its ".lrc" name only after
								// the second download call has returned.
								File fileSrc = new File(firstPath.replace("_temp", ""));
								if (fileSrc != null && fileSrc.exists()) {
									fileSrc.delete();
								}

								toFile.renameTo(fileSrc);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (is != null)
								is.close();
						}
					}
				} else {
					printLog("已下载完成");
					code = 1;
				}
			} else {
				printLog("请求失败：" + statusCode);
				code = -1;
			}
		} catch (Exception e) {
			Log.d("dd", "连接超时");
			code = -1;

			// Any failure in the whole sequence, the two size queries included, sends "p" as -2,
			// which is distinct from the -1 sent when reading a body fails.
			Message msg = new Message();
			msg.what = 1;

			// 记录进度
			Bundle b = new Bundle();
			b.putString("p", -2 + "");
			msg.setData(b);
			handler.sendMessage(msg);
			e.printStackTrace();
		}

		return code;
	}

}
