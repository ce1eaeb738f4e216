package zenrelia.general;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import zenrelia.config.MGConfigStatic;

public class FileUtils {

	// Make the fact that we are in debug mode transparent for resources loading.
	public static FileHandle internal(final String file){
		if(MGConfigStatic.isDebug()){
			// Plain concatenation adds no separator, so the assets path must end with one.
			return Gdx.files.absolute(MGConfigStatic.getAbsoluteAssetsPath() + file);
		} else {
			return Gdx.files.internal(file);
		}			
	}		
}
