/*
 * Main window: a menu bar with File, Edit, Navigate, Experimental and Help menus, a status bar
 * panel at the bottom, a session panel filling the centre, and a top area with two left-aligned
 * toolbars stacked, the session toolbar above the annotation toolbar. The window starts with all
 * of these empty; other classes in the package fill them through the package-private getters and
 * add methods. Closing the window does nothing by itself, because the default close operation is
 * DO_NOTHING_ON_CLOSE. updateTitle switches the title between the plain name and the name with a
 * tag.
 */
package org.galretix.skunkworks.accelerationviewer;

import com.jgoodies.looks.HeaderStyle;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * This is the main application frame.
 */
public class AppFrame extends javax.swing.JFrame {

    /**
     * Creates new form AppFrame
     */
    public AppFrame() {
        initComponents();
        // Must come after initComponents, because the menu bar is created there and is null before
        // it.
        jMenuBar1.putClientProperty("jgoodies.headerStyle",HeaderStyle.BOTH);
    }
    
    /*
     * Methods for accessing global elements
     */
    
    JMenu getFileMenu() {
        return m_fileMenu;
    }
    
    JMenu getEditMenu() {
        return m_editMenu;
    }

    JMenu getNavigateMenu() {
        return m_navigateMenu;
    }
    
    JMenu getExperimentalMenu() {
        return m_experimentalMenu;
    }

    JMenu getHelpMenu() {
        return m_helpMenu;
    }
    
    JPanel getSessionPanel() {
        return m_sessionPanel;
    }
    
    JToolBar getSessionToolbar() {
        return m_toolBar;
    }
    
    /**
     * Adds to the upper toolbar, the one held in m_toolBar.
     */
    void addToSessionToolbar(Component c) {
        m_toolBar.add(c);
    }   
    
    void addToSessionToolbar(Action c) {
        m_toolBar.add(c);
    }

    /**
     * jToolBar1 is the lower toolbar of the top area, used for annotations.
     */
    JToolBar getAnnotationToolbar() {
        return jToolBar1;
    }
    
    /**
     * Adds to the lower toolbar, the one held in jToolBar1.
     */
    void addToAnnotationToolbar(Component c) {
        jToolBar1.add(c);
    }   
    
    void addToAnnotationToolbar(Action c) {
        jToolBar1.add(c);
    }   
    
    JPanel getStatusBarPanel() {
        return m_statusBarPanel;
    }
    
    /**
     * Updates the title of the window, appending the tag name if there is one.
     * @param tagName the tag name, or null for the plain title
     */
    void updateTitle(String tagName) {
        // For example null gives "Acceleration Viewer", and "walk" gives "Acceleration Viewer -
        // walk".
        if(tagName==null) {
            this.setTitle("Acceleration Viewer");
        } else {
            this.setTitle("Acceleration Viewer - "+tagName);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jMenuBar1 = new javax.swing.JMenuBar();
        m_fileMenu = new javax.swing.JMenu();
        m_editMenu = new javax.swing.JMenu();
        m_navigateMenu = new javax.swing.JMenu();
        m_experimentalMenu = new javax.swing.JMenu();
        m_helpMenu = new javax.swing.JMenu();
        m_statusBarPanel = new javax.swing.JPanel();
        m_sessionPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        m_toolBar = new javax.swing.JToolBar();
        jPanel3 = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();

        // The close button does not hide or dispose the frame, so closing has to be handled by a
        // window listener.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Acceleration Viewer");

        getContentPane().setLayout(new java.awt.BorderLayout());

        m_fileMenu.setText("File");
        jMenuBar1.add(m_fileMenu);

        m_editMenu.setText("Edit");
        jMenuBar1.add(m_editMenu);

        m_navigateMenu.setText("Navigate");
        jMenuBar1.add(m_navigateMenu);

        m_experimentalMenu.setText("Experimental");
        jMenuBar1.add(m_experimentalMenu);

        m_helpMenu.setText("Help");
        jMenuBar1.add(m_helpMenu);

        setJMenuBar(jMenuBar1);

        m_statusBarPanel.setLayout(new java.awt.BorderLayout());
        getContentPane().add(m_statusBarPanel, java.awt.BorderLayout.SOUTH);

        m_sessionPanel.setLayout(new java.awt.BorderLayout());
        getContentPane().add(m_sessionPanel, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new java.awt.BorderLayout());

        // A left-aligned FlowLayout with zero gaps keeps the toolbar at its preferred width at the
        // left edge instead of stretching it across the window.
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        m_toolBar.setRollover(true);
        jPanel2.add(m_toolBar);

        // The session toolbar row goes NORTH and the annotation toolbar row goes CENTER inside
        // jPanel1, so the session toolbar is always on top.
        jPanel1.add(jPanel2, java.awt.BorderLayout.NORTH);

        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jToolBar1.setRollover(true);
        jPanel3.add(jToolBar1);

        jPanel1.add(jPanel3, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        // pack sizes the frame to the preferred sizes of its mostly empty parts; a frame has no
        // owner, so setLocationRelativeTo receives null and centres the window on screen.
        pack();
        setLocationRelativeTo(getOwner());
    }



    // Variables declaration
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JMenu m_editMenu;
    private javax.swing.JMenu m_experimentalMenu;
    private javax.swing.JMenu m_fileMenu;
    private javax.swing.JMenu m_helpMenu;
    private javax.swing.JMenu m_navigateMenu;
    private javax.swing.JPanel m_sessionPanel;
    private javax.swing.JPanel m_statusBarPanel;
    /**
     * The session toolbar, filled through addToSessionToolbar.
     */
    private javax.swing.JToolBar m_toolBar;
}
