/*
 * Records microphone audio as AMR narrowband into the given file. startRecording builds, prepares
 * and starts a fresh MediaRecorder, and stopRecording stops and releases it. stopRecording does
 * nothing when no recorder is held, including after a failed start.
 */
package org.cocos2dx.happygame.jorgame;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class Recording{
	private File mFileName;
	private MediaRecorder mRecorder;
	
	public Recording(File file) {
        super();
        this.mFileName = file;
    }
	public void startRecording()
	{
		mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then file and encoder, all
        // before prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(mFileName.getAbsolutePath());
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        
        try
        {
        	if(!mFileName.exists())
        	{
        		this.mFileName.createNewFile();
        	}
        	mRecorder.prepare();
        } catch (IOException e)
        {
            Log.e("error", "prepare() failed");
            // The recorder is released and cleared, so a later stopRecording does nothing.
            mRecorder.release();
            mRecorder = null;
            return;
        }

        mRecorder.start();
	}
	
	public void stopRecording()
	{
		if (null != mRecorder)
        {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
	}
}
