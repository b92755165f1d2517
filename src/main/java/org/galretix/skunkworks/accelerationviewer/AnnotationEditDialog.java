/*
 * Opens a modal editor for an annotation, with one overload for plain annotations and one for
 * burst annotations; they differ only in panel type and session update calls. Each fills its panel
 * from the annotation, the session's layers and the category singleton, then sizes and centers the
 * dialog and blocks in setVisible(true). Ok hides the dialog and copies the panel's values into
 * the annotation between the session's begin and end update calls. Cancel only hides it and leaves
 * the annotation unchanged.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JDialog;

import org.galretix.skunkworks.accelerationviewer.model.Annotation;
import org.galretix.skunkworks.accelerationviewer.model.BurstAnnotation;
import org.galretix.skunkworks.accelerationviewer.model.Categories;

public class AnnotationEditDialog
{
    public static void show(final JComponent parent, final Session session, final Annotation annotation)
    {
        // Created without an owner frame; parent is used only to center the dialog.
        final JDialog dialog = new JDialog((Frame) null,"Edit Annotation",true);

        final AnnotationEditPanel panel = new AnnotationEditPanel();
        panel.setDialogHandler(new DialogHandler()
        {
            @Override
            public void doOk()
            {
                dialog.setVisible(false);
                // The panel writes into the annotation only between beginAnnotationUpdate and
                // endAnnotationUpdate, so these three calls must keep this order.
                session.beginAnnotationUpdate(annotation);
                panel.updateAnnotation(annotation);
                session.endAnnotationUpdate();
            }

            @Override
            public void doCancel()
            {
                dialog.setVisible(false);
            }
        });
        dialog.getContentPane().add(panel);
        // Filled before the preferred size is read, so the size is measured on the populated
        // panel.
        panel.updateGui(annotation, session.m_eventSpace.getLayers(), Categories.getSingelton().getCategories());
        Dimension dim = panel.getPreferredSize();
        // add some extra height to the preferred size
        dialog.setSize(dim.width,dim.height+16);
        // Centered over parent even though the dialog itself has no owner.
        GuiTools_old.placeCentered(parent, dialog);
        dialog.setVisible(true);
    }


    public static void show(final JComponent parent, final Session session, final BurstAnnotation annotation)
    {
        final JDialog dialog = new JDialog((Frame) null,"Edit Annotation",true);

        final BurstAnnotationEditPanel panel = new BurstAnnotationEditPanel();
        panel.setDialogHandler(new DialogHandler()
        {
            @Override
            public void doOk()
            {
                dialog.setVisible(false);
                // Same update bracket as the plain overload, using the burst-specific begin and
                // end calls.
                session.beginBurstAnnotationUpdate(annotation);
                panel.updateAnnotation(annotation);
                session.endBurstAnnotationUpdate();
            }

            @Override
            public void doCancel()
            {
                dialog.setVisible(false);
            }
        });
        dialog.getContentPane().add(panel);
        // Gets the same layers and categories as the plain overload.
        panel.updateGui(annotation, session.m_eventSpace.getLayers(), Categories.getSingelton().getCategories());
        Dimension dim = panel.getPreferredSize();
        // add some extra height to the preferred size
        dialog.setSize(dim.width,dim.height+16);
        GuiTools_old.placeCentered(parent, dialog);
        dialog.setVisible(true);
    }
}
