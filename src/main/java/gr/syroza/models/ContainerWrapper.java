package gr.syroza.models;

import gr.syroza.utils.Cache;

import java.util.ArrayList;
import java.util.List;

/**
 * One Cache entry: the last container broadcast under a key and the listeners subscribed to it.
 * The listener list exists from construction, so subscribers can be added before any container.
 */
public class ContainerWrapper {

    private Container<?> container;
    private List<Cache.ApiListener> listeners = new ArrayList<>();

    public Container<?> getContainer() {
        return container;
    }

    public void setContainer(Container<?> container) {
        this.container = container;
    }

    public List<Cache.ApiListener> getListeners() {
        return listeners;
    }
}
