/*
 * Shows a GPS track on a WorldWind globe in its own window. The constructor builds a
 * terrain-following track line and a line of vertical spikes marking each event's height, and
 * fills both from the event list. Once the canvas first draws, it flies the view from far out
 * toward the first event. doPanTo then lets a caller re-center on any event, and moves a single
 * shared annotation there showing its coordinates and time. The event list must be non-empty,
 * since the first event is read for the starting view.
 */
package org.galretix.skunkworks.accelerationviewer.earth;

import gov.nasa.worldwind.BasicModel;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.event.RenderingExceptionListener;
import gov.nasa.worldwind.exception.WWAbsentRequirementException;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.view.orbit.FlyToOrbitViewAnimator;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.galretix.skunkworks.accelerationviewer.DateTools;
import org.galretix.skunkworks.accelerationviewer.model.GpsEvent;

public class WorldWindEarthFrame extends JFrame {
    WorldWindowGLCanvas canvas = new WorldWindowGLCanvas();
    private final RenderableLayer layerPath;
    private final RenderableLayer layerHeight;
    private final Polyline linePath;
    private final Polyline lineHeight;
    private GlobeAnnotation m_currentEvent;

    public WorldWindEarthFrame(final List<GpsEvent> gpsEvents) throws Exception {
        // Only a missing graphics requirement is handled: it shows an error dialog and exits the
        // whole process with status -1, while any other rendering exception is ignored by this
        // listener.
        canvas.addRenderingExceptionListener(new RenderingExceptionListener() {
            public void exceptionThrown(Throwable t) {
                if (t instanceof WWAbsentRequirementException) {
                    String message = "Computer does not meet minimum graphics requirements.\n";
                    message += "Please install up-to-date graphics driver and try again.\n";
                    message += "Reason: " + t.getMessage() + "\n";
                    message += "This program will end when you press OK.";

                    JOptionPane.showMessageDialog(WorldWindEarthFrame.this, message, "Unable to Start Program",
                            JOptionPane.ERROR_MESSAGE);
                    System.exit(-1);
                }
            }
        });

        canvas.setPreferredSize(new Dimension(640, 480));
        this.getContentPane().add(canvas, BorderLayout.CENTER);
        // pack sizes the frame to the canvas's 640 by 480 preferred size.
        this.pack();

        // tracks
        linePath = new Polyline();
        linePath.setFollowTerrain(true);
        linePath.setClosed(false);
        // With a float alpha the float constructor is chosen, so 1, 0, 1 means full red and full
        // blue, giving half-transparent magenta rather than near-black values out of 255.
        linePath.setColor(new Color(1, 0, 1, 0.5f));

        // elevation
        lineHeight = new Polyline();
        // Not clamped to terrain, so the spikes keep their absolute elevations.
        lineHeight.setFollowTerrain(false);
        lineHeight.setClosed(false);
        lineHeight.setColor(new Color(0, 1, 1, 0.5f));

        // put data in layers
        layerPath = new RenderableLayer();
        layerPath.addRenderable(linePath);
        // Both lines go into layerPath; layerHeight is added to the model, but nothing is put in
        // it here.
        layerPath.addRenderable(lineHeight);

        layerHeight = new RenderableLayer();

        // add layers to the canvas
        canvas.setModel(new BasicModel());
        canvas.getModel().getLayers().add(layerPath);
        canvas.getModel().getLayers().add(layerHeight);

        // fill in data
        initData(gpsEvents);

        // initial position
        waitForCanvas(canvas, new Runnable() {
            @Override
            public void run() {
                doZoomInAndPanTo(toPosition(gpsEvents.get(0)));
            }
        });
    }

    /**
     * Runs task once, on the first display callback; the flag keeps later frames from repeating
     * it, while the listener itself stays attached.
     */
    private static void waitForCanvas(WorldWindowGLCanvas canvas, final Runnable task) {
        canvas.addGLEventListener(new GLEventListener() {
            private boolean initialized = false;
            @Override
            public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
            }

            @Override
            public void init(GLAutoDrawable drawable) {
            }

            @Override
            public void dispose(GLAutoDrawable drawable) {
            }

            @Override
            public void display(GLAutoDrawable drawable) {
                if (!initialized) {
                    initialized = true;
                    task.run();
                }
            }
        });
    }

    /**
     * linePath gets one position per event at its recorded height, while lineHeight gets three per
     * event: down to -10000, up to the event's height and back down. Two events thus yield six
     * positions, and the line draws one spike per event joined along the bottom.
     */
    private void initData(List<GpsEvent> gpsEvents){
        ArrayList<Position> linePathPositions = new ArrayList<Position>();
        ArrayList<Position> lineHeightPositions = new ArrayList<Position>();
        for(int i=0;i<gpsEvents.size(); i++){
            GpsEvent gpsEvent = gpsEvents.get(i);
            linePathPositions.add(toPosition(gpsEvent));

            lineHeightPositions.add(toPosition(gpsEvent, -10000));
            lineHeightPositions.add(toPosition(gpsEvent));
            lineHeightPositions.add(toPosition(gpsEvent, -10000));

        }
        linePath.setPositions(linePathPositions);
        lineHeight.setPositions(lineHeightPositions);
    }

    private void doZoomInAndPanTo(Position position) {
        OrbitView view = (OrbitView) canvas.getView();
        System.out.println("zoom:"+view.getZoom());
        // The view starts from this fixed zoom and ends at 2% of it, about 382,688, over 3000 ms,
        // keeping heading and pitch, so it flies in from far out.
        double zoom = 1.9134411E7;
        System.out.println(""+view.getCenterPosition());
        System.out.println(""+position);
        FlyToOrbitViewAnimator animator = FlyToOrbitViewAnimator.createFlyToOrbitViewAnimator(
                view,
                view.getCenterPosition(), position,
                view.getHeading(), view.getHeading(),
                view.getPitch(), view.getPitch(),
                zoom, zoom*0.02,
                3000,
                0);
        view.addAnimator(animator);
        animator.start();
        view.firePropertyChange(AVKey.VIEW, null, view);
    }

    private static Position toPosition(GpsEvent gpsEvent) {
        return new Position(new LatLon(Angle.fromDegreesLatitude(gpsEvent.getLat()),
                Angle.fromDegreesLongitude(gpsEvent.getLon())),
                gpsEvent.getHeight());
    }

    private static Position toPosition(GpsEvent gpsEvent, double elevation) {
        return new Position(new LatLon(Angle.fromDegreesLatitude(gpsEvent.getLat()),
                Angle.fromDegreesLongitude(gpsEvent.getLon())),
                elevation);
    }

    /**
     * Takes longitude before latitude, the reverse of LatLon's argument order, and swaps them when
     * building the position.
     */
    private static Position toPosition(double lon, double lat, double elevation) {
        return new Position(new LatLon(Angle.fromDegreesLatitude(lat),
                Angle.fromDegreesLongitude(lon)),
                elevation);
    }

    /**
     * Creates the annotation lazily at 0, 0, 0 and adds it to layerPath once; later calls reuse
     * it, so only one marker is shown.
     */
    private GlobeAnnotation getCurrentEvent() {
        if(m_currentEvent==null){
            m_currentEvent = new GlobeAnnotation("", toPosition(0,0,0));
            layerPath.addRenderable(m_currentEvent);
        }
        return m_currentEvent;
    }

    /**
     * Unlike the initial fly-in, zoom, heading and pitch stay as they are and the move takes 1000
     * ms. The shared annotation is then moved to the event and labelled with longitude and
     * latitude to five decimals plus the event time from DateTools.
     */
    public void doPanTo(GpsEvent gpsEvent) {
        OrbitView view = (OrbitView) canvas.getView();
        FlyToOrbitViewAnimator animator = FlyToOrbitViewAnimator.createFlyToOrbitViewAnimator(
                view,
                view.getCenterPosition(), toPosition(gpsEvent),
                view.getHeading(), view.getHeading(),
                view.getPitch(), view.getPitch(),
                view.getZoom(), view.getZoom(),
                1000,
                1);
        view.addAnimator(animator);
        animator.start();
        view.firePropertyChange(AVKey.VIEW, null, view);

        getCurrentEvent().setPosition(toPosition(gpsEvent));
        getCurrentEvent().setText(String.format("longitude: %.5f\n latitude: %.5f\ntime: %s",
                gpsEvent.getLon(), gpsEvent.getLat(), DateTools.toText(gpsEvent.getMillis())));
    }
}
