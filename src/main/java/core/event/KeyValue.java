/*
 * Holds a pair of public strings, both null until assigned.
 */
package core.event;

public class KeyValue {
    public String first;
    public String second;

}
