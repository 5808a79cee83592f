package com.gallavia.ksing.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound effects offered while recording; an effect's id is the strength the studio's reverb
 * gets (0 is the dry voice).
 */
public class AudioEffects {

    /**
     * The id is what the studio is given. The list position is what getEffect takes.
     */
    public enum Type {
        ORIGINAL(0), STUDIO(1), KTV(2), THEATER(3), CONCERT(4);

        private final int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static class Effect {
        public final Type type;
        public final String name;

        Effect(Type type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    /**
     * Position in this list is the index passed to getEffect. The order follows the ids, so index
     * and id agree.
     */
    private static final List<Effect> EFFECTS = new ArrayList<>();

    static {
        EFFECTS.add(new Effect(Type.ORIGINAL, "原声"));
        EFFECTS.add(new Effect(Type.STUDIO, "录音棚"));
        EFFECTS.add(new Effect(Type.KTV, "KTV"));
        EFFECTS.add(new Effect(Type.THEATER, "剧场"));
        EFFECTS.add(new Effect(Type.CONCERT, "演唱会"));
    }

    /**
     * Returns the list itself, not a copy, so a caller's change affects every later lookup.
     */
    public static List<Effect> getEffects() {
        return EFFECTS;
    }

    /**
     * Null for an index outside the list.
     */
    public static Effect getEffect(int index) {
        // Accepts 0 to 4, one index for each of the five effects.
        return index >= 0 && index < EFFECTS.size() ? EFFECTS.get(index) : null;
    }
}
