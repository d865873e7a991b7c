// Stand-in for the Speex voice player (codec and speaker): it reads the file through at the
// recorder's pace on its own thread, and stops at the file's end or on stopPlay.
package recorder;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

public class SpeexPlayer {

	private final String path;
	private volatile boolean playing = false;

	public SpeexPlayer(String path) {
		this.path = path;
	}

	public void startPlay() {
		final FileInputStream in;
		try {
			in = new FileInputStream(path);
		} catch (IOException e) {
			Log.e("SpeexPlayer", "no file " + path);
			return;
		}
		playing = true;
		new Thread(new Runnable() {
			public void run() {
				byte[] frame = new byte[SpeexRecorder.FRAME_BYTES];
				try {
					while (playing && in.read(frame) > 0) {
						Thread.sleep(SpeexRecorder.FRAME_MS);
					}
				} catch (IOException e) {
					Log.e("SpeexPlayer", "play failed", e);
				} catch (InterruptedException e) {
				} finally {
					playing = false;
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}).start();
	}

	public void stopPlay() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}
}
