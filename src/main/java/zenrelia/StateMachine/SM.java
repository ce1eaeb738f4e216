/*
 * Runs one named state at a time, each a State kept in a map under its name. update() advances the
 * active state and, when it returns another name, calls onLeave on the old state and onEnter with
 * a null payload on the new one; setState() switches explicitly and can pass a payload. The active
 * name and state live in one reused Pair, and timeRunning counts time since the last switch.
 */
package zenrelia.StateMachine;

import java.util.HashMap;
import java.util.Map;

import zenrelia.general.Pair;
import zenrelia.general.Timer;

public class SM
{

    /**
     * Base for states; every hook does nothing by default, and an update that returns a non-null
     * name asks the machine to switch to that state.
     */
    private static abstract class State<P>
    {


        protected String update(float dTime)
        {
            return null;
        }

        public void onLeave()
        {
        }


        public void onEnter(P payload)
        {
        }

        protected float percentageFinished()
        {
            return 0;
        }

        protected float getTimeLeft()
        {
            return 0;
        }

        protected void reset()
        {
        }

    }

    /**
     * Counts down a Timer built from ttl and moves to next when it finishes; onUpdate can request
     * an earlier switch.
     */
    public static class TimedState<P> extends State<P>
    {
        private final Timer t;
        private final String next;


        public TimedState(float ttl ,String next)
        {
            super();
            assert (ttl >= 0);
            t = new Timer(ttl);
            this.next = next;
        }

        @Override
        public void onEnter(P payload)
        {
            t.reset();
        }

        @Override
        protected float percentageFinished()
        {
            return t.percentageFinished();
        }

        @Override
        protected final String update(float dTime)
        {
            t.update(dTime);
            // Both ways out reset the timer: the finished case returns next, the other returns
            // whatever name onUpdate gave.
            if (t.isFinished())
            {
                t.reset();
                return next;
            } else
            {
                String un = onUpdate(dTime);

                if (un != null)
                {
                    t.reset();
                    return un;
                } else
                {
                    return null;
                }
            }
        }

        public String onUpdate(float dTime)
        {
            return null;
        }

        @Override
        protected void reset()
        {
            t.reset();
        }

        @Override
        protected float getTimeLeft()
        {
            // Reports the Timer's time field as the time left.
            return t.time;
        }

    }

    /**
     * State with no timer; it switches only when onUpdate returns a name.
     */
    public static class BaseState<P> extends State<P>
    {

        public BaseState()
        {
            super();
        }

        @Override
        protected final String update(float dTime)
        {
            return onUpdate(dTime);
        }

        public String onUpdate(float dTime)
        {
            return null;
        }

    }


    private final Map<String ,State<?>> map = new HashMap<String ,State<?>>();
    private Pair<String ,State<?>> active = null;
    /**
     * The single Pair that active points to after the first switch; its fields are overwritten in
     * place on every switch.
     */
    private final Pair<String ,State<?>> tmpActive = new Pair<String ,State<?>>();


    private float timeRunning = 0;

    public void addState(String s ,State<?> t ,boolean setActive)
    {
        addState(s ,t);

        if (setActive)
        {
            setState(s);
        }
    }

    public void addState(String s ,State<?> t)
    {
        map.put(s ,t);
    }


    public String getActive()
    {
        if (active == null)
        {
            return null;
        }
        return active.first;
    }

    public float percentageFinished()
    {
        if (active == null || active.second == null)
        {
            return 0;
        }
        return active.second.percentageFinished();
    }



    public void update(float dTime)
    {
        if (active != null)
        {
            String n = active.second.update(dTime);
            // Time is added before the transition check, so on a switching frame this dTime is
            // discarded when timeRunning is set to 0 below.
            timeRunning+= dTime;

            if (n != null)
            {
                State<?> ns = map.get(n);
                // The assert checks only with assertions enabled; otherwise an unknown name runs
                // onLeave and then fails with a NullPointerException at onEnter.
                assert (ns != null);

                active.second.onLeave();
                (ns).onEnter(null);
                active = tmpActive;
                active.first = n;
                active.second = ns;

                timeRunning = 0;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <P>void setState(String s ,boolean forceRestart ,P payload)
    {

        State<?> nt = map.get(s);

        // Unchecked cast: the payload type is not verified against the state's P.
        State<P> n = (State<P>) nt;
        assert (n != null);

        // Setting the state that is already active does nothing, payload included, unless
        // forceRestart is true; then onLeave, reset and onEnter all run on that same state.
        if (active == null || (forceRestart) || active.second != n)
        {
            if (active != null)
            {
                active.second.onLeave();
            }

            if (forceRestart)
                n.reset();

            n.onEnter(payload);
            active = tmpActive;
            active.first = s;
            active.second = n;

            timeRunning = 0;
        }
    }

    public float getTimeRunning()
    {
        return timeRunning;
    }

    public <P>void setState(String s, P payload)
    {
        setState(s ,false, payload);

    }
    public void setState(String s ,boolean forceRestart)
    {
        setState(s, forceRestart, null);
    }

    public void setState(String s)
    {
        setState(s ,false);
    }

    /**
     * True if the active name matches any of names; with no names it is false.
     */
    public boolean isActive(String... names)
    {
        boolean found = false;
        for (String name : names)
            found = found || isActive(name);

        return found;

    }

    public boolean isActive(String string)
    {
        if (active != null && active.first.equals(string))
            return true;

        return false;
    }

    /**
     * Returns 0 when nothing is active; BaseState also reports 0.
     */
    public float getTimeLeft()
    {
        if (active == null || active.second == null)
        {
            return 0;
        }
        return active.second.getTimeLeft();
    }



}
