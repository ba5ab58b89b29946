/*
 * Empty data item holding only its serialization version identifier.
 */
package core.android.business.data.base;

public class VSItem implements VSBaseData {

	private static final long serialVersionUID = 8315572283879580143L;


}
