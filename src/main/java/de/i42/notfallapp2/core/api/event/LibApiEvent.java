/*
 * Empty abstract base type shared by API events such as ApiProgressEvent.
 */
package de.i42.notfallapp2.core.api.event;

public abstract class LibApiEvent {
}
