/*
 * Empty data item that implements VSBaseData and only fixes its serialization version.
 */
package core.data.base;

public class VSItem implements VSBaseData {
	private static final long serialVersionUID = 8315572283879580143L;

	public VSItem() {

	}
}
