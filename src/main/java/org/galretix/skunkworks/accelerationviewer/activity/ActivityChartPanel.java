/*
 * Shows one prebuilt image at its natural size inside a scroll pane: updateImage stores the image
 * and copies its width and height into the preferred size, and paint draws it at the origin.
 */
package org.galretix.skunkworks.accelerationviewer.activity;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;

public class ActivityChartPanel extends JPanel {

	private EventTimeSpace m_data;
	/**
	 * Starts at 0 by 0, so the panel asks for no space until the first updateImage;
	 * getPreferredSize hands out this same mutable instance.
	 */
	Dimension m_dim = new Dimension();
	BufferedImage m_image;
	
    /** Creates new form ActivityChartPanel */
    public ActivityChartPanel() {
        initComponents();
    }
    
    public void updateData(EventTimeSpace data) {
    	m_data = data;
    }
    
    /**
     * img must not be null, because its size is read straight away.
     */
    public void updateImage(BufferedImage img) {
    	m_image = img;
    	m_dim.width = img.getWidth();
    	m_dim.height = img.getHeight();
    }

	@Override
	public Dimension getPreferredSize() {
		return m_dim;
	}
	
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }
    
    @Override
    public void paint(Graphics g) {
    	// Nothing is drawn before an image arrives, and super.paint is not called, so no
    	// background or border is painted.
    	if(m_image != null) {
    		g.drawImage(m_image, 0, 0, this);
    	}
    }

}
