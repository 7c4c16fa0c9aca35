/*
 * Declares an empty public class in the event package, with no fields or methods.
 */
package ir.tapsell.sdk.event;

public class ReservedEvent {
}
