/*
 * Internal frame that shows a Document: the constructor registers it with the document, cascades
 * it, and adds it to the application's desktop in DOCUMENT_LAYER and to the Window menu, while
 * closing undoes both registrations. Application.application must be set before any frame is
 * built.
 */
package welvarel.app;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public abstract class DocumentFrame extends JInternalFrame {
	public Document document;
	public static Point windowPosition = new Point(0, 0);
	public final static Point windowDisplacement = new Point(20, 20);

	public DocumentFrame(final Document document) {
		super(document.name, true, true, true, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.document = document;
		document.addFrame(this);

		JPanel top = new JPanel();
		top.setLayout(new BorderLayout());
		setContentPane(top);

		pack();
		setLocation(getNextWindowPosition());
		Application.application.addWindow(this, Application.DOCUMENT_LAYER);

		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				document.removeFrame(DocumentFrame.this);
				Application.application.removeWindow(DocumentFrame.this);
			}
		});
	}

	/**
	 * Shifts the shared position by (20, 20) and wraps to (20, 20) once either coordinate reaches
	 * the application's size: with height 1060, y runs 20, 40, up to 1040, then 1060 resets it.
	 * The shared Point itself is returned.
	 */
	public static Point getNextWindowPosition() {
		windowPosition.translate(windowDisplacement.x, windowDisplacement.y);
		if (windowPosition.x >= Application.application.getSize().width || windowPosition.y >= Application.application.getSize().height) {
			windowPosition.x = windowDisplacement.x; windowPosition.y = windowDisplacement.y;
		}
		return windowPosition;
	}

	public void refresh() {
		refresh(null);
	}

	public void refresh(AppEvent e) {
	}

	public void copy() {
	}

	public void cut() {
	}

	public void paste() {
	}

	public void clear() {
	}

	public void selectAll() {
	}
}
