// Stand-in for jtem's numericalMethods Ruppert mesh refinement, built on the JTS triangulation.
package de.jtem.numericalMethods.geometry.meshGeneration.ruppert;

import java.util.*;
import org.locationtech.jts.geom.*;

public class Ruppert extends Delaunay {
	private static final int MAX_POINTS = 50000;
	private double maxArea = Double.MAX_VALUE, minAngle = 0;

	public Ruppert(double[][] rings) { super(rings); }

	public void setAreaConstraint(double area) { maxArea = area; }

	/** Smallest wanted angle in degrees. */
	public void setAngleConstraint(double degrees) { minAngle = degrees; }

	/**
	 * Inserts circumcentres of triangles that are too large or too thin and splits the boundary
	 * segments that they would encroach, until none is left; thin triangles whose shortest edge is
	 * below a thousandth of the outline's extent are kept. Stops when JTS fails on the new points.
	 */
	public void refine() {
		double minLen = 1e-3 * extent;
		while (sites.size() + segments.size() < MAX_POINTS) {
			boolean changed = false;
			List<Coordinate> added = new ArrayList<>();
			triangles.sort(Comparator.comparingDouble(t -> -Triangle.area(t[0], t[1], t[2])));
			for (Coordinate[] t : triangles) {
				double a = t[0].distance(t[1]), b = t[1].distance(t[2]), c = t[2].distance(t[0]);
				double shortest = Math.min(a, Math.min(b, c));
				double angle = Math.toDegrees(Math.asin(Math.min(1, 2 * Triangle.area(t[0], t[1], t[2]) / (a * b * c) * shortest)));
				if (Triangle.area(t[0], t[1], t[2]) <= maxArea && (angle >= minAngle || shortest < minLen)) continue;
				Coordinate cc = Triangle.circumcentre(t[0], t[1], t[2]);
				double r = cc.distance(t[0]);
				Coordinate[] s = segments.stream().filter(e -> (e[0].x - cc.x) * (e[1].x - cc.x) + (e[0].y - cc.y) * (e[1].y - cc.y) < 0).findFirst().orElse(null);
				if (s != null) {
					if (s[0].distance(s[1]) < minLen) continue;
					Coordinate m = new Coordinate((s[0].x + s[1].x) / 2, (s[0].y + s[1].y) / 2);
					segments.remove(s);
					segments.add(new Coordinate[] {s[0], m});
					segments.add(new Coordinate[] {m, s[1]});
					changed = true;
				} else if (inside.locate(cc) == Location.INTERIOR && added.stream().allMatch(p -> p.distance(cc) >= r / 2)) {
					added.add(cc);
					changed = true;
				}
			}
			sites.addAll(added);
			if (!changed) return;
			try {
				triangulate();
			} catch (RuntimeException e) { // JTS gave up on these points: keep the last mesh
				return;
			}
		}
	}
}
