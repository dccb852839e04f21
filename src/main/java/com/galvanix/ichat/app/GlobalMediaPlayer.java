/*
 * Single lazily created instance that plays raw sound resources; each start releases the previous
 * player before creating a new one.
 */
package com.galvanix.ichat.app;

import android.media.MediaPlayer;

/**
 * 播放提示音（res/raw），同一时间只播放一个
 */
public class GlobalMediaPlayer {

	private static GlobalMediaPlayer player;
	private MediaPlayer mediaPlayer;

	public static GlobalMediaPlayer getPlayer() {
		if (player == null) {
			player = new GlobalMediaPlayer();
		}
		return player;
	}

	public void start(int rawRes) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// create returns null when the resource cannot be played, hence the check.
		mediaPlayer = MediaPlayer.create(MChatApplication.getInstance(), rawRes);
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}
}
