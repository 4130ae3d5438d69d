/*
 * Plays MIDI resources through one MIDP Player, picked by index from a fixed path table. The
 * constructor prepares track 0 without starting it, and play starts a track only when
 * GameCore.soundEnabled is 1.
 */
package Valrinex;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

class MusicPlayer {

	private GameCore game;
	/**
	 * Only indices 0 to 6 are filled; the other indices hold null.
	 */
	private String[] trackPaths = null; 
	InputStream trackStream = null;
	Player player;

	public MusicPlayer(GameCore game) {
		trackPaths = new String[20];
		this.game = game;

		trackPaths[0] = "/sounds/title.mid";
		trackPaths[1] = "/sounds/blamestormingmix4.mid";
		trackPaths[2] = "/sounds/bunkerbuster_4.mid";
		trackPaths[3] = "/sounds/chromiumdiner_4.mid";
		trackPaths[4] = "/sounds/idont_16.mid";
		trackPaths[5] = "/sounds/imsoghetto4.mid";
		trackPaths[6] = "/sounds/friendoftheoperator_16.mid";
		
		try {
			trackStream = getClass().getResourceAsStream(trackPaths[0]);
			player = Manager.createPlayer(trackStream, "audio/midi");

		} catch (MediaException ex) {
			// On failure the error is only printed and player may stay null, so a later playTrack
			// call builds a new one.
			System.out.println("trying to play " + ex);
		} catch (IOException ex1) {
			System.out.println("trying to play " + ex1);
		}
	}

	public void playTrack(int track) {
		try {

			// A request made while a player is STARTED is ignored, so stop must come first to
			// change tracks.
			if (player == null || player.getState() != Player.STARTED) {

				trackStream = null;
				// The old player is closed and released before a new one is created.
				if (player != null) player.close();
				player = null;
				trackStream = getClass().getResourceAsStream(trackPaths[track]);
				player = Manager.createPlayer(trackStream, "audio/midi");
				player.start();
			}

		} catch (MediaException ex) {
			System.out.println("trying to play " + ex);
		} catch (IOException ex1) {
			System.out.println("trying to play " + ex1);
		}
	}

	public void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (MediaException ex) {
		}
	}

	public void play(int track) {
		if (GameCore.soundEnabled == 1) {
			playTrack(track);
		}
	}

}
