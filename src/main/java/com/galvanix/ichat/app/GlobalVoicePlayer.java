/*
 * Single lazily created player for voice files: start stops any current playback, then prepares
 * and plays the file at path.
 */
package com.galvanix.ichat.app;

import android.media.MediaPlayer;

/**
 * 播放语音消息的文件，同一时间只播放一条
 */
public class GlobalVoicePlayer {

	private static GlobalVoicePlayer player;
	private MediaPlayer mediaPlayer;

	public static GlobalVoicePlayer getPlayer() {
		if (player == null) {
			player = new GlobalVoicePlayer();
		}
		return player;
	}

	public void start(String path) {
		stop();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			// prepare blocks until the file is ready; on any failure the player is released and
			// the field reset, so a later stop does nothing.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			stop();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
