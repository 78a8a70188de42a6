// Stand-in for a component description of the Firebase components runtime (not served).
package components;

public class Component {
}
