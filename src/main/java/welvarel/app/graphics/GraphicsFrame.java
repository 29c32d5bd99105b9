/*
 * Shows a graphics document in a scroll pane with a zoom slider above it. A slider value v from
 * -50 to 50 becomes a zoom of 10^(v/25), from 0.01 to 100. The new zoom is written into the
 * component, shown in a five-character label, and followed by a repaint.
 */
package welvarel.app.graphics;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import welvarel.app.AppEvent;
import welvarel.app.DocumentFrame;

/**
 * Displays a graphics document in a frame
 */
public class GraphicsFrame extends DocumentFrame
{
  GraphicsComponent graphicsComponent;

  public GraphicsFrame(GraphicsDocument document)
  {
    super(document);

    getContentPane().setLayout(new BorderLayout());

    graphicsComponent = new GraphicsComponent(document.graphics);

    JScrollPane scrollPane = new JScrollPane(graphicsComponent);
    scrollPane.setDoubleBuffered(false);
    getContentPane().add(scrollPane);

    JPanel topBox = new JPanel();
    topBox.add(new JLabel("Zoom = "));

    // The start position inverts that mapping as 25·log10(zoom), so the initial zoom of 1.0 gives
    // 0.
    JSlider zoomSlider = new JSlider(-50, 50,
				     (int)(25.0*Math.log(graphicsComponent.zoom)/Math.log(10)));

    zoomSlider.setPaintTicks(true);
    // Ticks fall at -50, 0 and 50, meaning zoom 0.01, 1 and 100.
    zoomSlider.setMajorTickSpacing(50);

    JLabel zoomLabel = new JLabel();
    String labeltext = String.valueOf(graphicsComponent.zoom);

    // The initial "1.0" is padded to "1.000".
    if(labeltext.length() > 5)
      labeltext = labeltext.substring(0, 5);
    else
      while(labeltext.length() < 5)
	labeltext = labeltext + "0";

    zoomLabel.setText(labeltext);

    topBox.add(zoomLabel);
    topBox.add(zoomSlider);

    getContentPane().add(topBox, BorderLayout.NORTH);

    zoomSlider.addChangeListener(new ChangeListener()
      {
	public void stateChanged(ChangeEvent e)
	{
	  // A value of 10 gives 10^0.4, about 2.5119, which is shown as "2.511".
	  graphicsComponent.zoom = Math.pow(10, zoomSlider.getValue()/25.0);

	  // Show the zoom factor padded or cut to five characters
	  String text = String.valueOf(graphicsComponent.zoom);

	  if(text.length() > 5)
	    text = text.substring(0, 5);
	  else
	    while(text.length() < 5)
	      text = text + "0";

	  zoomLabel.setText(text);

	  graphicsComponent.repaint();
	}
      }
    );

    pack();
  }

  /**
   * Refresh the frame to show a new graphics
   */
  public void refresh(AppEvent e)
  {
    // Picks up the document's current graphics object, which may have been replaced since the
    // frame was built.
    graphicsComponent.setGraphics(((GraphicsDocument)document).graphics);
    graphicsComponent.repaint();
  }
}
