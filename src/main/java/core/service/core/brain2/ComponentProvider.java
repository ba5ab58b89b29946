package core.service.core.brain2;

import java.util.List;

/**
 * ComponentProvider
 *
 */
public interface ComponentProvider {
    /**
     * List of every component which implemented by this Brain.
     *
     * @return list of BaseComponent
     */
    public List<BaseComponent> getComponents();
}
