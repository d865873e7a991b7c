/*
 * Drives AudioPlay's static record and play calls on a running game activity and checks the "0" or
 * "1" strings its state getters return. Each test builds the activity first, which fixes the voice
 * folder under its files dir. Recording is awaited by polling the file's size with waitFor, which
 * idles the main looper.
 */
package org.lorlabex.arabempire.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.JobTest;

/** Voice messages, through the script's static calls on the game's activity. */
public class AudioPlayTest extends JobTest {

	/**
	 * Folder where takes are written, set again before each test from the new activity.
	 */
	private File voice;

	@Before
	public void startGame() {
		// setup() takes the activity through create, start and resume before any audio call.
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		voice = new File(game.getFilesDir(), "voice");
	}

	@Test
	public void recordsAVoiceMessageAndPlaysItBack() throws Exception {
		assertEquals("0", AudioPlay.getRecordingState());
		AudioPlay.startRecord("player42");
		assertEquals("1", AudioPlay.getRecordingState());
		// Waits until the take passes 3000 bytes, so playback later has sound to read.
		waitFor(() -> new File(voice, "player42.spx").length() > 3000);
		// A second startRecord while recording ends the take instead of starting one, so the state
		// drops to "0".
		AudioPlay.startRecord("player42");
		assertEquals("0", AudioPlay.getRecordingState());

		// Playback takes the file name with its .spx ending, while recording took only the base
		// name.
		AudioPlay.startPlay("player42.spx");
		assertEquals("1", AudioPlay.getPlayingState());
		AudioPlay.stopPlay();
		assertEquals("0", AudioPlay.getPlayingState());
	}

	/** stopRecord ends a take; a recording or playback that ends by itself reads "0", and playback can start again. */
	@Test
	public void statesFollowTheRecorderAndThePlayer() throws Exception {
		AudioPlay.startRecord("short");
		waitFor(() -> new File(voice, "short.spx").length() > 3000);
		AudioPlay.stopRecord();
		assertEquals("0", AudioPlay.getRecordingState());
		// Stopping with nothing recording still reads "0".
		AudioPlay.stopRecord();
		assertEquals("0", AudioPlay.getRecordingState());

		AudioPlay.startPlay("short.spx");
		// The short take ends by itself; waitFor idles the looper until the state falls back.
		waitFor(() -> "0".equals(AudioPlay.getPlayingState()));
		AudioPlay.startPlay("short.spx");
		assertEquals("1", AudioPlay.getPlayingState());
		AudioPlay.stopPlay();

		// A name that was never recorded starts no playback.
		AudioPlay.startPlay("nobody.spx");
		assertEquals("0", AudioPlay.getPlayingState());
	}
}
