/*
 * Lets callers clear the icon selection or move selected icons by an offset.
 */
package welvarel.app;

public interface IconPaneModel {

	public abstract void deselectAll();

	public abstract void translateSelectedIcons(int dx, int dy);

}
