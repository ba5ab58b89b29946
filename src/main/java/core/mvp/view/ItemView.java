/*
 * Marker interface that gives item views the Contracts.ModelCallback type and adds no methods.
 */
package core.mvp.view;

import core.mvp.base.Contracts;

public interface ItemView extends Contracts.ModelCallback {
}
