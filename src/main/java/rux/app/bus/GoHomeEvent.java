/*
 * Empty class with no fields; an instance carries only its type.
 */
package rux.app.bus;

public class GoHomeEvent {
}
