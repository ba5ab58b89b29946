/*
 * Integer constants for item kinds, numbered 0 to 3, with a private -1 for none.
 */
package core.data;

public class ItemType {
	private static final int TYPE_NONE = -1;
	public static final int TYPE_APP = 0;
	public static final int TYPE_WALLPAPER = 1;
	public static final int TYPE_RINGTONE = 2;
	public static final int TYPE_BROWSER = 3;
}
