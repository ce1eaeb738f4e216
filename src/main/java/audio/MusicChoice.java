/*
 * Mutable settings that MusicManager reads on each update: which track to play, whether to switch
 * to it even while other music plays, its target volume and the crossfade length. An empty track
 * name means silence.
 */
package audio;

public class MusicChoice {
	public String music;
	public Boolean forceMusic;
	public Float volume;
	public Float fadeTime;
	
	public MusicChoice() {
		this.music = "";
		this.forceMusic = false;
		this.volume = 1f;
		this.fadeTime = 0f;
	}
	
	public MusicChoice(String music) {
		this.music = music;
		this.forceMusic = false;
		this.volume = 1f;
		this.fadeTime = 0f;
	}

	public void copy(MusicChoice other) {
		music = other.music;
		forceMusic = other.forceMusic;
		volume = other.volume;
		fadeTime = other.fadeTime;
	}

}
