/*
 * Declares an empty public class with no declared members.
 */
package core.data.base;

public class tmp {
}
