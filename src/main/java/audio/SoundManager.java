/*
 * Central static sound service. Clips are cached by file name with extension, and the cache is
 * filled both by a background preload and on first use, hence the concurrent map. Plain sounds get
 * their volume scaled once at start by distance from the listener point. Dynamic sounds sit in a
 * list that update advances each frame, after setting that point, and they are dropped once
 * finished.
 */
package audio;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.minozo.hook.ICrossPlatformAdapter;

import config.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import zenrelia.general.FileUtils;

public class SoundManager {
	private static final float soundVolume = 1.0f;
	private static boolean soundsMute;
	
	private static class PreloadTask implements AsyncTask<Void> {
		@Override
		public Void call() throws Exception {
			// Runs on the executor's single thread, then shuts the executor down once the cache is
			// filled.
			preloadSounds(getExtension(false));
			exec.dispose();
			return null;
		}
	}

	private static final Map<String, Sound> soundCache = new ConcurrentHashMap<String, Sound>();
	private static final List<DynamicSound> dynamicSounds = new ArrayList<DynamicSound>();
	
	public static void unload() {
		clearDynamicSounds();
		clearSoundCache();
	}
	
	public static void clearDynamicSounds() {
		for (DynamicSound ds: dynamicSounds) {
			ds.stop();
			ds.dispose();
		}
		dynamicSounds.clear();
	}

	public static void clearSoundCache() {
		for (Sound s: soundCache.values()) {
			s.dispose();
		}
		soundCache.clear();
	}
	
	/**
	 * The name is used as the cache key as given, so unlike the methods below it must already
	 * carry the extension. Unknown names do nothing.
	 */
	public static void setLooping(String sound, long id, boolean loop) {
		Sound s = soundCache.get(sound);
		if (s!= null) {
			s.setLooping(id, loop);
		}
	}

	public static void muteSounds(boolean mute) {
		soundsMute = mute;
	}
	
	public static DynamicSound playDynamicSound(DynamicSound ds) {
		// When sound is muted, the sound is returned but never listed, so it is never updated and
		// never starts.
		if (!soundsMute && !Config.MuteSound()) 
			dynamicSounds.add(ds);
		return ds;
	}
	
	public static long playSound(String filename, float volume, Vector2 pos,
			boolean looped) {
		return playSound(filename, volume, pos.x, pos.y, looped);
	}

	public static long playSound(String filename, float volume, Vector2 pos) {
		return playSound(filename, volume, pos.x, pos.y);
	}
	
	public static long playSound(String filename, float volume, float x, float y) {
		return playSound(filename, volume, x, y, false);
	}
	
	public static float getDistanceVolumeModifier(float x, float y) {
		float dst = cp.dst(x, y);
		// Gives 10/(dst-10) clamped to [0,1]: full volume up to 20 units and 0.5 at 30. Within 10
		// units the float division by zero yields infinity, which clamps to 1.
		return MathUtils.clamp(1 / ((Math.max(0, dst-10) / 10)), 0, 1);
	}
	
	public static long playSound(String filename, float volume, float x, float y, boolean looped) {
		float modifier = getDistanceVolumeModifier(x, y);
		volume *= modifier;
		// Returns -1 instead of an id when nothing is played, for example at a volume of 0.
		if (volume <= 0)
			return -1;
		else
			return playOmnipresentSound(filename, volume, looped);
	}
	
	public static long playOmnipresentSound(String filename, float volume) {
		return playOmnipresentSound(filename, volume, false);
	}
	
	static Sound getSound(String filename) {
		Sound s = soundCache.get(filename); 
		if (s == null) {
			// The key is the name with extension, relative to the platform's sound folder,
			// matching the keys the preload stores.
			FileHandle fh = FileUtils.internal("sounds/" + getExtension(false) + "/"+filename);
			s = Gdx.audio.newSound(fh);
			soundCache.put(filename, s);
		}
		return s;
	}

	/**
	 * Returns the sound id, or -1 when sounds are muted.
	 */
	public static synchronized long playOmnipresentSound(String filename, float volume, boolean looped) {
		filename  += getExtension();
		if (!soundsMute && !Config.MuteSound()) {
			Sound s = getSound(filename);
			if(s == null)
				return -1;
			if (looped)
				return s.loop(volume * soundVolume);
			else
				return s.play(volume * soundVolume);
		}
		return -1;
	}
	
	public static void stopSound(String filename) {
		filename  += getExtension();
		Sound s = soundCache.get(filename);
		// Only cached clips can be stopped; an unknown name loads nothing.
		if (s != null) {
			s.stop();
		}
	}

	public static void stopSound(String filename, long id) {
		filename  += getExtension();
		Sound s = soundCache.get(filename);
		if (s != null) {
			s.stop(id);
		}
	}

	public static void setVolume(String filename, long id, float volume) {
		filename  += getExtension();
		Sound s = soundCache.get(filename); 
		if (s != null)
			s.setVolume(id, volume * soundVolume);
	}

	public static String getExtension(boolean dot) {
		// Gives aac on iOS and ogg elsewhere, with a leading dot when asked.
		return (dot ? "." : "")+(Gdx.app.getType() == Application.ApplicationType.iOS ? "aac" : "ogg");
	}

	private static String getExtension() {
		return getExtension(true);
	}
	
	public static void update(ICrossPlatformAdapter cpa, Vector2 position, float dTime) {
		cp.set(position);
		updateDynamicSounds(cpa, dTime);
	}
	
	private static final Vector2 cp = new Vector2();
	private static final AsyncExecutor exec = new AsyncExecutor(1);
	
	public static void load() {
		exec.submit(new PreloadTask());
	}

	private static void preloadSounds(FileHandle dir, String suffix, String dirPrefix) {
		FileHandle[] files = dir.list();
		int count = files.length;
		for (int i = 0; i < count; i++) {
			String s = files[i].name();
			// Files with the suffix are stored under their path from the root, such as a/b.ogg.
			// Other entries are searched only if they are folders.
			if (s.endsWith(suffix)) {
				Sound sound = Gdx.audio.newSound(files[i]);
				soundCache.put(dirPrefix + s, sound);
				sound.play(0);
			} else {
				if (files[i].isDirectory()) {
					preloadSounds(files[i], suffix, dirPrefix + files[i].name() + "/");
				}
			}
		}
	}
	
	private static void preloadSounds(String suffix) {
		FileHandle fh = FileUtils.internal("sounds/" + suffix);
		preloadSounds(fh, suffix, "");
	}

	private static void updateDynamicSounds(ICrossPlatformAdapter cpa, float dt) {
		int size = dynamicSounds.size();
		for (int i = 0; i < size; i++) {
			DynamicSound ds = dynamicSounds.get(i);
			ds.update(cpa, dt);
			if (ds.isFinished()) {
				// Stepping i and size back keeps the loop on the element that moved into the freed
				// slot.
				dynamicSounds.remove(i--);
				size--;
				ds.dispose();
			}
		}
	}
}
