/*
 * Model that one or more DocumentFrames show; it holds the file, name and save state and keeps its
 * frames in step, retitling them on rename and refreshing them, and closes when its last frame
 * leaves. A document with a parent hands save and saveAs to it.
 */
package welvarel.app;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public abstract class Document {
	public boolean saved = false;
	public boolean dirty = false;
	public File file;
	public String name;
	public Vector frames = new Vector();
	public Vector appEventListeners = new Vector();
	/**
	 * Shared by all documents, so untitled names count up across the whole process: the first is
	 * "untitled 1", the next "untitled 2".
	 */
	static int untitledNumber = 1;
	public Document parent;
	public Document() {
		this("untitled " + untitledNumber);
		untitledNumber++;
	}

	public Document(String name) {
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
		Enumeration e = frames.elements();
		while (e.hasMoreElements()) {
			DocumentFrame frame = (DocumentFrame) e.nextElement();
			frame.setTitle(name);
		}
	}
	/**
	 * Walks up the parent chain to the root; the root prompts through saveAs until it has been
	 * saved once, then rewrites its file directly.
	 */
	protected void save() {
		if (parent != null)
			parent.save();
		else {
			if (!saved)
				saveAs();
			else
				saveFile(file);
		}
	}

	/**
	 * After a file is picked, it writes the data, renames every frame after the file, records it
	 * in the history and marks the document saved. A cancelled dialog keeps the file it had.
	 */
	protected void saveAs() {
		if (parent != null)
			parent.saveAs();
		else {
			File file = Application.application.selectFileToSave();
			if (file != null) {
				this.file = file;
				saveFile(file);
				name = file.getName();
				Enumeration e = frames.elements();
				while (e.hasMoreElements()) {
					DocumentFrame frame = (DocumentFrame) e.nextElement();
					frame.setTitle(name);
				}
				Application.application.addRecentItem(file);
				saved = true;
			}
		}
	}

	/**
	 * Does nothing here; the actual writing comes from an override.
	 */
	public void saveFile(File file) {		
	}

	public DocumentFrame createDefaultFrame() {
		return null;
	}

	public void addFrame(DocumentFrame frame) {
		frames.addElement(frame);
	}

	public void removeFrame(DocumentFrame frame) {
		frames.removeElement(frame);
		// Removing the last frame triggers closeDocument.
		if (frames.isEmpty()) {
			closeDocument();
		}
	}

	public void closeDocument() {
	}

	public void refreshViews() {
		refreshViews(null);
	}

	/**
	 * Listeners are told before frames; refreshViews() passes a null event.
	 */
	public void refreshViews(AppEvent event) {
		Enumeration e = appEventListeners.elements();
		while (e.hasMoreElements()) {
			AppEventListener listener = (AppEventListener) e.nextElement();
			listener.appEvent(event);
		}
		e = frames.elements();
		while (e.hasMoreElements()) {
			DocumentFrame frame = (DocumentFrame) e.nextElement();
			frame.refresh(event);
		}
	}

	public void bringViewsToFront() {
		Enumeration e = frames.elements();
		while (e.hasMoreElements()) {
			DocumentFrame frame = (DocumentFrame) e.nextElement();
			Application.application.bringToFront(frame);
		}
	}

	public void addAppEventListener(AppEventListener listener) {
		appEventListeners.addElement(listener);
	}

	public void removeAppEventListener(AppEventListener listener) {
		appEventListeners.removeElement(listener);
	}
}
