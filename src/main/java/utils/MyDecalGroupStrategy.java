/*
 * Sorts decals into render groups by their value field and sets OpenGL blend and depth state for
 * each group. beforeGroups binds the one shared shader with the camera's combined matrix, then
 * beforeGroup and afterGroup bracket each group's draws.
 */
package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.GroupStrategy;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class MyDecalGroupStrategy implements GroupStrategy, Disposable {

	private ShaderProgram defaultShader;
	/**
	 * Any other decal value still draws with blending on, but prints a warning.
	 */
	public static final int GROUP_NORMAL = 0, GROUP_NO_DEPTH = 1, GROUP_SUBTRACTIVE = 2;
	
	private Camera camera;
	
	public MyDecalGroupStrategy(ShaderProgram defaultShader, Camera camera){
		this.camera = camera;
		this.defaultShader = defaultShader;
	}
	
	public void setCamera(Camera camera){
		this.camera=camera;
	}
	
	public Camera getCamera(){
		return this.camera;
	}
	
	@Override
	public int decideGroup (Decal decal) {
		return decal.value; //Le groupe vient du champ value du Decal : ceux avec value=2 sont soustractifs
	}
	
	@Override
	public void beforeGroup (int group, Array<Decal> contents) {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		if(group==GROUP_NO_DEPTH){
			Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthMask(false);
		}
		else if(group==GROUP_NORMAL){
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthMask(false);
		}
		else if(group==GROUP_SUBTRACTIVE){
			Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
			// Subtracts source from destination colour; afterGroup restores the additive equation
			// so later groups blend normally.
			Gdx.gl.glBlendEquation(GL20.GL_FUNC_SUBTRACT);
		}
		else{
			System.out.println("Unknown group for decal");
		}
	}

	@Override
	public void afterGroup (int group) {
		if(group==GROUP_SUBTRACTIVE){
			Gdx.gl.glBlendEquation(GL20.GL_FUNC_ADD);
		}
		// Only the normal group, which re-enables depth testing in beforeGroup, is depth tested.
		Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
	}

	@Override
	public void beforeGroups () {
		defaultShader.begin();
		// Read once per flush, so a camera set with setCamera applies from the next beforeGroups.
		defaultShader.setUniformMatrix("u_projTrans", camera.combined);
		defaultShader.setUniformi("u_texture", 0);
	}

	@Override
	public void afterGroups () {
	}

	@Override
	public ShaderProgram getGroupShader (int group) {
		return defaultShader;
	}

	@Override
	public void dispose () {
	}


}
