/*
 * Callback interface through which implementers receive each AppEvent.
 */
package welvarel.app;

public interface AppEventListener {
  abstract void appEvent (AppEvent event);
}
