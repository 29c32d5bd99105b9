/*
 * Empty event type with no fields, carrying no data beyond its class.
 */
package welvarel.app;

public class AppEvent {
  
  public AppEvent () {
  }
}
