/*
 * Wraps one looping MediaPlayer for background music and a SoundPool of nine effects behind a
 * two-value state. init loads everything only while released, release frees it only while ready,
 * and every play or stop call does nothing unless ready. playSound writes each new stream id into
 * a six-slot ring that stopAllSounds walks. Both loaders use BFFAActivity.instance as their
 * context.
 */
package com.a.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.joniy.c.zhym.BFFAActivity;
import com.joniy.c.zhym.R;

import java.util.HashMap;

public final class SoundManager {

	SoundPool soundPool;
	HashMap<Integer, Integer> soundIds;
	MediaPlayer musicPlayer;
	// The last streams played; the pool plays at most 6 at once, so older ones have ended.
	int[] streamIds = new int[6];
	int nextStream;

	private int state;

	/**
	 * Starts released and points the shared instance at itself, so creating another SoundManager
	 * replaces the one reached through instance.
	 */
	public SoundManager() {
		state = EventType.STATE_RELEASED;
		instance = this;
	}

	public static SoundManager instance = new SoundManager();
	public final String logTag = "MuAuPlayer";

	// Loads the background music and all sound effects once.
	public void init() {
		if (state == EventType.STATE_RELEASED) {
			musicPlayer = MediaPlayer.create(BFFAActivity.instance, R.raw.mu0);
			musicPlayer.setLooping(true);
			// Six simultaneous streams, matching the length of streamIds.
			soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 10);
			soundIds = new HashMap<>();
			// Keys are EventType sound constants and values are the pool's sample ids; SoundPool
			// loads asynchronously, so a sound played right after init may be silent.
			soundIds.put(EventType.SOUND_AU0, soundPool.load(BFFAActivity.instance, R.raw.au0, 1));
			soundIds.put(EventType.SOUND_AU1, soundPool.load(BFFAActivity.instance, R.raw.au1, 1));
			soundIds.put(EventType.SOUND_AU2, soundPool.load(BFFAActivity.instance, R.raw.au2, 1));
			soundIds.put(EventType.SOUND_AU3, soundPool.load(BFFAActivity.instance, R.raw.au3, 1));
			soundIds.put(EventType.SOUND_AU4, soundPool.load(BFFAActivity.instance, R.raw.au4, 1));
			soundIds.put(EventType.SOUND_AU5, soundPool.load(BFFAActivity.instance, R.raw.au5, 1));
			soundIds.put(EventType.SOUND_AU6, soundPool.load(BFFAActivity.instance, R.raw.au6, 1));
			soundIds.put(EventType.SOUND_AU7, soundPool.load(BFFAActivity.instance, R.raw.au7, 1));
			soundIds.put(EventType.SOUND_AU8, soundPool.load(BFFAActivity.instance, R.raw.au8, 1));
			state = EventType.STATE_READY;
		}
	}
	
	
	public void release() {
		if (state == EventType.STATE_READY) {
			// Streams are stopped while the pool still exists; afterwards the handles are dropped
			// and state returns to released, so init can load again.
			stopMusic();
			stopAllSounds();
			musicPlayer.release();
			musicPlayer = null;
			soundPool.release();
			soundPool = null;
			soundIds.clear();
			soundIds = null;
			state = EventType.STATE_RELEASED;
		}
	}

	
	public void playMusic() {
		if (state == EventType.STATE_READY && musicPlayer != null && !musicPlayer.isPlaying()) {
			musicPlayer.start();
		}
	}

	public void stopMusic() {
		if (state == EventType.STATE_READY && musicPlayer != null && musicPlayer.isPlaying()) {
			// Paused at the start, not stopped, so that playMusic can start it again.
			musicPlayer.pause();
			musicPlayer.seekTo(0);
		}
	}

	// Plays a sound effect at the current music stream volume.
	public void playSound(int sound) {
		if (state == EventType.STATE_READY && soundPool != null) {
			AudioManager audioManager = (AudioManager) BFFAActivity.instance.getSystemService(Context.AUDIO_SERVICE);
			// The cast comes before the division so the ratio keeps its fraction, e.g. volume 9 of
			// 15 gives 0.6 instead of 0.
			float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// The sound argument must be one of the nine keys put into soundIds by init.
			streamIds[nextStream] = soundPool.play(soundIds.get(sound), volume, volume, 1, 0, 1.0F);
			// The index wraps from 5 back to 0, so the oldest stored id is overwritten.
			nextStream = (nextStream + 1) % streamIds.length;
		}
	}

	public void stopAllSounds() {
		if (state == EventType.STATE_READY) {
			for (int streamId : streamIds) {
				soundPool.stop(streamId);
			}
		}
	}
}
