/*
 * Three direction states passed to ScrollListener.onScrollDirectionChanged.
 */
package core.scroll;

public enum ScrollDirection {
    STOP, UP, DOWN
}
