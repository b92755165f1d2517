/*
 * Stand-in for the maker's shared library, which cannot be had: only the members this project
 * calls, written from their callers.
 */
package de.dev3dyne.skunkworks.shared.draw;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Paints points scaled to fill the panel, picked ones in orange. Dragging a rectangle picks the
 * points inside it and no others; a click toggles the point under the mouse. The listeners hear
 * of each change.
 */
public class ScatterPlot extends JPanel {
    public interface Listener {
        void onPointSelectionChanged();
    }

    static final int MARGIN = 10;

    private final List<Listener> m_listeners = new ArrayList<Listener>();
    private double[] m_x = new double[0];
    private double[] m_y = new double[0];
    private boolean[] m_picked = new boolean[0];
    private Rectangle m_drag;

    public ScatterPlot() {
        setBackground(Color.WHITE);
        MouseAdapter mouse = new MouseAdapter() {
            private int m_startX;
            private int m_startY;

            @Override
            public void mousePressed(MouseEvent e) {
                m_startX = e.getX();
                m_startY = e.getY();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                m_drag = new Rectangle(Math.min(m_startX, e.getX()), Math.min(m_startY, e.getY()),
                        Math.abs(e.getX() - m_startX), Math.abs(e.getY() - m_startY));
                repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (m_drag != null) {
                    for (int i = 0; i < m_x.length; i++) {
                        m_picked[i] = m_drag.contains(screenX(i), screenY(i));
                    }
                    m_drag = null;
                } else {
                    int hit = -1;
                    for (int i = 0; i < m_x.length; i++) {
                        if (Math.abs(screenX(i) - e.getX()) <= 3 && Math.abs(screenY(i) - e.getY()) <= 3) {
                            hit = i;
                        }
                    }
                    if (hit < 0) {
                        return;
                    }
                    m_picked[hit] = !m_picked[hit];
                }
                repaint();
                for (Listener listener : m_listeners) {
                    listener.onPointSelectionChanged();
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void addListener(Listener listener) {
        m_listeners.add(listener);
    }

    /**
     * The arrays are kept, not copied, so later changes to them show at the next repaint.
     */
    public void setData(double[] x, double[] y) {
        m_x = x;
        m_y = y;
    }

    public void setSelectionData(boolean[] picked) {
        m_picked = picked;
    }

    private double min(double[] v) {
        double min = Double.MAX_VALUE;
        for (double d : v) {
            min = Math.min(min, d);
        }
        return min;
    }

    private double max(double[] v) {
        double max = -Double.MAX_VALUE;
        for (double d : v) {
            max = Math.max(max, d);
        }
        return max;
    }

    private int scale(double v, double min, double max, int size) {
        return MARGIN + (int) (max > min ? (v - min) / (max - min) * (size - 2 * MARGIN) : (size - 2 * MARGIN) / 2);
    }

    int screenX(int i) {
        return scale(m_x[i], min(m_x), max(m_x), getWidth());
    }

    int screenY(int i) {
        return getHeight() - scale(m_y[i], min(m_y), max(m_y), getHeight());
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        for (int i = 0; i < m_x.length; i++) {
            g.setColor(m_picked[i] ? Color.ORANGE : Color.BLUE);
            g.fillOval(screenX(i) - 3, screenY(i) - 3, 6, 6);
        }
        if (m_drag != null) {
            g.setColor(Color.GRAY);
            g.drawRect(m_drag.x, m_drag.y, m_drag.width, m_drag.height);
        }
    }
}
