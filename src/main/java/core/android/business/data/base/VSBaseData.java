/*
 * Marker for data objects, adding nothing beyond Java's Serializable.
 */
package core.android.business.data.base;

import java.io.Serializable;

public interface VSBaseData extends Serializable {
}
