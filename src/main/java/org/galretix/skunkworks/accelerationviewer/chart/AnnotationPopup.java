/*
 * Builds and shows a context menu at a point on a chart component, offering a layer edit when a
 * layer is given and annotation edit and delete when an annotation is given. The two overloads
 * differ only in the annotation type and in which session delete call they use. If both arguments
 * are null, an empty menu is still shown.
 */
package org.galretix.skunkworks.accelerationviewer.chart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.galretix.skunkworks.accelerationviewer.AnnotationEditDialog;
import org.galretix.skunkworks.accelerationviewer.AnnotationLayerDialog;
import org.galretix.skunkworks.accelerationviewer.Session;
import org.galretix.skunkworks.accelerationviewer.model.Annotation;
import org.galretix.skunkworks.accelerationviewer.model.AnnotationLayer;
import org.galretix.skunkworks.accelerationviewer.model.BurstAnnotation;

public class AnnotationPopup {
	
	/**
	 * Handles ordinary annotations, so Delete goes through the session's plain annotation delete.
	 */
	public static void show(final JComponent parent, final Session session, int x, int y, final Annotation annotation, final AnnotationLayer layer) {
		JPopupMenu menu = new JPopupMenu();
		if (layer != null) {
			menu.add(new AbstractAction("Edit Layer") {						
				@Override
				public void actionPerformed(ActionEvent e) {
					AnnotationLayerDialog.show(parent, session, layer);
				}
			});	
		}
		if (annotation != null) {
			menu.add(new AbstractAction("Edit Annotation") {						
				@Override
				public void actionPerformed(ActionEvent e) {
					AnnotationEditDialog.show(parent, session, annotation);
				}
			});		
			menu.add(new AbstractAction("Delete Annotation") {	
				@Override
				public void actionPerformed(ActionEvent e) {
					session.doDeleteAnnotation(annotation);
					// The repaint request comes after the delete so the chart stops drawing the
					// removed annotation.
					session.requestPaintPanelRepaint();
				}
			});	
		}
		// x and y are in parent's coordinate space, as JPopupMenu.show expects.
		menu.show(parent, x, y);
		
	}
	/**
	 * Handles burst annotations with the same menu, but deletion uses the session's burst-specific
	 * call.
	 */
	public static void show(final JComponent parent, final Session session, int x, int y, final BurstAnnotation annotation, final AnnotationLayer layer) {
		JPopupMenu menu = new JPopupMenu();
		if (layer != null) {
			menu.add(new AbstractAction("Edit Layer") {						
				@Override
				public void actionPerformed(ActionEvent e) {
					AnnotationLayerDialog.show(parent, session, layer);
				}
			});	
		}
		if (annotation != null) {
			menu.add(new AbstractAction("Edit Annotation") {						
				@Override
				public void actionPerformed(ActionEvent e) {
					AnnotationEditDialog.show(parent, session, annotation);
				}
			});		
			menu.add(new AbstractAction("Delete Annotation") {	
				@Override
				public void actionPerformed(ActionEvent e) {
					session.doDeleteBurstAnnotation(annotation);
					session.requestPaintPanelRepaint();
				}
			});	
		}
		menu.show(parent, x, y);
		
	}

}
