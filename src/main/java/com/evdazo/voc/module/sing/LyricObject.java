package com.evdazo.voc.module.sing;

/**
 * Holds one lyric line. Fields are public and set without checks.
 */
public class LyricObject {
	 // 时间戳
    public int timeline;
    //毫秒数
    public int begintime;
    //持续时长
    public int endtime;
    // 歌词内容
    public String lrc;
}
