/*
 * Static state drives one voice recorder and one player at a time. startRecord toggles: with no
 * live recording it creates a SpeexRecorder for the player ID on a new thread and switches it on,
 * otherwise it switches the current one off. Playback reads the named file from a voice folder
 * under the writable path. The state getters refresh the flags from the recorder or player before
 * answering "1" or "0".
 */
package org.lorlabex.arabempire.sdk;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

import recorder.SpeexPlayer;
import recorder.SpeexRecorder;

public class AudioPlay {
	static SpeexRecorder rawRecorder = null;
	static boolean  isPlaying = false;
	static boolean  isRecording = false;
	private static SpeexPlayer player = null;
	public static String filename;
	public static Cocos2dxHelper helper = null;
	
	public static void init (){
		isRecording = false;
		isPlaying = false;
		
	}

	public static void startRecord (String playerID){
		Log.d("sdfvklndsmkpvonsdpovn", "startRecord");

		//check is the recorder in thread is still working
		if ( rawRecorder !=  null)
		{
			// A recorder that has stopped on its own is dropped, so the next step starts a fresh
			// one instead of reusing it.
			isRecording = rawRecorder.isRecording();
			
			if(!isRecording)
			{
				rawRecorder = null;
			}
		}
		
		if(!isRecording)
		{
			isRecording = true;
			
			if (rawRecorder == null)
			{
				rawRecorder = new SpeexRecorder(playerID);
				Thread th = new Thread(rawRecorder);
				th.start();
			}
			
			rawRecorder.setRecording(true);
		}else{
			isRecording = false;
			rawRecorder.setRecording(false);
			rawRecorder = null;
		}
	}
	
	public static void stopRecord(){
		if (rawRecorder != null)
		{
			if (isRecording)
			{
				isRecording = false;
				rawRecorder.setRecording(false);
				rawRecorder = null;
			}
		}
	}

	public static void startPlay(String fileName){
		
		// A request is ignored while a play is flagged as running; getPlayingState clears the flag
		// once the player has finished.
		if (!isPlaying)
		{
			isPlaying = true;
			helper = new Cocos2dxHelper();
			String path = Cocos2dxHelper.getCocos2dxWritablePath();
			path += "/voice/";
			path += fileName;
			player = new SpeexPlayer(path);
			player.startPlay();
		}
	}
	
	public static void stopPlay(){
		if(player != null)
		{
			isPlaying = false;
			player.stopPlay();
		}
	}
	

	public static String getPlayingState(){
		if(player != null)
		{
			if(player.isPlaying())
			{
			}else{
				isPlaying = false;
			}
		}
		
		if (isPlaying)
		{
			return "1";
		}else{
			return "0";
		}
	}
	
	public static String getRecordingState(){
		if(rawRecorder != null)
		{
			if(rawRecorder.isRecording())
			{
			}else{
				isRecording = false;
			}
		}
		
		if (isRecording)
		{
			return "1";
		}else{
			return "0";
		}
	}
}
