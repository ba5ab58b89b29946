/*
 * Wraps one string set by the constructor, left public and changeable.
 */
package core.event;

public class Key {
    public Key(String value) {
        this.value = value;
    }
    public String value;
}
