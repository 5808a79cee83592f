package base.core.kit.func;

/**
 * An action kept to be run later.
 */
public interface Action {

    /**
     * Takes no arguments and returns nothing; any state comes from the implementing object.
     */
    void run();
}
