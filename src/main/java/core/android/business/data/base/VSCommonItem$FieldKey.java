package core.android.business.data.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * FieldKey:标记VSCommonItem相应的字段
 * 
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface VSCommonItem$FieldKey {
	/**
	 * 支持多key
	 * @return
	 */
	public String key() default "";
	
	/**
	 * 默认类型为字符串类型
	 * @return
	 */
	public VSCommonItem$FieldKey$Type type() default VSCommonItem$FieldKey$Type.String;
}
