/*
 * Empty marker interface that declares no methods of its own.
 */
package core.android.business.data.base;

public interface Path {

}
