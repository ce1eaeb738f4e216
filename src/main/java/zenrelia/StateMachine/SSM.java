/*
 * Finite state machine where immutable StateDef objects describe states and each entry into a
 * state builds a fresh State from its def, so timed states start with their full ttl. Definitions
 * are registered with addStateDef, then init picks the first state; update(dt) lets the active
 * state count down and, when it returns a next def, replaces it and reports true. StateData
 * snapshots a state's name and, for timed states, remaining ttl, so a machine can be compared
 * against or restored from such a snapshot or from another SSM.
 */
package zenrelia.StateMachine;

import com.badlogic.gdx.math.MathUtils;

import java.util.HashMap;
import java.util.Map;

public class SSM
{

    /**
     * Runtime instance of a state; update returns the def to switch to, or null to stay.
     */
    public static abstract class State
    {
        private final StateDef def;
        public State(StateDef def)
        {
            this.def = def;
        }

        public String getName()
        {
            return def.name;
        }

        public abstract StateDef update(long dTime);
        public abstract State clone();

        /**
         * Compares the data of this state with the given data.
         * @param other
         * @return
         */
        public boolean equals(StateData other)
        {
            // Overloads rather than overrides Object.equals; it builds a fresh snapshot and lets
            // that StateData type decide the match.
            return createData().equals(other);
        }

        public abstract float getTimePastFraction();

        public abstract void setFrom(StateData other);
        public abstract StateData createData();
    }

    /**
     * Holds the remaining ttl, counted down in the caller's long time units, and the def it moves
     * to once ttl reaches 0 or below.
     */
    private static class TimedState extends State
    {
        private long ttl;

        private final StateDef next;
        private final TimedStateDef def;

        public TimedState(TimedStateDef def, StateDef next)
        {
            super(def);

            this.def = def;
            this.ttl = def.ttl;
            this.next = next;
        }

        @Override
        public float getTimePastFraction()
        {
            // Example: def.ttl 1000 with 750 left gives 1 - 0.75 = 0.25; clamping keeps the value
            // at 1 once ttl overshoots below zero.
            return MathUtils.clamp(1 - ((float)ttl / def.ttl), 0, 1);
        }

        @Override
        public StateDef update(long dt)
        {
            ttl -= dt;
            // Returns next on every call once ttl is 0 or less; if next was not registered when
            // this state was built it is null, so the state never moves on by itself.
            if (ttl <= 0)
                return next;

            return null;
        }

        @Override
        public State clone()
        {
            // The copy shares def and next and takes over the remaining ttl.
            TimedState copy = new TimedState(def, next);
            copy.ttl = ttl;

            return copy;
        }

        @Override
        public void setFrom(StateData other)
        {
            // The cast expects data from a timed state; any other StateData type throws
            // ClassCastException.
            TimedStateData d = (TimedStateData)other;
            this.ttl = d.ttl;
        }

        @Override
        public TimedStateData createData()
        {
            TimedStateData data = new TimedStateData(def.name, ttl);
            return data;
        }
    }

    /**
     * State that never moves on by itself; it is left only through setActive, setFrom or init.
     */
    private static class BaseState extends State
    {
        private final BaseStateDef def;
        public BaseState(BaseStateDef def)
        {
            super(def);
            this.def = def;
        }

        @Override
        public float getTimePastFraction()
        {
            // Reports fully elapsed, as it has no timer.
            return 1f;
        }


        @Override
        public StateDef update(long dt)
        {
            return null;
        }

        /**
         * Nothing to restore: only the name matters, and the def already fixes it.
         */
        @Override
        public void setFrom(StateData other)
        {

        }

        @Override
        public State clone()
        {
            BaseState copy = new BaseState(def);
            return copy;
        }

        @Override
        public BaseStateData createData()
        {
            return new BaseStateData(def.name);
        }
    }


    public static abstract class StateDef
    {

        public final String name;
        public StateDef(String name)
        {
            this.name = name;
        }

        /**
         * responsible for setting correct "next" variable
         * @param name2State
         */
        public abstract State createNewState(Map<String, StateDef> name2State, StateCreationData data);
    }

    /**
     * Timed def; the float constructor truncates toward zero, so 2.9 becomes 2.
     */
    public static class TimedStateDef extends StateDef
    {
        private final long ttl;
        private final String next;

        public TimedStateDef(String name, long ttl, String next)
        {
            super(name);

            this.ttl = ttl;
            this.next = next;
        }
        public TimedStateDef(String name, float ttl, String next)
        {
            super(name);

            this.ttl = (long)ttl;
            this.next = next;
        }

        @Override
        public State createNewState(Map<String, StateDef> name2State, StateCreationData data)
        {
            // The next def is looked up when the state is built, so it must be added before this
            // state is entered; states already built keep the def they found.
            StateDef sNext = name2State.get(next);
            return new TimedState(this, sNext);
        }

    }


    public static class BaseStateDef extends StateDef
    {
        public BaseStateDef(String name)
        {
            super(name);
        }

        @Override
        public State createNewState(Map<String, StateDef> name2State, StateCreationData data)
        {
            return new BaseState(this);
        }
    }

    /**
     * Snapshot of a state, matched with the overloaded equals rather than Object.equals.
     */
    public static abstract class StateData
    {
        public final String name;

        public StateData(String name)
        {
            this.name = name;
        }

        public abstract boolean equals(StateData other);
    }

    public static class BaseStateData extends StateData
    {

        private BaseStateData()
        {
            super("");
        }

        public BaseStateData(String name)
        {
            super(name);
        }

        @Override
        public boolean equals(StateData other)
        {
            // Matches on name alone, whatever the other data's type.
            return other.name.equals(this.name);
        }
    }

    public static class TimedStateData extends StateData
    {
        public final long ttl;

        private TimedStateData()
        {
            super("");
            ttl = 0;
        }

        public TimedStateData(String name, long ttl)
        {
            super(name);
            this.ttl = ttl;
        }

        @Override
        public boolean equals(StateData other)
        {
            // Needs a timed snapshot with the same name and the same remaining ttl.
            if (!(other instanceof TimedStateData))
                return false;

            TimedStateData o = (TimedStateData)other;
            if (o.name.equals(this.name) &&
                o.ttl == this.ttl)
                return true;

            return false;
        }
    }

    /**
     * Extra input for createNewState; every call in this class passes null.
     */
    public static abstract class StateCreationData
    {

    }

    /**
     * Defs keyed by name; adding a def with an existing name replaces it.
     */
    private final Map<String, StateDef> stateDefs = new HashMap<String, StateDef>();
    private State active = null;
    /**
     * State active at the start of the latest update or before the latest setActive; read only by
     * wasActive.
     */
    private State previous = null;

    /**
     * Time since the last switch; update adds dt before checking, and a switch sets it to 0.
     */
    private long activeStateTime = 0;

    public void addStateDef( StateDef def)
    {
        stateDefs.put(def.name, def);
    }

    public void init(String initial)
    {
        StateDef def = stateDefs.get(initial);
        assert (def != null);

        // init sets neither previous nor activeStateTime.
        active = def.createNewState(stateDefs, null);
    }


    public boolean update(long dt)
    {
        assert (active != null);

        // After an update with no switch, previous is the current state, so wasActive(name) then
        // also matches the still-active state.
        previous = active;

        activeStateTime += dt;

        StateDef next = active.update(dt);
        if (next != null)
        {
            // A new State is built even if next has the same name, restarting its timer.
            active = next.createNewState(stateDefs, null);
            activeStateTime = 0;

            return true;
        } else
        {
            return false;
        }

    }


    public float getTimePastFraction()
    {
        assert (active != null);
        return active.getTimePastFraction();
    }

    public long getStateTime()
    {
        assert (active != null);
        return activeStateTime;
    }


    public boolean isActive(String name)
    {
        assert (active != null);
        return (active.getName().equals(name));
    }

    /**
     * Fixed-arity overloads for two to nine names; each is true when the active name equals any
     * argument.
     */
    public boolean isActive(String name1, String name2)
    {
        assert (active != null);

        if (active.getName().equals(name1) ||
                active.getName().equals(name2))
            return true;

        return false;
    }

    public boolean isActive(String name1, String name2, String name3)
    {
        assert (active != null);

        if (active.getName().equals(name1) ||
            active.getName().equals(name2) ||
            active.getName().equals(name3))
            return true;

        return false;
    }

    public boolean isActive(String name1, String name2, String name3, String name4)
    {
        assert (active != null);

        if (active.getName().equals(name1) ||
                active.getName().equals(name2) ||
                active.getName().equals(name3) ||
                active.getName().equals(name4))
            return true;

        return false;
    }

    public boolean isActive(String name1, String name2, String name3, String name4, String name5)
    {
        assert (active != null);

        if (active.getName().equals(name1) ||
            active.getName().equals(name2) ||
            active.getName().equals(name3) ||
            active.getName().equals(name4) ||
            active.getName().equals(name5))
            return true;

        return false;
    }

    public boolean isActive(String name1, String name2, String name3, String name4, String name5, String name6)
    {
        assert (active != null);

        if (active.getName().equals(name1) ||
                active.getName().equals(name2) ||
                active.getName().equals(name3) ||
                active.getName().equals(name4) ||
                active.getName().equals(name5) ||
                active.getName().equals(name6))
            return true;

        return false;
    }

    public boolean isActive(String name1, String name2, String name3, String name4, String name5, String name6, String name7)
    {
        assert (active != null);

        if (active.getName().equals(name1) ||
                active.getName().equals(name2) ||
                active.getName().equals(name3) ||
                active.getName().equals(name4) ||
                active.getName().equals(name5) ||
                active.getName().equals(name6) ||
                active.getName().equals(name7))
            return true;

        return false;
    }

    public boolean isActive(String name1, String name2, String name3, String name4, String name5, String name6, String name7, String name8)
    {
        assert (active != null);

        if (active.getName().equals(name1) ||
                active.getName().equals(name2) ||
                active.getName().equals(name3) ||
                active.getName().equals(name4) ||
                active.getName().equals(name5) ||
                active.getName().equals(name6) ||
                active.getName().equals(name7) ||
                active.getName().equals(name8))
            return true;

        return false;
    }

    public boolean isActive(String name1, String name2, String name3, String name4, String name5, String name6, String name7, String name8, String name9)
    {
        assert (active != null);

        if (active.getName().equals(name1) ||
                active.getName().equals(name2) ||
                active.getName().equals(name3) ||
                active.getName().equals(name4) ||
                active.getName().equals(name5) ||
                active.getName().equals(name6) ||
                active.getName().equals(name7) ||
                active.getName().equals(name8) ||
                active.getName().equals(name9))
            return true;

        return false;
    }

    public String getActive()
    {
        assert (active != null);
        return active.getName();
    }


    /**
     * Returns false while previous is null, as before the first update or setActive.
     */
    public boolean wasActive(String name)
    {
        if (previous != null && previous.getName().equals(name))
            return true;

        return false;
    }

    /**
     * Always builds a fresh State, so naming the current state restarts it; expects a state to be
     * active already.
     */
    public void setActive(String name)
    {
        assert (active != null);
        StateDef def = stateDefs.get(name);

        assert (def != null);
        activeStateTime = 0;

        previous = active;

        active = def.createNewState(stateDefs, null);
    }


    /**
     * Rebuilds the named state and copies the snapshot into it; activeStateTime and previous keep
     * their values, and unlike setActive no prior init is expected.
     */
    public void setFrom(StateData data)
    {
        String name = data.name;
        StateDef def = stateDefs.get(name);
        assert (def != null);

        active = def.createNewState(stateDefs, null);
        active.setFrom(data);
    }

    public void setFrom(SSM other)
    {
        assert (active != null);
        assert (other.active != null);

        // Takes a clone so the two machines don't share a State and count down separately.
        active = other.active.clone();
        activeStateTime = other.activeStateTime;
    }



    /**
     * True when the active state's snapshot matches other.
     */
    public boolean isCorrectData(StateData other)
    {
        assert (active != null);
        return active.equals(other);
    }


    /**
     * Snapshot for later isCorrectData or setFrom calls.
     */
    public StateData createData()
    {
        assert (active != null);

        return active.createData();

    }


}
