/*
 * Lays out one ImageComponent per image of a multi-image document in a scrolling grid. On refresh
 * it updates each component from the document.
 */
package welvarel.app.image;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import welvarel.app.AppEvent;
import welvarel.app.DocumentFrame;

/**
 * Displays a multiimage document in a frame
 */
public class MultiImageFrame extends DocumentFrame
{
  ImageComponent[] imageComponents;

  public MultiImageFrame(MultiImageDocument document)
  {
    super(document);

    // Three rows of four with 5 pixel gaps; GridLayout adds columns when there are more than
    // twelve images.
    JPanel multiPanel = new JPanel(new GridLayout(3, 4, 5, 5));

    // With no image array the grid stays empty.
    if(document.images != null)
      imageComponents = new ImageComponent[document.images.length];

    if(imageComponents != null)
    {
      for(int i=0; i<imageComponents.length; i++)
      {
	imageComponents[i] = new ImageComponent(document.images[i]);
	multiPanel.add(imageComponents[i]);
      }
    }

    JScrollPane scrollPane = new JScrollPane(multiPanel);
    setContentPane(scrollPane);

    pack();
  }

  /**
   * Refresh the frame to show a new image
   */
  public void refresh(AppEvent e)
  {
    super.refresh(e);

    // Index i is used in both arrays, so the document must still hold as many images as when the
    // frame was built.
    for(int i=0; i<((MultiImageDocument)document).images.length; i++)
    {
      imageComponents[i].setImage(((MultiImageDocument)document).images[i]);
      imageComponents[i].repaint();
    }
  }
}
