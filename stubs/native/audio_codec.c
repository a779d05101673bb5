/* Stand-in for the native library libaudio_codec.so that RecordActivity and RecordAdjustActivity load with
   System.loadLibrary("audio_codec"): empty, so that the load succeeds. The work is done in Java by
   cdm.android.utils.AudioConvertUtil (stubs/sdk). */
