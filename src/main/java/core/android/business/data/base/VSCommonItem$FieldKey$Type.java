package core.android.business.data.base;

/**
 * FieldKey 的字段类型
 *
 */
public enum VSCommonItem$FieldKey$Type {
	/**
	 * long类型
	 */
	Long,
	
	/**
	 * integer类型
	 */
	Int,
	
	/**
	 * boolean类型
	 */
	Bool,
	
	/**
	 * String类型
	 */
	String,
	
	/**
	 * float类型
	 */
	Float,
	
	/**
	 * double类型
	 */
	Double,
	
	/**
	 * 数组类型
	 */
	Array
}
