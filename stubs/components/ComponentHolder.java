// Stand-in for the Firebase components runtime's pair of a component and its lazily made instance (not served).
package components;

import inject.LazyValue;

public final class ComponentHolder {
    public final Component component;
    public final LazyValue instance;

    public ComponentHolder(Component component, LazyValue instance) {
        this.component = component;
        this.instance = instance;
    }
}
