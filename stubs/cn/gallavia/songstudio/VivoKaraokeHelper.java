// Stand-in for the phone maker's karaoke device helper (hardware voice monitoring), which is
// not available here: no device supports it, so the studio keeps its own monitoring.
package cn.gallavia.songstudio;

public class VivoKaraokeHelper {
	public boolean isDeviceSupportKaraoke() {
		return false;
	}

	public void setVoiceOutParam(int param) {
	}

	public void setPlayFeedbackParam(int param) {
	}

	public void setMicVolParam(int volume) {
	}

	public void openKTVDevice() {
	}

	public void closeKTVDevice() {
	}
}
