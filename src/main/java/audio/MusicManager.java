/*
 * Plays one looping background track at a time from static state. Callers hand over a MusicChoice
 * and call update every frame. Update starts, switches or stops the track, eases the volume toward
 * the choice's volume, and fades out the previous track. That track is kept in a separate slot
 * until its fade time runs out.
 */
package audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;

import config.Config;

import zenrelia.general.FileUtils;

public class MusicManager {

	private static Music fadingMusic;
	private static float fadingMusicBaseVolume;
	private static Music currentMusic = null;
	private static String currentMusicFilename = "";
	private static boolean musicMute;
	private static float musicVolume = 1;
	private static float curMCMusicVolume = 1;
	private static MusicChoice curMC = null;
	private static float curFadeTime = 0;
	private static float startFadeTime = 0;
	
	public static void unload () {
		if (currentMusic != null)
			currentMusic.dispose();
		currentMusic = null;
		currentMusicFilename = "";
	}
	
	public static void muteMusic(boolean mute) {
		if (mute)
			stopMusic(0);
		musicMute = mute; 
	}

	public static void takeMusicChoice(MusicChoice mc) {
		curMC = mc;
	}
	
	public static void stopMusic(float fade) {
		if (currentMusic != null && currentMusic.isPlaying()) {
			// Only playing music is handed to the fade slot. With fade 0, the next update stops it
			// at once, since the remaining time drops below zero.
			startFadeTime = fade;
			curFadeTime = fade;
			if (currentMusic != null) {
				// A track still fading from an earlier switch is dropped, so only one track fades
				// at a time.
				if (fadingMusic != null) {
					fadingMusic.stop();
					fadingMusic.dispose();
				}
				fadingMusic = currentMusic;
				fadingMusicBaseVolume = fadingMusic.getVolume();
			}
			currentMusic = null;
			currentMusicFilename = "";
		}
	}

	private static void playMusic(String filename, float fade) {
		if (!musicMute) {
			String ext = ".ogg";
			filename += ext;
			// Names are compared with the extension, so asking for the track already loaded only
			// resumes it if it is paused.
			if (!currentMusicFilename.equals(filename)) {
				startFadeTime = fade;
				curFadeTime = fade;
				if (currentMusic != null) {
					if (fadingMusic != null) {
						fadingMusic.stop();
						fadingMusic.dispose();
					}
					fadingMusic = currentMusic;
					fadingMusicBaseVolume = fadingMusic.getVolume();
				}
				FileHandle fh = FileUtils.internal("music/ogg/" + filename);
				currentMusic = Gdx.audio.newMusic(fh);
				currentMusic.play();
				currentMusicFilename = filename;
				currentMusic.setLooping(true);
			} else {
				if (currentMusic != null && !currentMusic.isPlaying()) {
					currentMusic.play();
				}
			}
		}
	}
		
	public static void pauseMusic() {
		if (currentMusic != null && currentMusic.isPlaying())
			currentMusic.pause();
	}
	
	public static void update(float dTime) {
		if (curMC != null && !Config.MuteMusic()) {

			// An empty name means silence, but only when forced. A forced name switches tracks
			// now. Otherwise a track starts only when nothing is playing.
			if (curMC.music.length() == 0) {
				if (curMC.forceMusic)
					stopMusic(curMC.fadeTime);
			} else if (curMC.forceMusic) 
				playMusic(curMC.music, curMC.fadeTime);
			else if (currentMusic == null || (currentMusic != null && !currentMusic.isPlaying())) {
				playMusic(curMC.music, curMC.fadeTime);
			}
			
		}
		
		if (curMC != null) {
			float diff = curMC.volume - curMCMusicVolume;
		    // The volume moves at most 1 per second: with a target of 1 from 0.5 and a dTime of
		    // 0.1, it goes to 0.6.
		    if(Math.abs(diff) > 1f * dTime){
		    	curMCMusicVolume += Math.signum(diff)*1f*dTime;
		    }  
		    else {
		    	curMCMusicVolume = curMC.volume;
		    }
		} else {
			curMCMusicVolume = 0;
		}
		
		// For example, a musicVolume of 1 and a choice volume of 0.5 give 0.1.
		float vol = musicVolume * 0.2f;
		vol *= curMCMusicVolume;
		if (currentMusic != null)
			currentMusic.setVolume(vol);

		if (fadingMusic != null) {
			curFadeTime -= dTime;
			if (curFadeTime > 0) {
				// The old track falls linearly with the remaining fraction, while the new one is
				// scaled by the elapsed fraction. With 1 of 2 seconds left, both factors are 0.5.
				curMCMusicVolume *= 1f - (curFadeTime/startFadeTime);
				if (fadingMusic != null)
					fadingMusic.setVolume(fadingMusicBaseVolume * (curFadeTime/startFadeTime));
			} else {
				if (fadingMusic != null) {
					fadingMusic.stop();
					fadingMusic.dispose();
					fadingMusic = null;
				}
			}
		}
	}

	public static void setMusicVolume(float mv) {
		musicVolume = mv;		
	}
}
