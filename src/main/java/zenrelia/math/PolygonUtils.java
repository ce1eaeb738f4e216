/*
 * Geometry helpers on Vector2R vertex lists: segment intersection, point-in-polygon, winding
 * order, area, boolean operations and a pipeline that breaks an arbitrary outline into small
 * convex counter-clockwise pieces. generalPolygon2Box2D drives that pipeline:
 * splitSelfIntersecting cuts the outline into simple loops, convexifyPolygon splits each loop at
 * reflex vertices, splitPolygon caps the vertex count, and convexifyPolygon runs again on the
 * halves. Boolean operations go through the PolyDefault clipper and JavaGeom's Polygons2D, and
 * most results pass through simplify to drop collinear and near-duplicate vertices. The only
 * shared state is two static thresholds, and makePolygonCCW, splitPolygon and convexifyPolygon may
 * reorder the caller's list in place.
 */
package zenrelia.math;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.seisw.util.geom.Poly;
import com.seisw.util.geom.PolyDefault;
import com.seisw.util.geom.Rectangle2D;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import math.geom2d.Point2D;
import math.geom2d.circulinear.CirculinearContinuousCurve2D;
import math.geom2d.circulinear.CirculinearCurves2D;
import math.geom2d.line.DegeneratedLine2DException;
import math.geom2d.line.Line2D;
import math.geom2d.polygon.LinearRing2D;
import math.geom2d.polygon.Polygon2D;
import math.geom2d.polygon.Polygons2D;
import math.geom2d.polygon.SimplePolygon2D;

import zenrelia.general.Pair;

public class PolygonUtils {


    /**
     * Solves both segments parametrically: denom is the cross product of the two directions, ua is
     * the position along the first segment and ub along the second, and the segments meet when
     * both lie in [0,1], endpoints included. Parallel or collinear segments return false even when
     * they overlap. Example: (0,0)-(2,0) against (1,-1)-(1,1) gives denom 4, ua 0.5 and ub 0.5, so
     * true.
     */
    public static boolean lineIntersect(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float denom = ((y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1));

        if (denom == 0.f)
            return false;

        float ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / denom;
        float ub = ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3)) / denom;

        if (ua >= 0.f && ua <= 1.f && ub >= 0.f && ub <= 1.f) {
            return true;
        }
        return false;
    }

    /**
     * Returns ua unclamped, so values outside [0,1] describe a crossing of the infinite lines
     * beyond the first segment; parallel input returns 0, which matches a crossing at (x1,y1).
     */
    public static float getLineIntersectionFraction(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float denom = ((y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1));

        if (denom == 0.f)
            return 0.f;

        float ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / denom;

        return ua;
    }

    /**
     * Same test as lineIntersect, but the hit point is interpolated along the first segment with
     * ua; null means parallel or no crossing. The example above yields (1,0).
     */
    public static Vector2 getLineIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {

        float denom = ((y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1));

        if (denom == 0.f)
            return null;

        float ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / denom;
        float ub = ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3)) / denom;

        if (ua >= 0.f && ua <= 1.f && ub >= 0.f && ub <= 1.f) {
            return new Vector2(x1 * (1.f - ua) + x2 * ua, y1 * (1.f - ua) + y2 * ua);
        }
        return null;
    }

    /**
     * Distance comes from JavaGeom's Line2D; if that call throws DegeneratedLine2DException, the
     * catch falls through to the plain point distance below.
     */
    public static float dist2lineSegment(Vector2R p1, Vector2R p2, Vector2 point) {
        try {
            return (float) (new Line2D(new Point2D(p1.x, p1.y), new Point2D(p2.x, p2.y)).distance(point.x, point.y));
        } catch (DegeneratedLine2DException e) {
        }
        // A degenerate segment yields the distance to its single point.
        return point.dst(p1.x, p1.y);
    }

    /**
     * Each output vertex is input vertex i+1, so the result is rotated by one against the input.
     * The vertex is pushed by `by` along the negated mean of its two unit edge directions.
     * Example: for the CCW square (0,0),(1,0),(1,1),(0,1), vertex (1,0) has n1 (-1,0) and n2
     * (0,1), giving normal (0.707,-0.707), so it moves to (1+0.707by, -0.707by).
     */
    public static ArrayList<Vector2R> enlargeConvexPolygon(ArrayList<Vector2R> points, float by) {
        assert isPolygonCCW(points);
        ArrayList<Vector2R> ret = new ArrayList<Vector2R>();
        for (int i = 0; i < points.size(); i++) {
            Vector2R prev = points.get(i % points.size());
            Vector2R cur = points.get((i + 1) % points.size());
            Vector2R next = points.get((i + 2) % points.size());

            Vector2R n1 = new Vector2R(prev.x - cur.x, prev.y - cur.y).nor();
            Vector2R n2 = new Vector2R(next.x - cur.x, next.y - cur.y).nor();
            Vector2R normal = new Vector2R(-(n1.x + n2.x) / 2f, -(n1.y + n2.y) / 2f).nor();
            ret.add(new Vector2R(cur.x + normal.x * by, cur.y + normal.y * by));
        }
        return ret;
    }

    /**
     * Lists of three or fewer points are returned as the same list, unchanged and not reordered.
     * Larger input goes through JavaGeom's Graham scan; an empty hull yields an empty list.
     */
    public static List<Vector2R> convexHull(List<Vector2R> points) {
        if (points.size() <= 3) return points;
        ArrayList<Point2D> pp = new ArrayList<Point2D>();
        for (Vector2R p : points) {
            pp.add(new Point2D(p.x, p.y));
        }
        Polygon2D poly = new math.geom2d.polygon.convhull.GrahamScan2D().convexHull(pp);
        ArrayList<Vector2R> ret = new ArrayList<Vector2R>();
        if (!poly.isEmpty()) {
            for (int i = 0; i < poly.vertexNumber(); i++) {
                ret.add(new Vector2R((float) poly.vertex(i).getX(), (float) poly.vertex(i).getY()));
            }
            return ret;
        }
        return ret;
    }

    /**
     * Uses an even-odd rule on JavaGeom's winding number: any odd count, including -1 from a
     * clockwise outline, counts as inside, while a point wound twice counts as outside.
     */
    public static boolean pointInPolygon(float xp, float yp, List<Vector2R> poly) {
        assert (poly.size() > 2);
        ArrayList<Point2D> polyp = new ArrayList<Point2D>();
        for (Vector2R p : poly) {
            polyp.add(new Point2D(p.x, p.y));
        }

        int windingNumber = Polygons2D.windingNumber(polyp, new Point2D(xp, yp));
        if ((windingNumber % 2) != 0)
            return true; // inside the curve
        return false;
    }

    /**
     * Wraps the array as a list view without copying its elements.
     */
    public static boolean pointInPolygon(float xp, float yp, Vector2R[] poly) {
        return pointInPolygon(xp, yp, Arrays.asList(poly));
    }

    /**
     * Reverses in place by swapping index i with size-1-i over the first half; for five elements
     * it swaps (0,4) and (1,3) and leaves the middle one.
     */
    private static void revert(ArrayList<Vector2R> v) {
        for (int i = 0; i < v.size() / 2; i++) {
            Vector2R temp = v.get(i);
            v.set(i, v.get(v.size() - i - 1));
            v.set(v.size() - i - 1, temp);
        }

    }

    /**
     * Any outline whose signed area is not positive is reversed, including a degenerate one with
     * zero area, which still fails the assertion when assertions are enabled.
     */
    public static void makePolygonCCW(ArrayList<Vector2R> vertices) {
        if (!isPolygonCCW(vertices)) {
            revert(vertices);
        }
        isPolygonCCW(vertices);
        assert (isPolygonCCW(vertices));
    }

    /**
     * Shoelace sum, equal to twice the signed area; positive means counter-clockwise with y
     * pointing up. Example: (0,0),(1,0),(0,1) sums to 1, so true. An empty or single-vertex list
     * sums to 0 and returns false.
     */
    public static boolean isPolygonCCW(ArrayList<Vector2R> vertices) {
        float sum = 0f;
        int max = vertices.size() - 1;
        for (int i = 0; i < vertices.size(); i++) {
            Vector2R point1 = vertices.get(i);
            Vector2R point2 = vertices.get(i == max ? 0 : i + 1);
            sum += point1.x * point2.y - point2.x * point1.y;
        }

        if (sum > 0.0) return true;
        else return false;
    }

    /**
     * Intersects the ray from ray.first through ray.second, extended past it, with a segment using
     * cross products of b = ray.first - segment.first. ray_pos is measured in lengths of rayDelta
     * and must be strictly positive, so a hit exactly at ray.first is ignored; segement_pos must
     * lie in [0,1]. Parallel lines return null.
     */
    private static Vector2R hitRay(Pair<Vector2R, Vector2R> ray, Pair<Vector2R, Vector2R> segment) {
        Vector2 segmentDelta = new Vector2(segment.second.x - segment.first.x, segment.second.y - segment.first.y);
        Vector2 rayDelta = new Vector2(ray.second.x - ray.first.x, ray.second.y - ray.first.y);
        Vector2 b = new Vector2(ray.first.x - segment.first.x, ray.first.y - segment.first.y);

        float ray_numerator = segmentDelta.crs(b);
        float segement_numerator = rayDelta.crs(b);
        float denominator = rayDelta.crs(segmentDelta);

        if (denominator == 0.f) return null;

        float ray_pos = ray_numerator / denominator;
        float segement_pos = segement_numerator / denominator;

        if (segement_pos < 0 || segement_pos > 1) {
            return null;
        }
        if (ray_pos <= 0.f) {
            return null;
        }
        return new Vector2R(ray.first.x + rayDelta.x * ray_pos, ray.first.y + rayDelta.y * ray_pos);
    }

    /**
     * Compares gradients dx/dy of the edges into and out of each vertex, measured against the
     * original neighbours, not the kept ones. Horizontal edges divide by zero: for the square with
     * midpoint (1,0) between (0,0) and (2,0), both gradients are -Infinity, so (1,0) is dropped. A
     * repeated point yields NaN, which never compares equal, so only the squared-distance test
     * removes it. Comparison is exact, so nearly collinear points stay.
     */
    public static ArrayList<Vector2R> simplify(ArrayList<Vector2R> vertices) {
        ArrayList<Vector2R> simple = new ArrayList<Vector2R>();
        int max = vertices.size() - 1;
        int pcount = 0;
        for (int i = 0; i < vertices.size(); i++) {
            //Get three points in sequence
            Vector2R last = i == 0 ? vertices.get(max) : vertices.get(i - 1);
            Vector2R point = vertices.get(i);
            Vector2R next = i == max ? vertices.get(0) : vertices.get(i + 1);

            //Calculate the gradient between the last point and the current point
            float gradient1 = (last.x - point.x) / (last.y - point.y);
            //Calculate the gradient between the current point and the next point
            float gradient2 = (point.x - next.x) / (point.y - next.y);
            //Keep the point only if it is not collinear and not too close to the last one
            if (gradient1 != gradient2 && point.dst2(last) > Box2DUniqueVertexThreshold) {
                pcount++;
                simple.add(new Vector2R(point.x, point.y));
            }
        }
        // pcount equals the kept count, so fewer than three survivors yield an empty list rather
        // than a degenerate outline.
        return pcount > 2 ? simple : new ArrayList<Vector2R>();
    }

    /**
     * Order matters: self-intersections are removed first because convexifyPolygon casts rays that
     * assume a simple outline, and the second convexify pass handles halves from splitPolygon that
     * are not convex.
     */
    public static ArrayList<ArrayList<Vector2R>> generalPolygon2Box2D(ArrayList<Vector2R> input) {
        ArrayList<ArrayList<Vector2R>> intermediate = splitSelfIntersecting(input);
        ArrayList<ArrayList<Vector2R>> out = new ArrayList<ArrayList<Vector2R>>();
        for (ArrayList<Vector2R> i : intermediate) {
            out.addAll(convexifyPolygon(i));
        }
        // Caps every piece at 8 vertices before the final convexify pass.
        ArrayList<ArrayList<Vector2R>> intermediate2 = splitPolygons(out, 8);
        ArrayList<ArrayList<Vector2R>> ret = new ArrayList<ArrayList<Vector2R>>();
        for (ArrayList<Vector2R> i : intermediate2) {
            ret.addAll(convexifyPolygon(i));
        }
        // These checks only print a marker for each failed property; failing pieces are still
        // returned.
        for (ArrayList<Vector2R> i : ret) {
            if (i.size() < 3) System.out.println("!!!");
            if (getArea(i) < 0.001f) System.out.println("!!!");
            if (!isPolygonCCW(i)) System.out.println("!!!");
            if (isSelfIntersecting(i)) System.out.println("!!!");
            if (!areAllUnique(i)) System.out.println("!!!");
        }
        return ret;
    }

    public static ArrayList<ArrayList<Vector2R>> splitPolygons(ArrayList<ArrayList<Vector2R>> vertices, int maxVertices) {
        ArrayList<ArrayList<Vector2R>> ret = new ArrayList<ArrayList<Vector2R>>();
        for (ArrayList<Vector2R> i : vertices)
            ret.addAll(splitPolygon(i, maxVertices));
        return ret;
    }

    /**
     * Works breadth-first on a queue. Pieces with fewer than three vertices or area below 0.001
     * are discarded. A piece over the limit is cut along the chord from vertex 0 to vertex n/2: v1
     * holds 0..n/2, v2 holds n/2..n-1 plus vertex 0. Example: 12 vertices give two 7-vertex
     * halves; 9 vertices give 5 and 6. Halves are not checked for convexity.
     */
    public static ArrayList<ArrayList<Vector2R>> splitPolygon(ArrayList<Vector2R> vertices, int maxVertices) {
        ArrayList<ArrayList<Vector2R>> ret = new ArrayList<ArrayList<Vector2R>>();
        Queue<ArrayList<Vector2R>> queue = new LinkedList<ArrayList<Vector2R>>();
        queue.add(vertices);
        while (!queue.isEmpty()) {
            ArrayList<Vector2R> v = queue.poll();
            if (v.size() > 2 && !(getArea(v) < 0.001f)) {
                // The limit here is maxVertices. Pieces at or under it are made
                // CCW in place and kept.
                if (v.size() <= maxVertices) {
                    // The first piece polled is the caller's own list, so a small enough input is
                    // reordered in place and returned inside ret.
                    makePolygonCCW(v);
                    ret.add(v);
                } else {
                    int split1ID = 0;
                    int split2ID = (v.size() / 2);
                    ArrayList<Vector2R> v1 = new ArrayList<Vector2R>();
                    ArrayList<Vector2R> v2 = new ArrayList<Vector2R>();
                    for (int i = split1ID; i <= split2ID; i++) {
                        v1.add(v.get(i));
                    }
                    for (int i = split2ID; i < v.size(); i++) {
                        v2.add(v.get(i));
                    }
                    v2.add(v.get(0));
                    queue.add(v1);
                    queue.add(v2);
                }
            }
        }
        return ret;
    }

    /**
     * An empty vertex list gives 0 through the isEmpty check; callers treat areas below 0.001 as
     * degenerate.
     */
    public static float getArea(ArrayList<Vector2R> polygon) {
        PolyDefault pd = new PolyDefault();

        for (Vector2R p : polygon) {
            pd.add(p.x, p.y);
        }
        if (pd.isEmpty()) return 0;
        return (float) pd.getArea();
    }

    /**
     * The unique-vertex threshold is a squared distance: (0.5 * 0.005)^2 = 6.25e-6, so points
     * closer than 0.0025 units count as the same vertex.
     */
    private static float Box2DLinearSlop = 0.005f;
    private static float Box2DUniqueVertexThreshold = (0.5f * Box2DLinearSlop) * (0.5f * Box2DLinearSlop);

    public static boolean areAllUnique(ArrayList<Vector2R> p) {
        return areAllUnique(p, Box2DUniqueVertexThreshold);
    }

    /**
     * Checks every pair once with squared distances, so threshold must also be squared; the cost
     * grows quadratically with vertex count.
     */
    public static boolean areAllUnique(ArrayList<Vector2R> p, float threshold) {
        for (int i = 0; i < p.size(); i++) {
            for (int j = 0; j < i; j++) {
                if (p.get(i).dst2(p.get(j)) < threshold) return false;
            }
        }
        return true;
    }

    /**
     * Builds both outlines as PolyDefault and reports an overlap when their clipped intersection
     * is non-empty.
     */
    public static boolean arePolygonsIntersecting(ArrayList<Vector2R> p1, ArrayList<Vector2R> p2) {
        PolyDefault pd1 = new PolyDefault();
        PolyDefault pd2 = new PolyDefault();
        for (Vector2R p : p1) {
            pd1.add(p.x, p.y);
        }
        for (Vector2R p : p2) {
            pd2.add(p.x, p.y);
        }
        Poly intersection = pd1.intersection(pd2);
        return !intersection.isEmpty();
    }

    /**
     * Computes p1 minus p2 with the clipper and returns each resulting outline simplified. An
     * outline that simplify reduces to fewer than three vertices is still added, as an empty list.
     */
    public static ArrayList<ArrayList<Vector2R>> difference(ArrayList<Vector2R> p1, ArrayList<Vector2R> p2) {
        PolyDefault pd1 = new PolyDefault();
        PolyDefault pd2 = new PolyDefault();
        for (Vector2R p : p1) {
            pd1.add(p.x, p.y);
        }
        for (Vector2R p : p2) {
            pd2.add(p.x, p.y);
        }
        PolyDefault difference = (PolyDefault) pd1.difference(pd2);
        // A simple polygon holds no hole, so a hole in the result is cut through at its centre and each half is kept.
        for (int i = 0; i < difference.getNumInnerPoly(); i++) {
            // Only the first hole found is cut, since the loop breaks afterwards. Example: p1 the
            // square 0..10 and p2 the square 4..6 inside it give a hole whose centre x is 5; the
            // difference is clipped to the left rectangle 0..5 and the part outside it is added
            // back, leaving two C-shaped pieces.
            if (difference.getInnerPoly(i).isHole()) {
                Rectangle2D bounds = pd1.getBounds();
                Rectangle2D hole = difference.getInnerPoly(i).getBounds();
                double cut = (hole.getMinX() + hole.getMaxX()) / 2;
                PolyDefault left = new PolyDefault();
                left.add(bounds.getMinX(), bounds.getMinY());
                left.add(cut, bounds.getMinY());
                left.add(cut, bounds.getMaxY());
                left.add(bounds.getMinX(), bounds.getMaxY());
                Poly right = difference.difference(left);
                difference = (PolyDefault) difference.intersection(left);
                for (int j = 0; j < right.getNumInnerPoly(); j++) {
                    difference.add(right.getInnerPoly(j));
                }
                break;
            }
        }
        ArrayList<ArrayList<Vector2R>> ret = new ArrayList<ArrayList<Vector2R>>();

        if (!difference.isEmpty()) {
            int numPoly = difference.getNumInnerPoly();
            for (int i = 0; i < numPoly; i++) {
                Poly innerPoly = difference.getInnerPoly(i);
                ArrayList<Vector2R> innerRet = new ArrayList<Vector2R>();

                int num = innerPoly.getNumPoints();
                for (int j = 0; j < num; j++) {
                    innerRet.add(new Vector2R((float) innerPoly.getX(j), (float) innerPoly.getY(j)));
                }
                innerRet = PolygonUtils.simplify(innerRet);

                ret.add(innerRet);
            }
            return ret;
        }
        return ret;
    }

    /**
     * Merges two outlines with JavaGeom; an empty union passes an empty list to simplify, which
     * returns an empty list.
     */
    public static ArrayList<Vector2R> union(ArrayList<Vector2R> p1, ArrayList<Vector2R> p2) {
        SimplePolygon2D pd1 = new SimplePolygon2D();
        SimplePolygon2D pd2 = new SimplePolygon2D();
        for (Vector2R p : p1) {
            pd1.addVertex(new Point2D(p.x, p.y));
        }
        for (Vector2R p : p2) {
            pd2.addVertex(new Point2D(p.x, p.y));
        }
        Polygon2D union = Polygons2D.union(pd1, pd2);
        ArrayList<Vector2R> ret = new ArrayList<Vector2R>();
        if (!union.isEmpty()) {
            for (int i = 0; i < union.vertexNumber(); i++) {
                ret.add(new Vector2R((float) union.vertex(i).getX(), (float) union.vertex(i).getY()));
            }
        }
        return PolygonUtils.simplify(ret);
    }
    /**
     * Splits a simple outline into convex pieces. The input is first made CCW in place, so the
     * caller's list may be reversed. Each polled polygon is scanned for its first vertex that
     * turns right or goes straight; the ray from the previous vertex through it is cut against the
     * nearest other edge, the two parts are queued, and the polygon is dropped. Polygons with no
     * such vertex are simplified and kept if their area exceeds 0.001.
     */
    public static ArrayList<ArrayList<Vector2R>> convexifyPolygon(ArrayList<Vector2R> vertices) {
        ArrayList<ArrayList<Vector2R>> result = new ArrayList<ArrayList<Vector2R>>();
        ArrayDeque<ArrayList<Vector2R>> queue = new ArrayDeque<ArrayList<Vector2R>>();

        queue.clear();
        PolygonUtils.makePolygonCCW(vertices);
        queue.add(vertices);
        while (queue.size() > 0) {
            ArrayList<Vector2R> vectors = queue.remove();

            //First check if polygon is convex:
            int last_vertex = vectors.size() - 1;
            boolean is_convex = true;
            for (int current_idx = 0; current_idx < vectors.size(); current_idx++) {
                int last_idx = (current_idx == 0) ? last_vertex : current_idx - 1;
                int next_idx = (current_idx == last_vertex) ? 0 : current_idx + 1;

                Vector2R last = vectors.get(last_idx);
                Vector2R current = vectors.get(current_idx);
                Vector2R next = vectors.get(next_idx);

                Vector2 a = new Vector2(current.x - last.x, current.y - last.y);
                Vector2 b = new Vector2(next.x - current.x, next.y - current.y);


                // For a CCW outline a positive cross product is a left, convex turn. Example: last
                // (0,0), current (1,0), next (1,1) gives 1 and is convex; next (2,-1) gives -1 and
                // is reflex.
                if (a.crs(b) <= 0) { //lies on right side
                    is_convex = false;
                    //Find the closest segment hit by the ray through last and current
                    Pair<Vector2R, Vector2R> ray = new Pair<Vector2R, Vector2R>(last, current);
                    float min_distance = Float.MAX_VALUE;
                    int hit_start = -1;
                    int hit_end = -1;
                    Vector2R hit_point = null;

                    for (int start_idx = 0; start_idx < vectors.size(); start_idx++) {
                        int end_idx = (start_idx == last_vertex) ? 0 : start_idx + 1;
                        // Skips the edges starting at last and at current, which touch the ray's
                        // own vertices.
                        if (start_idx == current_idx || start_idx == last_idx) continue;
                        //ignore adjacent vertices

                        Pair<Vector2R, Vector2R> segment = new Pair<Vector2R, Vector2R>(vectors.get(start_idx), vectors.get(end_idx));
                        Vector2R res = hitRay(ray, segment);
                        if (res != null) {
                            // Squared distance from current picks the nearest crossing along the
                            // ray.
                            float distance = res.dst2(ray.second.x, ray.second.y);
                            if (distance < min_distance) {
                                hit_point = res;
                                min_distance = distance;
                                hit_start = start_idx;
                                hit_end = end_idx;
                            }
                        }
                    }
                    // With no hit only a message is printed; is_convex stays false, so the polygon
                    // is not kept.
                    if (hit_start != -1) {
                        ArrayList<Vector2R> part_a = new ArrayList<Vector2R>();
                        ArrayList<Vector2R> part_b = new ArrayList<Vector2R>();

                        // part 1: from hit_end to current (e.g. 4-6) [apply crossing point]
                        // part 2: from current to hit_start (e.g. 1-3) [apply crossing point]

                        // A-----------------B
                        //  \               /
                        //   o---i       i--o
                        //    \ /         \ /
                        //     x1          x2

                        if (!vectors.get(hit_end).epsilonEquals(hit_point, 1e-8f)) {
                            part_a.add(hit_point);
                        }
                        if (!vectors.get(hit_start).epsilonEquals(hit_point, 1e-8f)) {
                            part_b.add(hit_point);
                        }

                        // Both loops walk forward with wraparound. Example with 7 vertices,
                        // current 2 and hit edge 4→5: part_a is hit,5,6,0,1 and part_b is
                        // hit,2,3,4. part_a leaves out current because it lies on the edge from
                        // last to the hit point.
                        for (int j = hit_end; j != current_idx; j = (j == last_vertex) ? 0 : j + 1) {
                            part_a.add(vectors.get(j));
                        }

                        for (int j = current_idx; j != hit_end; j = (j == last_vertex) ? 0 : j + 1) {
                            part_b.add(vectors.get(j));
                        }

                        //Remove colinear/zero-length edges
                        ArrayList<Vector2R> part_as = PolygonUtils.simplify(part_a);
                        ArrayList<Vector2R> part_bs = PolygonUtils.simplify(part_b);

                        if (part_as.size() > 2 && PolygonUtils.getArea(part_as) > 0.001f) queue.add(part_as);
                        if (part_bs.size() > 2 && PolygonUtils.getArea(part_bs) > 0.001f) queue.add(part_bs);
                        // Only one cut is made per pass; both parts are queued and re-examined for
                        // further reflex vertices.
                        break;
                    } else {
                        //should not occur
                        System.out.println("Invalid  polygon - polygons must not overlap!");
                    }
                }
            }
            if (is_convex) {
                ArrayList<Vector2R> tmp = PolygonUtils.simplify(vectors);
                if (!tmp.isEmpty() && PolygonUtils.getArea(tmp) > 0.001f) {
                    PolygonUtils.makePolygonCCW(tmp);
                    result.add(tmp);
                }
            }
        }

        return result;
    }

    /**
     * Throws IllegalArgumentException for a zero-length segment, via getClosestPointOnSegment.
     */
    public static float getDistanceToSegment(Vector2 start, Vector2 end, Vector2 point) {
        Vector2 closestPoint = getClosestPointOnSegment(start, end, point);
        return point.dst(closestPoint);
    }

    public static float getDistanceToSegment(Vector2 start, Vector2 end, float px, float py) {
        Vector2 closestPoint = getClosestPointOnSegment(start, end, px, py);
        return closestPoint.dst(px,py);
    }

    public static Vector2 getClosestPointOnSegment(Vector2 start, Vector2 end, Vector2 point) {
        return getClosestPointOnSegment(start, end, point.x, point.y);
    }

    /**
     * Projects the point onto the segment: u is dot(p - start, d) / |d|^2, clamped to [0,1] by
     * returning copies of the endpoints. Example: start (0,0), end (4,0), point (1,3) gives u 0.25
     * and closest (1,0), distance 3; point (-2,1) gives u -0.5 and returns start.
     */
    private static Vector2 getClosestPointOnSegment(Vector2 start, Vector2 end, float px, float py) {
        float xDelta = end.x - start.x;
        float yDelta = end.y - start.y;

        if ((xDelta == 0) && (yDelta == 0)) {
            throw new IllegalArgumentException("Segment start equals segment end");
        }

        float u = ((px - start.x) * xDelta + (py - start.y) * yDelta) / (xDelta * xDelta + yDelta * yDelta);

        final Vector2 closestPoint;
        if (u < 0) {
            closestPoint = new Vector2(start);
        } else if (u > 1) {
            closestPoint = new Vector2(end);
        } else {
            closestPoint = new Vector2(start.x + u * xDelta, start.y + u * yDelta);
        }

        return closestPoint;
    }
    /**
     * Builds a JavaGeom polygon, takes its first contour as a linear ring and reports whether
     * JavaGeom finds any point where the ring crosses itself.
     */
    public static boolean isSelfIntersecting(ArrayList<Vector2R> vertices) {
        SimplePolygon2D pd = new SimplePolygon2D();

        for (Vector2R p : vertices) {
            pd.addVertex(new Point2D(p.x, p.y));
        }

        LinearRing2D lr = (LinearRing2D) pd.contours().iterator().next();
        Collection<Point2D> selfIntersections = CirculinearCurves2D.findSelfIntersections(lr);

        return (!selfIntersections.isEmpty());
    }

    /**
     * JavaGeom splits the ring at its self-intersections into continuous curves; each curve with
     * more than two vertices becomes a separate CCW outline, and smaller ones are dropped.
     */
    public static ArrayList<ArrayList<Vector2R>> splitSelfIntersecting(ArrayList<Vector2R> vertices) {
        SimplePolygon2D pd = new SimplePolygon2D();

        for (Vector2R p : vertices) {
            pd.addVertex(new Point2D(p.x, p.y));
        }


        LinearRing2D lr = (LinearRing2D) pd.contours().iterator().next();
        Collection<CirculinearContinuousCurve2D> selfIntersections = CirculinearCurves2D.splitContinuousCurve(lr);

        ArrayList<ArrayList<Vector2R>> ret = new ArrayList<ArrayList<Vector2R>>();
        for (CirculinearContinuousCurve2D si : selfIntersections) {
            if (si.vertices().size() > 2) {
                SimplePolygon2D sp = new SimplePolygon2D(si.vertices());
                if (!si.isEmpty()) {
                    ArrayList<Vector2R> alv = new ArrayList<Vector2R>();
                    for (Point2D v : sp.vertices()) {
                        alv.add(new Vector2R((float) v.x(), (float) v.y()));
                    }
                    PolygonUtils.makePolygonCCW(alv);
                    ret.add(alv);
                }
            }
        }
        return ret;
    }

    /**
     * Returns the bounding-box centre, not the centroid: triangle (0,0),(4,0),(0,2) gives (2,1),
     * while its centroid is (4/3,2/3). An empty list gives (0,0), since MAX_VALUE plus -MAX_VALUE
     * is 0.
     */
    public static Vector2R centerPoint(ArrayList<Vector2R> vertices) {
        float lx, rx, by, ty;
        lx = Float.MAX_VALUE;
        rx = -Float.MAX_VALUE;
        by = Float.MAX_VALUE;
        ty = -Float.MAX_VALUE;
        for (Vector2R p : vertices) {
            lx = Math.min(lx, p.x);
            rx = Math.max(rx, p.x);

            by = Math.min(by, p.y);
            ty = Math.max(ty, p.y);
        }
        return new Vector2R((lx + rx) / 2f, (by + ty) / 2f);
    }

    /**
     * Returns the box centre and its full width and height, with borderExtend added on each side.
     * Example: x from 1 to 5 with borderExtend 0.5 gives pos.x 3 and size.x 5.
     */
    public static Pair<Vector2, Vector2> getAABB(List<Vector2R> vertices, float borderExtend) {
        assert vertices.size() > 0;
        Vector2 pos = new Vector2();
        Vector2 size = new Vector2();

        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        for (Vector2R v : vertices) {
            minX = Math.min(minX, v.x);
            maxX = Math.max(maxX, v.x);

            minY = Math.min(minY, v.y);
            maxY = Math.max(maxY, v.y);
        }

        pos.x = ((maxX + minX) / 2f);
        pos.y = ((maxY + minY) / 2f);

        size.x = Math.abs(maxX - minX) + 2f * borderExtend;
        size.y = Math.abs(maxY - minY) + 2f * borderExtend;

        return new Pair<Vector2, Vector2>(pos, size);
    }

    /**
     * Places numSides vertices on evenly spaced angles from a random start, jittering each angle
     * by up to irregularity times half the step and each radius by a fraction up to spikeyness/2.
     * Example: 4 sides with irregularity 1 keep each angle within ±π/4 of its slot; radius 10 with
     * spikeyness 0.4 gives r in [8,12]. With irregularity at most 1 the angles never pass each
     * other, so the outline runs counter-clockwise; zero sides give an empty list.
     */
    public static ArrayList<Vector2> createRandomPolygon(int numSides, Vector2 center, float radius, float spikeyness, float irregularity) {
        ArrayList<Vector2> ret = new ArrayList<Vector2>();

        float startAngle = MathUtils.random(0,2f*MathUtils.PI);

        for (int i=0;i<numSides;i++) {
            float halfIrr = ((1.f / numSides) * 2f*MathUtils.PI) / 2f * irregularity;
            float angle = startAngle + ((float) i / (float)numSides * 2f*MathUtils.PI) + MathUtils.random(-halfIrr,halfIrr);
            float r = radius + radius * MathUtils.random(-spikeyness/2f,spikeyness/2f);

            ret.add(new Vector2(center.x + MathUtils.cos(angle) * r, center.y + MathUtils.sin(angle) * r));
        }

        return ret;
    }

}
