/*
 * Marker interface that gives item presenters the Contracts.Presenter type and adds no methods.
 */
package core.mvp.view;

import core.mvp.base.Contracts;

public interface ItemPresenter extends Contracts.Presenter {
}
