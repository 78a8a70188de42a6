// Stand-in for the Firebase components runtime's event type (not served).
package events;

public class Event {
}
