/*
 * Abstract JFrame that fills the screen with a JDesktopPane of internal windows and builds the
 * File, Edit and Window menus. The most recently constructed instance is kept in the static
 * application field, through which documents and their frames reach the desktop, the dialogs and
 * the recent-files history. Edit and save commands go to the frontmost frame in DOCUMENT_LAYER.
 * The recent-files list is read from a plain-text preferences file while the File menu is built,
 * kept most recent first, and written back when a file is opened or the application quits.
 */
package welvarel.app;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

public abstract class Application extends JFrame {
	/**
	 * Layer that document frames are added to; getFrontMostDocument and getFrontMostDocumentFrame
	 * look only in this layer.
	 */
	public static final Integer DOCUMENT_LAYER = new Integer(5);
	/**
	 * Set by the constructor; the DocumentFrame constructor and Document.saveAs dereference it, so
	 * an Application must exist before either runs.
	 */
	public static Application application;
	public JDesktopPane desktop;
	JMenuBar menuBar;
	JMenuItem recentItemsMenu;
	JMenu windowMenu;
	JMenu newMenu;
	/**
	 * Holds File objects, most recent first; addRecentItem and openDocument trim it back to
	 * recentItemsSize after each insert.
	 */
	Vector recentItems = new Vector();
	int recentItemsSize = 10;
	/**
	 * A relative name, so the preferences file lives in the process's working directory.
	 */
	String preferencesFileName = "Preferences";
	Vector fileFilters = new Vector();
	Vector newDocumentClasses = new Vector();

	public Application(String title) {
		super(title);
		// Assigned before the menus are built so anything reached during construction can already
		// use the static field.
		application = this;
		
		int inset = 10;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Leaves a 10-pixel margin on each side: on a 1920x1080 screen the frame is 1900x1060 at
		// (10, 10).
		setBounds(inset, inset, screenSize.width - inset * 2, screenSize.height - inset * 2);

		desktop = new JDesktopPane();
		getContentPane().add(desktop);

		buildMenus();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Routing the window close through quit means the recent-files list is written
				// before the process exits.
				quit();
			}
		});

		// The frame becomes visible while a subclass is still inside its super(title) call, so the
		// subclass constructor's own code runs after the window is already showing.
		setVisible(true);
	}

	protected void buildMenus() {
		menuBar = new JMenuBar();

		JMenu fileMenu = buildFileMenu();
		JMenu editMenu = buildEditMenu();
		windowMenu = buildWindowMenu();

		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		menuBar.add(windowMenu);

		setJMenuBar(menuBar);
	}

	protected JMenu buildFileMenu() {
		JMenu fileMenu = new JMenu("File");
		newMenu = new JMenu("New");
		newMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newDocument();
			}
		});

		Action openAction = new AbstractAction("Open...") {
			public void actionPerformed(ActionEvent e) {
				openDocument();
			}
		};

		Action saveAction = new AbstractAction("Save") {
			public void actionPerformed(ActionEvent e) {
				saveDocument();
			}
		};

		Action saveAsAction = new AbstractAction("Save As...") {
			public void actionPerformed(ActionEvent e) {
				saveAsDocument();
			}
		};
		Action collectGarbageAction = new AbstractAction("Collect Garbage") {
			public void actionPerformed(ActionEvent e) {
				System.gc();
			}
		};

		Action quitAction = new AbstractAction("Quit") {
			public void actionPerformed(ActionEvent e) {
				quit();
			}
		};

		recentItemsMenu = new JMenu("Open Recent");
		// Must run before buildRecentItemsMenu, which makes one entry per item already in
		// recentItems.
		readRecentItems();
		buildRecentItemsMenu();

		fileMenu.add(newMenu);
		JMenuItem openMenuItem = fileMenu.add(openAction);
		fileMenu.add(recentItemsMenu);
		fileMenu.addSeparator();
		JMenuItem saveMenuItem = fileMenu.add(saveAction);
		fileMenu.add(saveAsAction);
		fileMenu.addSeparator();
		JMenuItem collectGarbageMenuItem = fileMenu.add(collectGarbageAction);
		fileMenu.addSeparator();
		JMenuItem quitMenuItem = fileMenu.add(quitAction);

		// Shortcuts use the Meta modifier, so they are Meta+O, Meta+S, Meta+G and Meta+Q rather
		// than Control-based.
		openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.META_MASK));
		saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.META_MASK));
		collectGarbageMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.META_MASK));
		quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.META_MASK));

		return fileMenu;
	}

	/**
	 * Appends one item per class registered through addNewDocumentClass, so classes must be
	 * registered first, and calling it again adds the same entries a second time. Choosing an item
	 * calls newDocument with that class.
	 */
	public JMenu buildNewMenu() {
		Enumeration e = newDocumentClasses.elements();
		while (e.hasMoreElements()) {
			// Declared final so the anonymous action below can capture the class for its own menu
			// item.
			final Class documentClass = (Class) e.nextElement();
			String description = documentClass.getName();
			try {
				// The label falls back to the class name when the class has no public DESCRIPTION
				// field; get(null) reads it as a static field.
				description = (String) documentClass.getField("DESCRIPTION").get(null);
			} catch (NoSuchFieldException ne) {
			} catch (IllegalAccessException ie) {
				showMessage("Cannot access field DESCRIPTION");
			}
			Action newMenuSub = new AbstractAction(description) {
				public void actionPerformed(ActionEvent e) {
					newDocument(documentClass);
				}
			};
			newMenu.add(newMenuSub);
		}
		return newMenu;
	}

	protected void buildRecentItemsMenu() {
		// Cleared first so each rebuild reflects recentItems exactly instead of appending to the
		// old entries.
		recentItemsMenu.removeAll();
		Enumeration e = recentItems.elements();
		while (e.hasMoreElements()) {
			final File file = (File) e.nextElement();
			// Only the bare name is shown, so two files with the same name in different folders
			// get identical labels.
			JMenuItem menuItem = new JMenuItem(file.getName());
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					openDocument(file);
				}
			});
			recentItemsMenu.add(menuItem);
		}
		// An empty history leaves Open Recent greyed out.
		recentItemsMenu.setEnabled(!recentItems.isEmpty());
	}

	/**
	 * Each line of the preferences file becomes one File in file order, which writePreferences
	 * writes most recent first; on an I/O error the stack trace is printed and the lines read so
	 * far stay in the list.
	 */
	protected void readRecentItems() {
		File file = new File(preferencesFileName);
		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String fileName = "";
				while ((fileName = reader.readLine()) != null) {
					recentItems.addElement(new File(fileName));
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * As on opening, a saved file moves to the front without repeats, and the history stays at
	 * recentItemsSize.
	 */
	public void addRecentItem(File file) {
		// Removing any equal entry first keeps each file listed once.
		removeFileFromRecentItems(file);
		recentItems.insertElementAt(file, 0);
		// The oldest entry, at the end, is dropped once the list grows past recentItemsSize.
		if (recentItems.size() > recentItemsSize) {
			recentItems.removeElementAt(recentItems.size() - 1);
		}
		// Unlike openDocument this does not call writePreferences, so a saved file reaches disk
		// with the next open or quit.
		buildRecentItemsMenu();
	}

	/**
	 * Cut, Copy, Paste, Clear and Select All forward to the matching method on the frontmost
	 * document frame; Undo is created disabled.
	 */
	protected JMenu buildEditMenu() {
		JMenu edit = new JMenu("Edit");
		JMenuItem undo = new JMenuItem("Undo");
		JMenuItem copy = new JMenuItem("Copy");
		JMenuItem cut = new JMenuItem("Cut");
		JMenuItem paste = new JMenuItem("Paste");
		JMenuItem clear = new JMenuItem("Clear");
		JMenuItem selectAll = new JMenuItem("Select All");
		JMenuItem prefs = new JMenuItem("Preferences...");

		undo.setEnabled(false);
		copy.setEnabled(true);
		cut.setEnabled(true);
		paste.setEnabled(true);

		copy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copy();
			}
		});
		cut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cut();
			}
		});
		paste.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				paste();
			}
		});
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clear();
			}
		});
		selectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAll();
			}
		});
		prefs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});

		edit.add(undo);
		edit.add(new JSeparator());
		edit.add(cut);
		edit.add(copy);
		edit.add(paste);
		edit.add(clear);
		edit.add(selectAll);

		cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_MASK));
		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_MASK));
		paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_MASK));
		selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_MASK));

		return edit;
	}

	/**
	 * Starts empty; addWindow and addToWindowMenu add entries and removeWindow takes frame entries
	 * away.
	 */
	protected JMenu buildWindowMenu() {
		JMenu windowMenu = new JMenu("Window");
		return windowMenu;
	}

	public void copy() {
		// Null when the document layer is empty or its front frame is not a DocumentFrame, in
		// which case the command does nothing.
		DocumentFrame frame = getFrontMostDocumentFrame();
		if (frame != null)
			frame.copy();
	}

	public void cut() {
		DocumentFrame frame = getFrontMostDocumentFrame();
		if (frame != null)
			frame.cut();
	}

	public void paste() {
		DocumentFrame frame = getFrontMostDocumentFrame();
		if (frame != null)
			frame.paste();
	}

	public void clear() {
		DocumentFrame frame = getFrontMostDocumentFrame();
		if (frame != null)
			frame.clear();
	}

	public void selectAll() {
		DocumentFrame frame = getFrontMostDocumentFrame();
		if (frame != null)
			frame.selectAll();
	}

	/**
	 * Keeps a reference to its frame so removeWindow can find the entry by identity, and clicking
	 * it asks the owner to bring that frame forward.
	 */
	public static class WindowMenuItem extends JMenuItem {
		JInternalFrame frame;
		final Application owner;
		public WindowMenuItem(Application owner, String text, JInternalFrame f) {
			super(text);
			this.owner = owner;
			frame = f;
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					WindowMenuItem.this.owner.bringToFront(frame);
				}
			});
		}
	}

	public void bringToFront(JInternalFrame frame) {
		// moveToFront reorders the frame only within its own layer; setIcon(false) restores it if
		// it was iconified, and a veto is only printed.
		desktop.moveToFront(frame);
		try {
			frame.setIcon(false);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
	}

	public void addWindow(JInternalFrame internalFrame, Integer layer) {
		// Position 0 places the new frame in front of the others in the same layer.
		desktop.add(internalFrame, layer, 0);
		try {
			// A veto of selection is ignored, and the frame is still listed in the Window menu.
			internalFrame.setSelected(true);
		} catch (PropertyVetoException e) {
		}
		addToWindowMenu(internalFrame);
	}

	public void addToWindowMenu(JInternalFrame internalFrame) {
		// The entry's text is the frame title at this moment; later title changes, such as through
		// Document.setName, leave the menu text as it was.
		JMenuItem menuItem = new WindowMenuItem(this, internalFrame.getTitle(), internalFrame);
		windowMenu.add(menuItem);
	}

	public JMenuItem addToWindowMenu(Action menuItem) {
		return windowMenu.add(menuItem);
	}

	/**
	 * Stops at the first item whose frame matches; items added through addToWindowMenu(Action) are
	 * passed over.
	 */
	public void removeWindow(JInternalFrame internalFrame) {
		boolean found = false;
		// The found flag ends the loop right after the removal, so the shrinking item count is
		// never walked past.
		for (int i = 0; i < windowMenu.getItemCount() && !found; i++) {
			JMenuItem menuItem = windowMenu.getItem(i);
			if (menuItem instanceof WindowMenuItem && ((WindowMenuItem) menuItem).frame == internalFrame) {
				windowMenu.remove(menuItem);
				found = true;
			}
		}
	}

	public static void showMessage(String message) {
		// Parented on the static application field, so it can be called without an instance
		// reference.
		JOptionPane.showMessageDialog(application, message, "", JOptionPane.INFORMATION_MESSAGE);
	}

	public void showMessage(String message, Image image) {
		JOptionPane.showMessageDialog(this, message, "", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(image));
	}

	public String ask(String message) {
		// Returns the typed text, or null when the dialog is cancelled.
		return JOptionPane.showInputDialog(this, message);
	}

	public File selectFileToOpen() {
		return selectFileToOpen(null);
	}

	public File selectFileToOpen(File file) {
		// Uses the native AWT dialog; getFile is null on cancel, otherwise the result joins the
		// chosen directory and file name.
		FileDialog fileDialog = new FileDialog(this, "", FileDialog.LOAD);
		fileDialog.show();
		String fileName = fileDialog.getFile();
		if (fileName != null) {
			return new File(fileDialog.getDirectory(), fileName);
		} else {
			return null;
		}
	}

	public File selectFileToSave() {
		return selectFileToSave(null);
	}

	public File selectFileToSave(File file) {
		// Works like selectFileToOpen but in save mode; null means the dialog was cancelled.
		FileDialog fileDialog = new FileDialog(this, "", FileDialog.SAVE);
		fileDialog.show();
		String fileName = fileDialog.getFile();
		if (fileName != null) {
			return new File(fileDialog.getDirectory(), fileName);
		} else {
			return null;
		}

	}

	public File selectFolder() {
		return selectFolder(null);
	}

	public File selectFolder(File file) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// A non-null argument preselects that folder in the chooser.
		if (file != null) {
			fileChooser.setSelectedFile(file);
		}
		if (fileChooser.showDialog(application, "Select") == JFileChooser.APPROVE_OPTION) {
			return fileChooser.getSelectedFile();
		} else {
			return null;
		}
	}

	/**
	 * Does nothing here unless a subclass overrides it.
	 */
	public void newDocument() {
	}

	public void newDocument(Class documentClass) {
		try {
			// Needs a public no-argument constructor; failures to instantiate are reported by
			// message instead of thrown.
			Document document = (Document) documentClass.newInstance();
			// The DocumentFrame constructor already adds the frame to the desktop and the Window
			// menu, so only show is needed here.
			DocumentFrame frame = document.createDefaultFrame();
			if (frame != null) {
				frame.show();
			} else {
				showMessage("Unable to create a frame for the document.");
			}
		} catch (IllegalAccessException e) {
			showMessage("Error trying to create new document.");
		} catch (InstantiationException e) {
			showMessage("Error trying to create new document.");
		}
	}

	public Document openDocument() {
		Document document = null;
		// Stays null when the dialog is cancelled.
		File file = selectFileToOpen();
		if (file != null) {
			document = openDocument(file);
		}
		return document;
	}

	public Document openDocument(File file) {
		// The file enters the history and the preferences file is rewritten before loading, so it
		// is recorded even if getOpenDocument then returns null.
		removeFileFromRecentItems(file);
		recentItems.insertElementAt(file, 0);
		if (recentItems.size() > recentItemsSize) {
			recentItems.removeElementAt(recentItems.size() - 1);
		}
		buildRecentItemsMenu();
		writePreferences();
		return getOpenDocument(file);
	}

	public Document getOpenDocument(File file) {
		// Returns null here, so an application that opens files overrides this to load the
		// document.
		return null;
	}

	/**
	 * Removes every entry equal to file. File.equals compares abstract pathnames, so a relative
	 * and an absolute path to the same file do not match; entries read back from preferences are
	 * absolute because writePreferences writes getAbsolutePath.
	 */
	public void removeFileFromRecentItems(File file) {
		int i = 0;
		while (i < recentItems.size()) {
			File currentFile = (File) recentItems.elementAt(i);
			if (currentFile.equals(file)) {
				// Earlier entries were already found unequal, so the first match removeElement
				// finds is the one at index i.
				recentItems.removeElement(currentFile);
			} else {
				i++; // only iterate if we didn't remove an item at i
			}
		}
	}

	public void saveDocument() {
		// Goes through the frontmost frame's document, so nothing happens when the document layer
		// is empty.
		Document document = getFrontMostDocument();
		if (document != null)
			document.save();
	}

	public void saveAsDocument() {
		Document document = getFrontMostDocument();
		if (document != null)
			document.saveAs();
	}

	public Document getFrontMostDocument() {
		// Index 0 is taken as the frontmost; null comes back if the layer is empty or that frame
		// is not a DocumentFrame.
		JInternalFrame[] documentFrames = desktop.getAllFramesInLayer(DOCUMENT_LAYER);
		Document document = null;
		if (documentFrames.length > 0) {
			JInternalFrame frame = documentFrames[0];
			if (frame instanceof DocumentFrame) {
				document = ((DocumentFrame) frame).document;
			}
		}
		return document;
	}

	public DocumentFrame getFrontMostDocumentFrame() {
		JInternalFrame[] documentFrames = desktop.getAllFramesInLayer(DOCUMENT_LAYER);
		DocumentFrame documentFrame = null;
		if (documentFrames.length > 0) {
			JInternalFrame frame = documentFrames[0];
			if (frame instanceof DocumentFrame) {
				documentFrame = (DocumentFrame) frame;
			}
		}
		return documentFrame;
	}

	public void quit() {
		// Preferences are written before System.exit, which ends the process with status 0.
		writePreferences();
		System.exit(0);
	}

	public void writePreferences() {
		// Overwrites the whole file with one absolute path per line, most recent first, in the
		// form readRecentItems reads back; an I/O error is printed and not rethrown.
		File file = new File(preferencesFileName);
		try {
			PrintWriter printWriter = new PrintWriter(new FileWriter(file), true);
			Enumeration e = recentItems.elements();
			while (e.hasMoreElements()) {
				printWriter.println(((File) e.nextElement()).getAbsolutePath());
			}
			printWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addFileFilter(FileFilter fileFilter) {
		fileFilters.addElement(fileFilter);
	}

	public void addNewDocumentClass(Class inClass) {
		// Registered classes become New submenu entries when buildNewMenu runs.
		newDocumentClasses.addElement(inClass);
	}

	public Image getSystemResourceImage(String imageName) {
		// Finds the image on the system class path by resource name; Toolkit images may finish
		// loading after this returns.
		return Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource(imageName));
	}
}
