/*
 * Shows a set of GPS events on a 3D globe in its own window, which is built lazily on the first
 * doShow while the app has a session. That first call creates the frame, draws the event track as
 * two polylines and registers a navigation listener. Once the canvas first paints, it flies the
 * camera down to the first event. After that, each change of the app's current GPS index pans the
 * view to that event and moves one text marker there showing its coordinates and time. setVisible
 * and the close button only hide the frame, while dispose tears down the frame and listener so a
 * later doShow starts over.
 */
package org.galretix.skunkworks.accelerationviewer.earth2;

import de.dev3dyne.skunkworks.shared.gui.GuiTools;

import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.view.orbit.FlyToOrbitViewAnimator;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.swing.JFrame;

import org.galretix.skunkworks.accelerationviewer.App;
import org.galretix.skunkworks.accelerationviewer.BooleanVar;
import org.galretix.skunkworks.accelerationviewer.DateTools;
import org.galretix.skunkworks.accelerationviewer.GpsEventNavigation;
import org.galretix.skunkworks.accelerationviewer.model.GpsEvent;

public class EarthView {

	private final App app;
	/**
	 * Null until the first doShow with a session, and null again after dispose; isVisible and
	 * setVisible treat null as not shown.
	 */
	private ApplicationTemplate.AppFrame appFrame;
	private GpsEventNavigation.Listener gpsNavigationListener;
	/**
	 * Shared toggle kept in step with the window; the close handler sets it false when the user
	 * closes the frame.
	 */
	private final BooleanVar visible;
	/**
	 * Single marker reused for every pan; getCurrentEvent creates it on first use.
	 */
	private GlobeAnnotation m_currentEvent;
	private RenderableLayer layerPath;
	private RenderableLayer layerHeight;

	public EarthView(App app, BooleanVar visible) {
		this.app = app;
		this.visible = visible;
	}

	public void doShow() {
		// Without a session nothing is built or shown, so setVisible(true) does nothing in that
		// state.
		if (app.hasSession()) {
			// Reuses the existing frame: the track and listener from the first call are not
			// rebuilt, so newer events are not drawn.
			if (appFrame != null) {
				appFrame.setVisible(true);
			} else {

				// Events are read once here, and the track drawn below reflects this snapshot.
				final List<GpsEvent> gpsEvents = app.getSession().m_eventSpace.getGpsEvents();

				appFrame = ApplicationTemplate.start("World Wind Application", ApplicationTemplate.AppFrame.class);
				ApplicationTemplate.AppPanel panel = appFrame.getWwjPanel();
				WorldWindow canvas = panel.getWwd();
				appFrame.setTitle("Earth");
				GuiTools.centerOneFirstScreen(appFrame);
				// Hiding instead of disposing keeps the globe and its layers alive for the next
				// doShow.
				appFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

				appFrame.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						appFrame.setVisible(false);
						visible.set(false);
					}
				});

				gpsNavigationListener = new GpsEventNavigation.Listener() {
					@Override
					public void onChange() {
						// Only valid indices pan, so an out-of-range current index leaves the view
						// where it is.
						if (app.getSession().m_eventSpace.isValidGpsEventIndex(app.getGpsEventNavigation().getCurrentIndex())) {
							GpsEvent gpsEvent = app.getSession().m_eventSpace
									.getGpsEvent(app.getGpsEventNavigation().getCurrentIndex());
							doPanTo(gpsEvent);
						}
					}
				};
				app.getGpsEventNavigation().addListener(gpsNavigationListener);

				// Enables any layer whose name matches exactly; if no layer has that name, nothing
				// is enabled.
				for (Layer l : canvas.getModel().getLayers()) {
					if (l.getName().equals("Bing Imagery")) {
						System.out.println("enable layer: " + l.getName());
						l.setEnabled(true);
					}
				}
				// Refreshes the layer panel so its controls reflect the layer just enabled.
				if (appFrame.getLayerPanel() != null) {
					appFrame.getLayerPanel().update(canvas);
				}

				Polyline linePath = new Polyline();

				// The path clings to the terrain, while the height line below uses the absolute
				// elevations it is given.
				linePath.setFollowTerrain(true);
				linePath.setClosed(false);
				linePath.setColor(new Color(255, 0, 255, 128));

				Polyline lineHeight = new Polyline();

				lineHeight.setFollowTerrain(false);
				lineHeight.setClosed(false);
				lineHeight.setColor(new Color(0, 255, 255, 128));

				layerPath = new RenderableLayer();
				layerPath.addRenderable(linePath);
				// Both lines go into layerPath; layerHeight is added to the globe but receives
				// nothing here.
				layerPath.addRenderable(lineHeight);

				layerHeight = new RenderableLayer();

				canvas.getModel().getLayers().add(layerPath);
				canvas.getModel().getLayers().add(layerHeight);

				ArrayList<Position> linePathPositions = new ArrayList<Position>();
				ArrayList<Position> lineHeightPositions = new ArrayList<Position>();
				// Each event adds one point to the path and three to the height line: down to
				// -10000, up to its height, and down again. Every event therefore becomes a
				// vertical spike, and neighbouring spikes join at -10000; for example, two events
				// give 2 path points and 6 height points.
				for (int i = 0; i < gpsEvents.size(); i++) {
					GpsEvent gpsEvent = gpsEvents.get(i);
					linePathPositions.add(toPosition(gpsEvent));
					lineHeightPositions.add(toPosition(gpsEvent, -10000));
					lineHeightPositions.add(toPosition(gpsEvent));
					lineHeightPositions.add(toPosition(gpsEvent, -10000));
				}
				linePath.setPositions(linePathPositions);
				lineHeight.setPositions(lineHeightPositions);

				// Deferred until the canvas has painted once, so the view exists before it is
				// animated; with no events the camera stays put.
				waitForCanvas((WorldWindowGLCanvas) canvas, new Runnable() {
					@Override
					public void run() {
						if (!gpsEvents.isEmpty()) {
							doZoomInAndPanTo(toPosition(gpsEvents.get(0)));
						}
					}
				});

			}
		}
	}

	private static void waitForCanvas(final WorldWindowGLCanvas canvas, final Runnable task) {
		// runs the task once, on the first display of the canvas
		canvas.addGLEventListener(new GLEventListener() {
			private boolean initialized = false;

			@Override
			public void reshape(final GLAutoDrawable drawable, final int x, final int y, final int width,
					final int height) {
			}

			@Override
			public void init(final GLAutoDrawable drawable) {
			}

			@Override
			public void dispose(final GLAutoDrawable drawable) {
			}

			@Override
			public void display(final GLAutoDrawable drawable) {
				// display runs for every frame, so the flag makes all later frames skip the task;
				// the listener itself stays registered.
				if (!this.initialized) {
					this.initialized = true;
					task.run();
				}
			}
		});
	}

	/**
	 * Flies from the current center to the position over 3000 ms, keeping heading and pitch. Zoom
	 * goes from 1.9134411E07 down to 2% of that, about 382688.
	 */
	private void doZoomInAndPanTo(Position position) {
		OrbitView view = (OrbitView) appFrame.getWwjPanel().getWwd().getView();
		System.out.println("zoom:" + view.getZoom());

		double zoom = 1.9134411E07;

		System.out.println("" + view.getCenterPosition());
		System.out.println("" + position);

		FlyToOrbitViewAnimator animator = FlyToOrbitViewAnimator.createFlyToOrbitViewAnimator(view,
				view.getCenterPosition(), position,
				view.getHeading(), view.getHeading(), view.getPitch(), view.getPitch(),
				zoom, zoom * 0.02, 3000, 0);

		view.addAnimator(animator);
		animator.start();

		// Announces the view change so the window repaints and the animator begins stepping.
		view.firePropertyChange(AVKey.VIEW, null, view);

	}

	/**
	 * The given elevation replaces the event height.
	 */
	private static Position toPosition(GpsEvent gpsEvent, double elevation) {
		return new Position(
				new LatLon(
						Angle.fromDegreesLatitude(gpsEvent.getLat()),
						Angle.fromDegreesLongitude(gpsEvent.getLon())),
				elevation);
	}

	/**
	 * Arguments come longitude first, unlike the LatLon built inside, which takes latitude first.
	 */
	private static Position toPosition(double lon, double lat, double elevation) {
		return new Position(
				new LatLon(
						Angle.fromDegreesLatitude(lat),
						Angle.fromDegreesLongitude(lon)),
				elevation);
	}

	/**
	 * Uses the event's own height as the elevation.
	 */
	private static Position toPosition(GpsEvent gpsEvent) {
		return new Position(
				new LatLon(
						Angle.fromDegreesLatitude(gpsEvent.getLat()),
						Angle.fromDegreesLongitude(gpsEvent.getLon())),
				gpsEvent.getHeight());
	}

	/**
	 * Showing goes through doShow, so the frame may be built here; hiding before any show does
	 * nothing.
	 */
	public void setVisible(boolean b) {
		if (b) {
			doShow();
		} else {
			if (appFrame != null) {
				appFrame.setVisible(b);
			}
		}
	}

	/**
	 * Creates the marker at 0,0 and attaches it to layerPath, so layerPath must already exist,
	 * which only doShow ensures.
	 */
	private GlobeAnnotation getCurrentEvent() {
		if (m_currentEvent == null) {
			m_currentEvent = new GlobeAnnotation("", toPosition(0, 0, 0));
			layerPath.addRenderable(m_currentEvent);
		}
		return m_currentEvent;
	}

	/**
	 * Pans over 1000 ms at the current zoom, heading and pitch, then moves the marker to the
	 * event. The marker is labelled with longitude and latitude to five decimals and the event
	 * time. Needs the frame built by doShow, since the view comes from appFrame.
	 */
	public void doPanTo(GpsEvent gpsEvent) {

		OrbitView view = (OrbitView) appFrame.getWwjPanel().getWwd().getView();

		FlyToOrbitViewAnimator animator = FlyToOrbitViewAnimator.createFlyToOrbitViewAnimator(view,
				view.getCenterPosition(), toPosition(gpsEvent),
				view.getHeading(), view.getHeading(), view.getPitch(), view.getPitch(),
				view.getZoom(), view.getZoom(), 1000, 1);

		view.addAnimator(animator);
		animator.start();

		view.firePropertyChange(AVKey.VIEW, null, view);

		getCurrentEvent().setPosition(toPosition(gpsEvent));
		getCurrentEvent().setText(String.format("longitude: %.5f\n latitude: %.5f\ntime: %s", gpsEvent.getLon(),
				gpsEvent.getLat(), DateTools.toText(gpsEvent.getMillis())));

	}

	/**
	 * Nulling these fields lets a later doShow build a fresh frame, listener and marker.
	 */
	public void dispose() {
		if (appFrame != null) {
			appFrame.setVisible(false);
			appFrame.dispose();
			appFrame = null;
		}
		if (gpsNavigationListener != null) {
			// Removing the listener stops navigation changes from reaching the disposed frame.
			app.getGpsEventNavigation().removeListener(gpsNavigationListener);
			gpsNavigationListener = null;
		}
		m_currentEvent = null;
	}

	public boolean isVisible() {
		// False before the first show and after dispose.
		return (appFrame != null) && appFrame.isVisible();
	}

}
