/*
 * Turns raw press, drag and release events on one panel into either a single click or a start,
 * dragging, end sequence. Each gesture goes to the first registered handler whose getMods equals
 * the modifiers captured at the press. During a callback the handler reads the start point, the
 * latest point and their offset, in panel and in screen coordinates, from the manager's shared
 * state. Handlers should be registered before the user interacts, since matching walks the lists
 * at event time.
 */
package org.galretix.skunkworks.accelerationviewer.chart;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MouseManager {
	
	public static interface ClickHandler {
		public int getMods();
		public void click(MouseManager mm);
	}
	
	public static interface DragHandler {
		public int getMods();
		public void start(MouseManager mm);
		public void dragging(MouseManager mm);
		public void end(MouseManager mm);
	}
	
	
	JPanel m_panel;
	/**
	 * True from a press until its release; while set, further presses are ignored so one gesture
	 * keeps its start point and modifiers.
	 */
	boolean m_mouseCycle;
	/**
	 * Set by the first drag event of a cycle; a release with it still false counts as a click.
	 */
	boolean m_dragCycle;
	/**
	 * Captured at press time; handler matching uses these, not the modifiers seen during the drag
	 * or at release.
	 */
	int m_startMods;
	int m_startX,m_startY,m_scrStartX,m_scrStartY;
	int m_mouseX,m_mouseY,m_scrMouseX,m_scrMouseY;
	
	Vector<DragHandler> m_dragHandlers;
	Vector<ClickHandler> m_clickHandlers;
	/**
	 * Chosen at drag start and kept for the whole drag; when it is null, the dragging and end
	 * events of that drag are dropped.
	 */
	DragHandler m_curDragHandler;
	
	
	public MouseManager(JPanel panel) {
		m_panel = panel;
		m_dragHandlers = new Vector<DragHandler>();
		m_clickHandlers = new Vector<ClickHandler>();
		
		m_panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent ev) {
				if (!m_mouseCycle) {
					m_mouseCycle = true;
					m_dragCycle = false;
					m_startMods = ev.getModifiers();
					setStartPos(ev.getX(),ev.getY());
					setMousePos(ev.getX(),ev.getY());
				}
			}
			
			@Override
			public void mouseReleased(MouseEvent ev) {
				if (m_mouseCycle) {
					setMousePos(ev.getX(),ev.getY());
					if (m_dragCycle) {
						handleDragEnd();
					} else {
						handleClick();
					}
					m_mouseCycle = false;
					m_dragCycle = false;
				}
			}
		});
		
		m_panel.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent ev) {
				if (m_mouseCycle) {
					setMousePos(ev.getX(),ev.getY());
					// The first drag event only starts the drag, so dragging() is first called on
					// the second drag event.
					if (!m_dragCycle) {
						m_dragCycle = true;
						handleDragStart();
					} else {
						handleDragging();
					}
				}
			}
		});
	}
	
	private void handleDragStart() {
		m_curDragHandler = null;
		for (DragHandler h : m_dragHandlers) {
			// Matching is exact equality: a handler set up for a plain left-button press does not
			// match when Shift is also held. The first match in registration order wins.
			if (h.getMods() == m_startMods) {
				m_curDragHandler = h;
				break;
			}
		}
		if (m_curDragHandler != null) {
			m_curDragHandler.start(this);
		}
	}
	
	private void handleDragging() {
		if (m_curDragHandler != null) {
			m_curDragHandler.dragging(this);
		}
	}
	
	private void handleDragEnd() {
		if (m_curDragHandler != null) {
			m_curDragHandler.end(this);
		}
		m_curDragHandler = null;
	}
	
	private void handleClick() {
		for (ClickHandler h : m_clickHandlers) {
			if (h.getMods() == m_startMods) {
				h.click(this);
				break;
			}
		}
	}
	
	public void addClickHandler(ClickHandler h) {
		m_clickHandlers.add(h);
	}
	
	public void addDragHandler(DragHandler h) {
		m_dragHandlers.add(h);
	}
	
	private void setMousePos(int x, int y) {
		m_mouseX = x;
		m_mouseY = y;
		Point p = new Point(x,y);
		// Screen coordinates are computed at event time from the panel's current position on
		// screen.
		SwingUtilities.convertPointToScreen(p, m_panel);
		m_scrMouseX = p.x;
		m_scrMouseY = p.y;
	}
	
	private void setStartPos(int x, int y) {
		m_startX = x;
		m_startY = y;
		Point p = new Point(x,y);
		SwingUtilities.convertPointToScreen(p, m_panel);
		m_scrStartX = p.x;
		m_scrStartY = p.y;
	}
	
	public int getX() {
		return m_mouseX;
	}
	public int getY() {
		return m_mouseY;
	}
	public int getScreenX() {
		return m_scrMouseX;
	}
	public int getScreenY() {
		return m_scrMouseY;
	}
	public int getStartX() {
		return m_startX;
	}
	public int getStartY() {
		return m_startY;
	}
	public int getScreenStartX() {
		return m_scrStartX;
	}
	public int getScreenStartY() {
		return m_scrStartY;
	}
	/**
	 * Offset from the press to the latest position, e.g. a press at x=10 dragged to x=35 gives 25.
	 */
	public int getMoveX() {
		return m_mouseX - m_startX;
	}
	public int getMoveY() {
		return m_mouseY - m_startY;
	}

}
