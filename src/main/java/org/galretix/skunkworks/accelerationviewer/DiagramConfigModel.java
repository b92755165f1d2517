/*
 * Holds which curves and grids the diagram draws; DiagramPopup builds a new instance on every
 * toggle and hands it to the session. A new instance shows nothing, because every flag starts
 * false.
 */
package org.galretix.skunkworks.accelerationviewer;

public class DiagramConfigModel {

	// ***********************************************************************************************************
	// *** MODEL 
	// ***********************************************************************************************************

	public boolean m_showAccX;
	public boolean m_showAccY;
	public boolean m_showAccZ;
	public boolean m_showGpsH;
	public boolean m_showBurstGrid;
	public boolean m_showTimeGrid;
	
	// ***********************************************************************************************************
	// *** OPERATIONS 
	// ***********************************************************************************************************
	
	public void setShowAll()
	{
		m_showAccX = true;
		m_showAccY = true;
		m_showAccZ = true;
		m_showGpsH = true;
		m_showBurstGrid = true;
		// setShowAll switches off the time grid and turns every other flag on.
		m_showTimeGrid = false;
	}
	
}
