/*
 * Shows a row of buttons, one per annotation category held by the Categories singleton, each with
 * a small swatch of the category colour. Clicking a category button passes that category to the
 * current session's doAnnotationAction, and only when a session exists. An "Add Category" button
 * after a separator opens an edit dialog, validates the name, creates the category and rebuilds
 * the row. The panel is empty until createButtons is called, and removeButtons empties it again.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.galretix.skunkworks.accelerationviewer.model.AnnotationCategory;
import org.galretix.skunkworks.accelerationviewer.model.Categories;

public class AnnotationsPanel extends JPanel {
    /**
     * The app is asked for its session at click time, so a button acts on whichever session is
     * open when it is pressed, not when it was created.
     */
    App m_app;
    
    /**
     * Creates new form AnnotationsPanel
     */
    public AnnotationsPanel(App app) {
        m_app=app;
        initComponents();
    }
    
    /**
     * Rebuilds the whole row from scratch, because removeAll runs first, so repeated calls never
     * duplicate buttons: category buttons in array order, then a separator, then "Add Category".
     */
    public void createButtons() {
        AnnotationCategory[] categories=Categories.getSingelton().getCategories();
        // delete all buttons
        removeAll();
        // add buttons for all categories
        for(int i=0;i<categories.length;i++) {
            // Each listener captures its own final copy, so every button keeps its own category
            // instead of sharing the loop variable.
            final AnnotationCategory c=categories[i];
            JButton b=new JButton(c.getName(),AnnotationsPanel.getColorIcon(c.getColor()));
            b.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // With no open session the click is ignored.
                    if(m_app.getSession()!=null) {
                        m_app.getSession().doAnnotationAction(c);
                    }
                }
            });
            add(b);
        }
        add(new JSeparator(JSeparator.VERTICAL));
        // add category button
        {
            JButton b=new JButton("Add Category");
            add(b);
            b.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    EditCategoryPanel panel=new EditCategoryPanel();
                    DialogWrap.LeaveStatus status=DialogWrap.show(m_app.getMainFrame(),"Add Category",panel,-1);
                    if(DialogWrap.LeaveStatus.Ok.equals(status)) {
                        // A null from getValidName means the name was rejected and shows the error
                        // dialog; a valid name that already exists does nothing, with no message
                        // and no rebuild.
                        String n=Categories.getValidName(panel.getCategoryName());
                        if(n!=null) {
                            if(Categories.getSingelton().getCategoryByName(n)==null) {
                                Categories.getSingelton().findOrCreate(n);
                                // The row is rebuilt so the new category gets its button.
                                createButtons();
                            }
                        } else {
                            GuiTools_old.showErrorDialog(m_app.getMainFrame(),"The category name is not valid. Category is not created.");
                        }

                    }
                }
            });
        }
        
        // Children changed, so the layout must be recomputed for the new buttons to show.
        revalidate();
    }
    
    public void removeButtons() {
        removeAll();
        revalidate();
    }
    
    /**
     * Builds a 12x12 square filled with one colour: clearRect fills the area with the background
     * colour set just before it.
     */
    public static ImageIcon getColorIcon(Color c) {
        // create bufferedimage
        BufferedImage image=new BufferedImage(12,12,BufferedImage.TYPE_INT_RGB);
        // get raw graphics object
        Graphics2D g=(Graphics2D)(image.getGraphics());
        // set background
        g.setBackground(c);
        // paint color
        g.clearRect(0, 0, 12, 12);
        // create icon
        ImageIcon icon=new ImageIcon(image);
        return icon;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Left-aligned with zero gaps, so the buttons sit packed edge to edge from the left.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    }

}
