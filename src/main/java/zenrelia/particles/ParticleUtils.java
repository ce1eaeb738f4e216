/*
 * Static helpers that change every emitter of a ParticleEffect in place. Angles and rotations are
 * taken in radians and converted to the degree values that emitters store. setAngle also rotates
 * each emitter's offset and spawn-size vector by the same angle.
 */
package zenrelia.particles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter.GradientColorValue;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter.RangedNumericValue;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter.ScaledNumericValue;
import com.badlogic.gdx.math.MathUtils;

public class ParticleUtils {
	public static void setAngle(ParticleEffect pe, float angle) {
		for(ParticleEmitter pem : pe.getEmitters()) {
			// Adds the angle in degrees to both ends of the high range, so repeated calls build
			// up. For example, PI/2 adds 90 to each end.
			pem.getAngle().setHigh(pem.getAngle().getHighMin() + angle / MathUtils.PI * 180, pem.getAngle().getHighMax() + angle / MathUtils.PI * 180);
			RangedNumericValue xo = pem.getXOffsetValue();
			RangedNumericValue yo = pem.getYOffsetValue();
			// Only the low minimum is read, so each offset is treated as one fixed value.
			float xOffset = xo.getLowMin(), yOffset = yo.getLowMin();
			// This is a 2D rotation, since cos(a+PI/2) is -sin(a) and sin(a+PI/2) is cos(a). With
			// angle PI/2, an offset of (2,0) becomes (0,2).
			float newXOffset = 0 + MathUtils.cos(angle) * xOffset + MathUtils.cos(angle + MathUtils.PI / 2) * yOffset;
			float newYOffset = 0 + MathUtils.sin(angle) * xOffset + MathUtils.sin(angle + MathUtils.PI / 2) * yOffset;
			ScaledNumericValue sw = pem.getSpawnWidth(), sh = pem.getSpawnHeight();
			float swv = sw.getHighMin(), shv = sh.getHighMin();
			// Spawn width and height are rotated the same way and can come out negative. With
			// angle PI, width 4 and height 0 become -4 and 0.
			float newSwv = MathUtils.cos(angle) * swv + MathUtils.cos(angle + MathUtils.PI / 2) * shv;
			float newShv = MathUtils.sin(angle) * swv + MathUtils.sin(angle + MathUtils.PI / 2) * shv;
			xo.setLow(newXOffset, newXOffset);
			yo.setLow(newYOffset, newYOffset);
			sw.setHigh(newSwv);
			sh.setHigh(newShv);
		}
	}
	public static void setRotation(ParticleEffect pe, float min, float max) {
		for(ParticleEmitter pem : pe.getEmitters()) {
			pem.getRotation().setHigh(min / MathUtils.PI * 180, max / MathUtils.PI * 180);
		}
	}
	public static void setLife(ParticleEffect pe, float min, float max) {
		for(ParticleEmitter pem : pe.getEmitters()) {
			pem.getLife().setHigh(min, max);
		}
	}
	public static void setSpawnSize(ParticleEffect pe, float width, float height) {
		for(ParticleEmitter pem : pe.getEmitters()) {
			pem.getSpawnWidth().setHigh(width);
			pem.getSpawnWidth().setLow(width);
			pem.getSpawnHeight().setHigh(height);
			pem.getSpawnHeight().setLow(height);
		}
	}
	public static void setOffset(ParticleEffect pe, float x, float y) {
		for(ParticleEmitter pem : pe.getEmitters()) {
			pem.getXOffsetValue().setLow(x);
			pem.getYOffsetValue().setLow(y);
		}
	}
	public static void setVelocity(ParticleEffect pe, float p) {
		for(ParticleEmitter pem : pe.getEmitters()) {
			pem.getVelocity().setHigh(p);
		}
	}
	public static void setEmission(ParticleEffect pe, float emission) {
		for(ParticleEmitter pem : pe.getEmitters()) {
			// Emission of 0.01 or less resets the emitter. Otherwise, an emitter whose old high
			// maximum was zero or less is started first. The check must come before setHigh, which
			// overwrites the value being tested.
			if(emission <= .01f) pem.reset();
			else if(pem.getEmission().getHighMax() <= 0) pem.start();
			pem.getEmission().setHigh(emission);
		}
	}
	public static void color(ParticleEffect pe, Color color) {
		for(ParticleEmitter pem : pe.getEmitters()) {
			GradientColorValue sv = pem.getTint();
			float[] colors = sv.getColors();
			// The tint array stores one RGB triple per gradient stop and no alpha. Every stop gets
			// the same colour, so two stops mean six floats and i runs over 0 and 1.
			for(int i = 0; i < colors.length / 3; i++) {
				colors[i * 3] = color.r;
				colors[i * 3 + 1] = color.g;
				colors[i * 3 + 2] = color.b;
			}
			sv.setColors(colors);
		}
	}
}
