// Stand-in for the Speex voice recorder (microphone and codec): while it records, it writes
// silent frames at a steady pace to <writable path>/voice/<playerID>.spx.
package recorder;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SpeexRecorder implements Runnable {

	static final int FRAME_BYTES = 320;
	static final int FRAME_MS = 20;

	private final Object mutex = new Object();
	private volatile boolean isRecording = false;
	private boolean started = false;
	private final String playerID;

	public SpeexRecorder(String playerID) {
		this.playerID = playerID;
	}

	public void run() {
		synchronized (mutex) {
			while (!started) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		File dir = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "voice");
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, playerID + ".spx"));
			byte[] frame = new byte[FRAME_BYTES];
			while (isRecording) {
				out.write(frame);
				Thread.sleep(FRAME_MS);
			}
		} catch (IOException e) {
			Log.e("SpeexRecorder", "record failed", e);
		} catch (InterruptedException e) {
		} finally {
			isRecording = false;
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			started |= isRecording;
			mutex.notify();
		}
	}

	public boolean isRecording() {
		return isRecording;
	}
}
