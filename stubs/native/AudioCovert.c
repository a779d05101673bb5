/* Stand-in for the native library libAudioCovert.so that RecordActivity and RecordAdjustActivity load with
   System.loadLibrary("AudioCovert"): empty, so that the load succeeds. The work is done in Java by
   cdm.android.utils.AudioConvertUtil (stubs/sdk). */
