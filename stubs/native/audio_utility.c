/* Stand-in for the native library libaudio_utility.so that RecordActivity and RecordAdjustActivity load with
   System.loadLibrary("audio_utility"): empty, so that the load succeeds. The work is done in Java by
   cdm.android.utils.AudioConvertUtil (stubs/sdk). */
