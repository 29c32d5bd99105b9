/*
 * Shows a model's icon with its display name underneath and turns mouse presses and drags into
 * selection changes and moves. The constructor builds both labels in createIcon and places the
 * panel at the model's location. Presses go through mousePressed, which records the drag start,
 * and drags ask the icon pane model to move every selected icon. Selection swaps in the selected
 * icon and inverts the text colours, so selected and deselected must alternate, which the selected
 * flag keeps.
 */
package welvarel.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Displays a labelled icon on an icon pane.
 */
public class LabelledIcon extends JPanel
{
  public JLabel iconLabel;
  public JLabel textLabel;

  public boolean selected = false;

  public IconPaneModel iconPaneModel;
  public LabelledIconModel labelledIconModel;

  public int verticalSpacing = 4;

  public Point startPosition;
  public Point lastPosition;

  public LabelledIcon(LabelledIconModel labelledIconModel, 
		      IconPaneModel iconPaneModel)
  {
    // A null layout manager, so the labels keep the positions and sizes createIcon gives them.
    super(null);

    this.labelledIconModel = labelledIconModel;
    this.iconPaneModel = iconPaneModel;

    createIcon();

    setLocation(labelledIconModel.getLocation());

    setOpaque(false);
    setDoubleBuffered(true);

    addMouseListener(new MouseAdapter()
	{
	  @Override
	  public void mousePressed(MouseEvent e)
	  {
	    LabelledIcon.this.mousePressed(e);
	  }
	});

    addMouseMotionListener(new MouseMotionAdapter()
	{
	  @Override
	  public void mouseDragged(MouseEvent e)
	  {
	    LabelledIcon.this.mouseDragged(e);
	  }
	});
  }

  public void createIcon()
  {
    iconLabel = new JLabel(labelledIconModel.getIcon(), 
			   JLabel.CENTER);
    textLabel = new JLabel(labelledIconModel.getDisplayName(), 
			   JLabel.CENTER);

    // The panel is as wide as the wider label, and each label is centred in it: an icon 32 wide
    // with text 60 wide gives width 60, the icon at x 14 and the text at x 0.
    int width = textLabel.getPreferredSize().width;

    if(iconLabel.getPreferredSize().width > width)
      width = iconLabel.getPreferredSize().width;

    iconLabel.setLocation(width/2 - iconLabel.getPreferredSize().width/2, 0);
    textLabel.setLocation(width/2 - textLabel.getPreferredSize().width/2, 
			  iconLabel.getPreferredSize().height + 
			  verticalSpacing);

    iconLabel.setSize(iconLabel.getPreferredSize());
    textLabel.setSize(textLabel.getPreferredSize());

    textLabel.setBackground(Color.white);
    textLabel.setOpaque(true);

    add(iconLabel);
    add(textLabel);

    setSize(new Dimension(width, 
			  iconLabel.getPreferredSize().height + verticalSpacing +
			  textLabel.getPreferredSize().height));
  }

  public void mousePressed(MouseEvent e)
  {
    // Shift toggles only this icon. A plain press on an unselected icon clears every other
    // selection first. A plain press on a selected icon keeps the group so it can be dragged
    // together.
    if(e.isShiftDown())
    {
      selected = !selected;

      if(selected)
      {
	selected();
	dragStart(e);
      }
      else
	deselected();
    }
    else
    {
      if(!selected)
      {
	iconPaneModel.deselectAll();
	selected = true;
	selected();
      }

      dragStart(e);
    }
  }

  public void dragStart(MouseEvent e)
  {
    startPosition = e.getPoint();
    lastPosition = e.getPoint();
  }

  public void mouseDragged(MouseEvent e)
  {
    if(selected)
    {
      // Offsets are measured from lastPosition as set by dragStart.
      int deltax = e.getX() - lastPosition.x;
      int deltay = e.getY() - lastPosition.y;

      iconPaneModel.translateSelectedIcons(deltax, deltay);
    }
  }

  public void deselect()
  {
    // The guard keeps the colour swap balanced, since calling deselected on an unselected icon
    // would invert the text colours a second time.
    if(selected)
    {
      selected = false;

      deselected();
    }
  }

  public void selected()
  {
    iconLabel.setIcon(labelledIconModel.getSelectedIcon());
 
    // Swap background and foreground colour over
    Color bg = textLabel.getBackground();
    textLabel.setBackground(textLabel.getForeground());
    textLabel.setForeground(bg);

    repaint();
  }

  public void deselected()
  {
    iconLabel.setIcon(labelledIconModel.getIcon());

    // Swap background and foreground colour over
    Color bg = textLabel.getBackground();
    textLabel.setBackground(textLabel.getForeground());
    textLabel.setForeground(bg);

    repaint();
  }

  public void setIconPaneModel(IconPaneModel iconPaneModel)
  {
    this.iconPaneModel = iconPaneModel;
  }

  public boolean isSelected()
  {
    return selected;
  }
}
