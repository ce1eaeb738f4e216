// Stand-in for jtem's numericalMethods Delaunay triangulation; JTS does the work.
package de.jtem.numericalMethods.geometry.meshGeneration.ruppert;

import java.util.*;
import org.locationtech.jts.algorithm.locate.IndexedPointInAreaLocator;
import org.locationtech.jts.geom.*;
import org.locationtech.jts.triangulate.ConformingDelaunayTriangulationBuilder;

public class Delaunay {
	static final GeometryFactory GF = new GeometryFactory();
	final List<Coordinate> sites = new ArrayList<>();
	final List<Coordinate[]> segments = new ArrayList<>();
	IndexedPointInAreaLocator inside;
	List<Coordinate[]> triangles;
	private int[] indices;
	private double[] points;
	/** Length of the diagonal of the input's bounding box. */
	double extent;

	/** Triangulates the convex hull of the points x0,y0,x1,y1,... */
	public Delaunay(double[] p) {
		addPoints(p, false);
		triangulate();
	}

	/** Triangulates the polygon whose first ring is the outline and further rings are holes. */
	public Delaunay(double[][] rings) {
		LinearRing[] lr = new LinearRing[rings.length];
		for (int i = 0; i < rings.length; i++) lr[i] = GF.createLinearRing(addPoints(rings[i], true));
		inside = new IndexedPointInAreaLocator(GF.createPolygon(lr[0], Arrays.copyOfRange(lr, 1, lr.length)));
		triangulate();
	}

	private Coordinate[] addPoints(double[] p, boolean ring) {
		int n = p.length / 2;
		Coordinate[] c = new Coordinate[ring ? n + 1 : n];
		for (int i = 0; i < n; i++) sites.add(c[i] = new Coordinate(p[2 * i], p[2 * i + 1]));
		if (ring) {
			c[n] = c[0];
			for (int i = 0; i < n; i++) segments.add(new Coordinate[] {c[i], c[i + 1]});
		}
		return c;
	}

	/**
	 * Conforming Delaunay of sites and segments; keeps the triangles inside, counter-clockwise,
	 * without the flat ones that rounding leaves between points on one line.
	 */
	void triangulate() {
		if (extent == 0) {
			Envelope env = new Envelope();
			sites.forEach(env::expandToInclude);
			extent = Math.hypot(env.getWidth(), env.getHeight());
		}
		ConformingDelaunayTriangulationBuilder b = new ConformingDelaunayTriangulationBuilder();
		b.setTolerance(1e-5 * extent); // merging nearly equal points keeps JTS from failing at sharp corners
		b.setSites(GF.createMultiPointFromCoords(sites.toArray(new Coordinate[0])));
		if (!segments.isEmpty())
			b.setConstraints(GF.createMultiLineString(segments.stream().map(GF::createLineString).toArray(LineString[]::new)));
		Geometry g = b.getTriangles(GF);
		Map<Coordinate, Integer> index = new HashMap<>();
		List<Coordinate> pts = new ArrayList<>();
		List<Integer> idx = new ArrayList<>();
		triangles = new ArrayList<>();
		for (Coordinate c : sites) index.computeIfAbsent(c, k -> { pts.add(k); return pts.size() - 1; });
		for (int i = 0; i < g.getNumGeometries(); i++) {
			Coordinate[] t = Arrays.copyOf(g.getGeometryN(i).getCoordinates(), 3);
			if (Triangle.area(t[0], t[1], t[2]) <= 1e-9 * Math.pow(Triangle.longestSideLength(t[0], t[1], t[2]), 2)
					|| inside != null && inside.locate(Triangle.centroid(t[0], t[1], t[2])) != Location.INTERIOR) continue;
			if (!Triangle.isCCW(t[0], t[1], t[2])) t = new Coordinate[] {t[0], t[2], t[1]};
			triangles.add(t);
			for (Coordinate c : t) idx.add(index.computeIfAbsent(c, k -> { pts.add(k); return pts.size() - 1; }));
		}
		indices = idx.stream().mapToInt(Integer::intValue).toArray();
		points = pts.stream().flatMapToDouble(c -> Arrays.stream(new double[] {c.x, c.y})).toArray();
	}

	public int[] getIndices() { return indices; }

	public double[] getPoints() { return points; }
}
