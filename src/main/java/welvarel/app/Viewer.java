package welvarel.app;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import welvarel.app.graphics.GraphicsDocument;
import welvarel.app.image.ImageDocument;
import welvarel.app.image.MultiImageDocument;
import welvarel.graphics.GraphicsBunch;
import welvarel.image.Image;
import welvarel.image.ImageReader;
import welvarel.xml.XMLObject;

/**
 * Shows images, folders of images and graphics files, each in the default frame of its document.
 */
public class Viewer extends Application {

	public Viewer() {
		super("Viewer");
	}

	/**
	 * Each argument is opened as if chosen from the File menu, so it joins the history. The path is
	 * made absolute, as the history keeps it, so that a file is not listed twice.
	 */
	public static void main(String[] args) {
		Viewer viewer = new Viewer();
		for (int i = 0; i < args.length; i++) {
			viewer.openDocument(new File(args[i]).getAbsoluteFile());
		}
	}

	/**
	 * A folder opens as one multi-image document of the images it holds, in name order; a .xml
	 * file whose root is a Graphics-bunch as a graphics document; anything else as an image.
	 */
	public Document getOpenDocument(File file) {
		Document document = null;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			Arrays.sort(files);
			Vector images = new Vector();
			for (int i = 0; i < files.length; i++) {
				Image image = ImageReader.readImage(files[i]);
				if (image != null)
					images.addElement(image);
			}
			if (!images.isEmpty()) {
				Image[] imageArray = new Image[images.size()];
				images.copyInto(imageArray);
				document = new MultiImageDocument(imageArray);
			}
		} else if (file.getName().toLowerCase().endsWith(".xml")) {
			XMLObject xml = XMLObject.read(file);
			if (xml != null && xml.getTag().equals("Graphics-bunch")) {
				GraphicsBunch graphics = new GraphicsBunch(xml);
				graphics.fileName = file.getAbsolutePath();
				document = new GraphicsDocument(graphics);
			}
		} else {
			Image image = ImageReader.readImage(file);
			if (image != null)
				document = new ImageDocument(image);
		}
		if (document != null) {
			document.createDefaultFrame().show();
		} else {
			showMessage("The file " + file.getPath() + " could not be opened.");
		}
		return document;
	}
}
