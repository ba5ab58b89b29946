/*
 * Mutable holder for one int count, which starts at zero.
 */
package core.event;

public class Counter {
    public int count;
}
