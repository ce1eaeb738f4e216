/*
 * Collects clicked points into a shape whose point count must fit a Type. update() places a cursor
 * point curP at the world position, snapping its direction from the last point to 45-degree steps
 * and then to a grid when enabled, before the constrain hook runs; add() stores a copy of curP and
 * remove() drops the newest point. create() returns the points oldest first and empties the stack
 * only when the count is valid.
 */
package mapeditor.modes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import config.Config;

import java.util.ArrayList;
import java.util.Stack;

import systems.Camera;

public class PolygonMaker
{
    /**
     * Each value sets the point counts create() accepts: Polygon 3 or more, ChainOrPoint 1 or
     * more, Chain 2 or more, Line exactly 2, Triangle exactly 3, LineOrPoint 1 or 2.
     */
    enum Type
    {
        Polygon,
        ChainOrPoint,
        Chain,
        Line,
        Triangle,
        LineOrPoint
    }


    protected final Stack<Vector2> positions = new Stack<>();
    private final Vector2 curP = new Vector2();
    private final Type type;
    private final Boolean constraint8Way;
    /**
     * A value of 0 or less turns grid snapping off.
     */
    private final float gridSize;

    public PolygonMaker(Type type)
    {
        this(type ,false ,0);
    }

    public PolygonMaker(Type type ,boolean constraint8Way ,float gridSize)
    {
        this.type = type;
        this.constraint8Way = constraint8Way;
        this.gridSize = gridSize;
    }



    /**
     * On an invalid count the list is empty and the points stay, so the user can keep adding; on
     * success the list holds the same Vector2 objects that were stacked.
     */
    public ArrayList<Vector2> create()
    {
        ArrayList<Vector2> ret = new ArrayList<Vector2>();
        boolean isValid = false;
        switch (type)
        {
            case Polygon:
                isValid = positions.size() > 2;
                break;
            case ChainOrPoint:
                isValid = positions.size() > 0;
                break;
            case Chain:
                isValid = positions.size() > 1;
                break;
            case Line:
                isValid = positions.size() == 2;
                break;
            case Triangle:
                isValid = positions.size() == 3;
                break;
            case LineOrPoint:
                isValid = positions.size() == 2 || positions.size() == 1;
                break;
        }

        if (isValid)
        {
            for (Vector2 p : positions)
                ret.add(p);

            positions.clear();
            return ret;
        } else
        {
            return ret;
        }
    }

    protected void constrain(Vector2 inOut)
    {

    }

    public void update(Vector2 worldPos)
    {

        curP.set(worldPos.x ,worldPos.y);

        if (constraint8Way && !positions.isEmpty())
        {
            // snap the direction from the last point to the nearest multiple of 45 degrees
            Vector2 diff = new Vector2(curP.x -  positions.peek().x ,curP.y - positions.peek().y);
            // Example: last point (0,0), cursor (10,3): atan2 gives about 0.29 rad, 0.29/(PI/4)
            // rounds to 0, so curP becomes about (10.44,0), keeping the original distance.
            float dir = (float) MathUtils.atan2(diff.y ,diff.x);
            float dist = diff.len();

            final float factor = (float) Math.PI / 4;
            float newDir = MathUtils.round(dir / factor) * factor;
            curP.x = positions.peek().x + MathUtils.cos(newDir) * dist;
            curP.y = positions.peek().y + MathUtils.sin(newDir) * dist;
        }

        // Grid snapping follows the angle snap: with gridSize 0.5, an x of 10.44 becomes
        // round(20.88)*0.5 = 10.5.
        if (gridSize > 0)
        {
            curP.x = Math.round(curP.x / gridSize) * gridSize;
            curP.y = Math.round(curP.y / gridSize) * gridSize;
        }

        constrain(curP);
    }

    public void add()
    {
        // A cursor within 0.00001 of the last point is ignored so repeated adds at one spot don't
        // stack duplicates; a copy is stored because curP is reused by every update().
        if (positions.isEmpty() || !positions.peek().epsilonEquals(curP ,0.00001f))
            addPoint(new Vector2(curP.x ,curP.y));
    }

    protected void addPoint(Vector2 newPoint)
    {
        positions.add(newPoint);
    }


    public void remove()
    {
        if (!positions.isEmpty())
            positions.pop();
    }

    public void draw(SpriteBatch sb ,ShapeRenderer sr ,Camera camera)
    {
        sb.flush();
        sr.begin(ShapeRenderer.ShapeType.Filled);
        sr.setProjectionMatrix(camera.combinedMatrix());


        sr.setColor(0f ,0.5f ,0f ,1);
        Vector2 last = null;
        for (Vector2 p : positions)
        {
            if (last != null)
                sr.rectLine(last.x * Config.PixelPerMeter() ,last.y * Config.PixelPerMeter() ,p.x * Config.PixelPerMeter() ,p.y * Config.PixelPerMeter() ,2);

            last = p;
        }

        if (last != null)
        {
            sr.setColor(1f ,0f ,0f ,1);
            sr.rectLine(last.x * Config.PixelPerMeter() ,last.y * Config.PixelPerMeter() ,curP.x * Config.PixelPerMeter() ,curP.y * Config.PixelPerMeter() ,2);
        }

        // The cursor dot is red when a point exists, since the red set above is still current, and
        // green otherwise.
        sr.circle(curP.x * Config.PixelPerMeter() ,curP.y * Config.PixelPerMeter() ,4);


        sr.end();
        sb.flush();
    }

    public void clear()
    {
        positions.clear();
    }
}
