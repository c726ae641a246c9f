/*
 * Immutable carrier of a single int page value set at construction.
 */
package rux.app.bus;

public class GoToEvent {
    public final int page;

    public GoToEvent(int page) {
        this.page = page;
    }

}
