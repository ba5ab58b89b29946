/*
 * Nests PathHolder, a one-method contract for returning a path string, which VSCommonItem
 * implements.
 */
package core.data.base;

public interface Path {

	public interface PathHolder {
		public String getPath();
	}

}
