/*
 * Stand-in for the maker's shared library, which cannot be had: only the members this project
 * calls, written from their callers.
 */
package de.dev3dyne.skunkworks.shared.draw;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import de.dev3dyne.skunkworks.shared.math.optics.ClusterOrder;

/**
 * Paints the reachability of each point as a bar, in cluster order, so clusters show as valleys.
 * Dragging across the bars picks the entries of that range and no others, in the pick state array
 * (indexed like the cluster order), and tells the listeners.
 */
public class ReachabilityPlot extends JPanel {
    public interface Listener {
        void onRangeSelectionChanged();
    }

    private final List<Listener> m_listeners = new ArrayList<Listener>();
    private ClusterOrder m_clusterOrder = new ClusterOrder();
    private boolean[] m_pickState = new boolean[0];

    public ReachabilityPlot() {
        setBackground(Color.WHITE);
        MouseAdapter mouse = new MouseAdapter() {
            private int m_start;

            @Override
            public void mousePressed(MouseEvent e) {
                m_start = entryAt(e.getX());
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                int end = entryAt(e.getX());
                for (int i = 0; i < m_pickState.length; i++) {
                    m_pickState[i] = i >= Math.min(m_start, end) && i <= Math.max(m_start, end);
                }
                repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (m_clusterOrder.entries.isEmpty()) {
                    return;
                }
                for (Listener listener : m_listeners) {
                    listener.onRangeSelectionChanged();
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void addListener(Listener listener) {
        m_listeners.add(listener);
    }

    public void setData(ClusterOrder clusterOrder) {
        m_clusterOrder = clusterOrder;
    }

    /**
     * The array is kept and written to as the user drags.
     */
    public void setPickState(boolean[] pickState) {
        m_pickState = pickState;
    }

    int entryAt(int x) {
        int n = m_clusterOrder.entries.size();
        return Math.max(0, Math.min(n - 1, x * n / Math.max(1, getWidth())));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        List<ClusterOrder.Entry> entries = m_clusterOrder.entries;
        double max = 0;
        for (ClusterOrder.Entry e : entries) {
            if (!Double.isInfinite(e.reachability)) {
                max = Math.max(max, e.reachability);
            }
        }
        for (int i = 0; i < entries.size(); i++) {
            double r = entries.get(i).reachability;
            int h = Double.isInfinite(r) ? getHeight() : max == 0 ? 0 : (int) (r / max * (getHeight() - 10));
            int x1 = i * getWidth() / entries.size();
            int x2 = (i + 1) * getWidth() / entries.size();
            g.setColor(i < m_pickState.length && m_pickState[i] ? Color.ORANGE : Color.DARK_GRAY);
            g.fillRect(x1, getHeight() - h, Math.max(1, x2 - x1 - 1), h);
        }
    }
}
