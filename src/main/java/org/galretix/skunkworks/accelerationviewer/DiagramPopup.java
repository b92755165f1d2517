/*
 * Builds and shows the diagram's right-click menu. When the paint panel has a selected region, the
 * menu starts with one item per annotation category, each creating an annotation of that category,
 * followed by a separator. Below come check boxes for the three acceleration axes and the two
 * grids, preset from the session's current model. Toggling any box replaces the session's model
 * and repaints.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import org.galretix.skunkworks.accelerationviewer.model.AnnotationCategory;
import org.galretix.skunkworks.accelerationviewer.model.Categories;

public class DiagramPopup {

	public static void show(JComponent parent, final Session session, int x, int y)
	{

		JPopupMenu menu = new JPopupMenu();

		// Annotation Categories
		if (session.getPaintPanel().hasSelectedRegion())
		{
			// Menu order follows the array returned by the categories singleton.
			AnnotationCategory[] categories = Categories.getSingelton().getCategories();
			for (int i=0; i<categories.length; i++)
	        {
				// Held in a final local so that each item's listener keeps its own category.
				final AnnotationCategory c = categories[i];
				JMenuItem item = new JMenuItem("Create \"" + c.getName() + "\" Annotation", AnnotationsPanel.getColorIcon(c.getColor()));
				item.addActionListener(new ActionListener() 
				{
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						session.doAnnotationAction(c);
					}
				});
				menu.add(item);
	        }
			menu.add(new JSeparator());
		}
		
		final JCheckBox showAccXCheckBox = new JCheckBox("Show Acceleration X Axis");
		final JCheckBox showAccYCheckBox = new JCheckBox("Show Acceleration Y Axis");
		final JCheckBox showAccZCheckBox = new JCheckBox("Show Acceleration Z Axis");
		final JCheckBox showBurstGrid = new JCheckBox("Show Burst Grid");
		final JCheckBox showTimeGrid = new JCheckBox("Show Time Grid");

		menu.add(showAccXCheckBox);
		menu.add(showAccYCheckBox);
		menu.add(showAccZCheckBox);
		menu.add(showBurstGrid);
		menu.add(showTimeGrid);

		// Each toggle builds a fresh model from the checkbox states and the current GPS height
		// setting, and then repaints.
		ActionListener listener = new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				DiagramConfigModel newModel = new DiagramConfigModel();
				newModel.m_showAccX = showAccXCheckBox.isSelected();
				newModel.m_showAccY = showAccYCheckBox.isSelected();
				newModel.m_showAccZ = showAccZCheckBox.isSelected();
				newModel.m_showBurstGrid = showBurstGrid.isSelected();
				newModel.m_showTimeGrid = showTimeGrid.isSelected();
				// There is no check box for the GPS height, so it keeps its setting.
				newModel.m_showGpsH = session.getDiagramConfigModel().m_showGpsH;
				session.setDiagramConfigModel(newModel);				
				session.requestPaintPanelRepaint();

				// The menu closes after each toggle, so each opening makes one change.
				menu.setVisible(false);
			}
		};


		showAccXCheckBox.addActionListener(listener);
		showAccYCheckBox.addActionListener(listener);
		showAccZCheckBox.addActionListener(listener);
		showBurstGrid.addActionListener(listener);
		showTimeGrid.addActionListener(listener);

		// The boxes are preset after the listener is attached. JCheckBox.setSelected fires no
		// action event, so presetting does not rebuild the model.
		DiagramConfigModel model = session.getDiagramConfigModel();
		showAccXCheckBox.setSelected(model.m_showAccX);
		showAccYCheckBox.setSelected(model.m_showAccY);
		showAccZCheckBox.setSelected(model.m_showAccZ);
		showBurstGrid.setSelected(model.m_showBurstGrid);
		showTimeGrid.setSelected(model.m_showTimeGrid);

		menu.show(parent, x, y);
	}
}
