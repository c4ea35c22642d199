package com.valmefen.fituin.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Short feedback sounds, numbered 0 to 5. Each is a tone of its own pitch, made on first use and
 * kept for replays. Sound never stops the caller: a device without audio plays nothing.
 */
public final class EffectSounds {
	private static final int RATE = 22050;
	private static final AudioTrack[] tracks = new AudioTrack[6];

	public static synchronized void playEffect(int id) {
		try {
			AudioTrack track = tracks[id];
			if (track == null) {
				// 80 ms of a sine tone with a linear fade-out, from 660 Hz up by a fifth per id.
				short[] pcm = new short[RATE * 80 / 1000];
				double hz = 660 * Math.pow(1.5, id);
				for (int i = 0; i < pcm.length; i++) {
					pcm[i] = (short) (Math.sin(2 * Math.PI * hz * i / RATE) * 8000 * (pcm.length - i) / pcm.length);
				}
				track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, pcm.length * 2, AudioTrack.MODE_STATIC);
				track.write(pcm, 0, pcm.length);
				tracks[id] = track;
			} else {
				track.stop();
				track.reloadStaticData();
			}
			track.play();
		} catch (RuntimeException e) {
		}
	}
}
