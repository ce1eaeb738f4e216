/*
 * Wraps a libGDX InputMultiplexer that forwards input events to the added processors in order;
 * setup must be called to make it the active input processor.
 */
package zenrelia.general;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

public class MultiInput {
	public MultiInput(){

	}

	public void setup(){
		Gdx.input.setInputProcessor(im);
	}

	public void add(final InputProcessor ip){
		im.addProcessor(ip);
	}

	public void add(final int index, final InputProcessor ip){
		im.addProcessor(index, ip);
	}

	public void remove(final InputProcessor ip){
		im.removeProcessor(ip);
	}

	private InputMultiplexer im = new InputMultiplexer();
}
