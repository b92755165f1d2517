/*
 * Draws acceleration data as one vertical min-to-max bar per pixel column, with annotation layer
 * rows stacked at the top, and turns mouse input into panning, wheel zooming, range selection,
 * cursor placement and popups. All handlers and painters share one axis mapping: the left edge is
 * m_startTime + m_offsetTime, m_timeWindow is the visible span, and dividing it by m_currentWidth
 * gives the units per pixel used by xToTime and timeToX. Axis positions are passed to sample-based
 * lookups such as findAccelerationBurstIndexBySample, and sampleToTime turns them into clock times
 * for display. setData has to run before addSampler, and both before the first paint, because
 * paint reads m_data and m_sampler2 without null checks. Status text and click events are
 * forwarded to the Session.
 */
package org.galretix.skunkworks.accelerationviewer.chart;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.galretix.skunkworks.accelerationviewer.DateTools;
import org.galretix.skunkworks.accelerationviewer.DiagramConfigModel;
import org.galretix.skunkworks.accelerationviewer.DiagramPopup;
import org.galretix.skunkworks.accelerationviewer.OSUtils;
import org.galretix.skunkworks.accelerationviewer.Session;
import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;
import org.galretix.skunkworks.accelerationviewer.model.Annotation;
import org.galretix.skunkworks.accelerationviewer.model.AnnotationCategory;
import org.galretix.skunkworks.accelerationviewer.model.AnnotationLayer;
import org.galretix.skunkworks.accelerationviewer.model.BurstAnnotation;
import org.galretix.skunkworks.accelerationviewer.model.Categories;
import org.galretix.skunkworks.accelerationviewer.model.DataSampler;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;
import org.galretix.skunkworks.accelerationviewer.model.GpsEvent;
import org.galretix.skunkworks.accelerationviewer.model.Interval;
import org.galretix.skunkworks.accelerationviewer.model.attributes.Vocabulary;

/**
 * Width and height come only from resize events, so until the first componentResized the pixel
 * size is 0 and the view is blank.
 */
public class ChartPanel extends JPanel {
	
	// colors used to indicate the time of the day, night or daytime
	public static final Color COLOR_NIGHT = new Color(208, 208, 255);
	public static final Color COLOR_DAY = new Color(255, 255, 160);
	
	// how many pixels a annotation row has
	static final int DEFAULT_LAYER_ROW_HEIGHT = 14;
	
	// used for text info bars
	Session m_session;

	// the data to be displayed
	EventTimeSpace m_data;
	/**
	 * Sampler taken from m_data in addSampler; paint loads it per pixel column with get(x1, x2)
	 * and then reads intervals or flags from its numbered channels.
	 */
	DataSampler m_sampler2;

	// the zoom factor, range 0..1
	double m_zoom;
	
	/**
	 * Routes drags and clicks to the handler whose getMods mask matches the event's button and
	 * modifier keys.
	 */
	MouseManager m_mmgr;
	
	// the time the diagram starts
	double m_startTime;
	
	// the time the diagram ends
	double m_endTime;
	
	// time offset in the diagram
	double m_offsetTime;
	
	// the time window to be displayed
	double m_timeWindow;
	
	// the current selected region, 0 if not set
	long m_selectedRegionStart, m_selectedRegionEnd;
	
	// if true only the image is painted (without the selected region and cursor)
	private boolean m_paintImage;
	
	// true while a clicked GPS event is being passed on to the session
	private boolean inEventHandling;
	
	/**
	 * True only during the synchronous Session.onGpsEventClicked call, so code run from that
	 * callback can tell that the request came from a click in this panel.
	 */
	public boolean isInEventHandling() {
		return inEventHandling;
	}
	
	/**
	 * Every layer row has the same height, so the layer area is numLayers * 14 pixels tall, and
	 * the chart area starts below it.
	 */
	int getLayerRowHeight() {
		return DEFAULT_LAYER_ROW_HEIGHT;
	}
	
	/**
	 * Without a session the click is dropped and the flag is never set.
	 */
	private void onGpsEventClicked(GpsEvent gpsEvent) {
		if(m_session != null) {
			inEventHandling = true;
			m_session.onGpsEventClicked(gpsEvent);
			inEventHandling = false;
		}
	}
	
	// current cursor time
	long m_currentCursorTime;
	
	/**
	 * Recentres only when the cursor lands outside the visible span. Example: start 0, window
	 * 1000, width 500, cursor 5000 gives offset 5000 - 0 - 2*500*0.5 = 4500, so 4500..5500 is
	 * shown with the cursor in the middle. This method does not repaint.
	 */
	public void setCursorPostion(long time) {
		m_currentCursorTime = time;
		if((m_currentCursorTime - m_startTime) < m_offsetTime || (m_currentCursorTime - m_startTime) > (m_offsetTime + m_timeWindow)) {
			// pixelsize * m_currentWidth equals m_timeWindow; with width 0 the pixel size is 0 and
			// the cursor ends up at the left edge instead.
			double pixelsize = getPixelSize();
			m_offsetTime = (m_currentCursorTime - m_startTime - pixelsize * m_currentWidth * 0.5);
		}
	}
	
	/**
	 * Converts x to an axis position the same way xToTime does, moves the cursor there, records it
	 * if pushing is on, and hands the first GPS event found near the click to the session.
	 */
	private void onLeftClick(int x, int y) {
			int pixelX = x - 0;
			double pixelsize = getPixelSize();
			double timeAtPixel = m_startTime + m_offsetTime + todouble(pixelX) * pixelsize;
			
			long time = tolong(timeAtPixel);
			m_currentCursorTime = time;
			pushCurrentCursor();
			// The search window is ±3 pixels, truncated to whole positions. Example: pixelsize 10
			// gives time-30..time+30. Below 1/3 unit per pixel it shrinks to the single position.
			long start = time - tolong(pixelsize * 3);
			long end = time + tolong(pixelsize * 3);

			List<GpsEvent> gpsEvents = m_data.getGpsEventsInSampleTime(start, end);
			System.out.println("gpsEvents: "+gpsEvents.size());
			if(gpsEvents.size() > 0) {
				onGpsEventClicked(gpsEvents.get(0));
			}
			repaint();
	}
	
	/**
	 * The cursor moves here but is not pushed. In the layer rows a click opens the annotation
	 * popup for that row's layer; below them it opens the diagram popup.
	 */
	private void onRightClick(int x, int y) {
		int pixelX = x - 0;
		double pixelsize = getPixelSize();
		double timeAtPixel = m_startTime + m_offsetTime + todouble(pixelX) * pixelsize;
		
		long time = tolong(timeAtPixel);
		m_currentCursorTime = time;
		// Layer rows are drawn from the top of the panel, so y is compared directly with the layer
		// area height.
		if(isYInsideLayerArea(y)) {
			int layerRow = yToLayerRow(y);
			System.out.println("clicked on layer: "+layerRow);
			AnnotationLayer layer = layerRowToLayer(layerRow);
			long start = time - tolong(pixelsize * 3);
			long end = time + tolong(pixelsize * 3);

			// query annotations in this layer that are near the click
			BurstAnnotation[] burstAnnotations = m_data.pickBurstAnnotations(layer.getName(), start, end);
			System.out.println("picked burst annotations: "+burstAnnotations.length);
			// Exactly one hit opens it for editing; zero hits or several ambiguous hits open the
			// popup for a new annotation instead.
			if(burstAnnotations.length == 1) {
				// edit or remove existing annotation
				AnnotationPopup.show(this, m_session, x, y, burstAnnotations[0], layer);
			} else {
				// create new annotation
				AnnotationPopup.show(this, m_session, x, y, (BurstAnnotation)null, layer);
			}
		} else {
			DiagramPopup.show(this, this.m_session, x, y);
		}
		repaint();
	}
	
	/**
	 * The list only grows while this flag is true, and paintCursor draws the pushed entries only
	 * while it is true.
	 */
	private boolean pushedCursorsEnabled = false;
	List<Long> pushedCursors = new ArrayList<Long>();
	
	private void pushCurrentCursor() {
		if(pushedCursorsEnabled) {
			pushedCursors.add(m_currentCursorTime);
		}
	}
	  
	/**
	 * A read-only view over the live list, so later pushes and clears show through it.
	 */
	public List<Long> getPushedCursors() {
		return Collections.unmodifiableList(pushedCursors);
	}
	
	public void clearPushedCursors() {
		this.pushedCursors.clear();
	}
	
	/**
	 * Turning this off keeps the recorded entries; only clearPushedCursors removes them, and
	 * neither method repaints.
	 */
	public void setPushCursorsEnabled(boolean enabled) {
		pushedCursorsEnabled = enabled;
	}
	
	private void setTextInfo(String text) {
		if(m_session != null) {
			m_session.setTextInfo(text);
		}
	}
	
	/**
	 * Each status text setter forwards one string to the session's status fields.
	 */
	private void setTextCursorPosition(String text) {
		if(m_session != null) {
			m_session.setTextCursorPosition(text);
		}
	}
	
	private void setTextSelectedRegion(String text) {
		m_session.setTextSelectedRegion(text);
	}

	/**
	 * Inverse of timeToX. Example: start 1000, offset 200, pixelsize 2.5, x 40 gives 1000 + 200 +
	 * 100 = 1300.
	 */
	private long xToTime(int x) {
		int pixelX = x - 0;
		double pixelsize = getPixelSize();
		double timeAtPixel = m_startTime + m_offsetTime + todouble(pixelX) * pixelsize;
		
		long time = tolong(timeAtPixel);
		return time;
	}
	
	public static double todouble(long x) {
		return x;
	}
	public static double todouble(int x) {
		return x;
	}
	/**
	 * A plain cast, so the value is truncated toward zero (2.7 to 2, -2.7 to -2) rather than
	 * rounded.
	 */
	public static long tolong(double x) {
		return (long)x;
	}

	/**
	 * Takes the linear sampler from m_data, resets the view to the data start, and opens a window
	 * of the whole span capped at 86400*1000*7 = 604,800,000 units. The assert only fires when
	 * assertions are enabled.
	 */
	public void addSampler(EventTimeSpace.Sampler sampler) {
		assert m_data != null;
		m_sampler2 = m_data.getSamplerSampleLinear();
		
		m_startTime = m_sampler2.getStartTime();
		m_endTime = m_sampler2.getEndTime();
		m_offsetTime = 0;
		m_timeWindow = Math.min(m_endTime - m_startTime, 86400*1000*7);
	}

	
	/**
	 * Each handler gives a modifier mask: plain left drag pans, shift plus left drag selects, left
	 * click places the cursor, right click opens popups. On macOS, ctrl plus left click also opens
	 * popups.
	 */
	public ChartPanel(Session session, OSUtils.Type osType) {
		this.m_session = session;
		
		m_mmgr = new MouseManager(this);
		
		// left button
		m_mmgr.addDragHandler(new MouseManager.DragHandler() {
			public int getMods() {
				return MouseEvent.BUTTON1_MASK;
			}
			
			@Override
			public void start(MouseManager mm) {
				// Snapshot of the offset, so each drag step is computed from the drag start rather
				// than added to the previous step.
				beginXOffsetDrag();
			}
			@Override
			public void dragging(MouseManager mm) {
				draggingXOffsetDrag(mm.getMoveX());
				repaint();
			}

			@Override
			public void end(MouseManager mm) {
			}
		});
		
		// left button with shift key
		m_mmgr.addDragHandler(new MouseManager.DragHandler() {
			public int getMods() {
				return MouseEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK;
			}
			
			@Override
			public void start(MouseManager mm) {
				System.out.println("selection start");
				// The selection edge taken from where the drag began; the other edge follows the
				// mouse, so the two edges may be stored in either order.
				beginXSelection(mm.getStartX());
			}
			@Override
			public void dragging(MouseManager mm) {
				draggingXSelection(mm.getX());
				repaint();	
				printSelection();
				// The session is told on every drag step, not only when the drag ends.
				if(m_session != null) m_session.onSelectedRegionChanged();
			}

			@Override
			public void end(MouseManager mm) {
			}
		});
		
		// left button
		m_mmgr.addClickHandler(new MouseManager.ClickHandler() {
			public int getMods() {
				return MouseEvent.BUTTON1_MASK;
			}
			@Override
			public void click(MouseManager mm) {
				// A plain click drops any selection before moving the cursor.
				clearSelectedRegion();
				onLeftClick(mm.getX(), mm.getY());
				repaint();
			}
		});
		
		// right button
		m_mmgr.addClickHandler(new MouseManager.ClickHandler() {
			public int getMods() {
				return MouseEvent.BUTTON3_MASK;
			}
			@Override
			public void click(MouseManager mm) {
				onRightClick(mm.getX(), mm.getY());
			}
		});

		if(osType == OSUtils.Type.MAC) {
			// left button with ctrl key acts as right button
			m_mmgr.addClickHandler(new MouseManager.ClickHandler() {
				public int getMods() {
					return MouseEvent.BUTTON1_MASK | InputEvent.CTRL_MASK;
				}
				@Override
				public void click(MouseManager mm) {
					onRightClick(mm.getX(), mm.getY());
				}
			});
		}
		
		
		// Each wheel notch changes the window by 10%: a positive rotation widens it and a negative
		// one narrows it. A step that would go to 100 or below, or to 86400*15*1000 =
		// 1,296,000,000 or above, is ignored.
		addMouseWheelListener(new MouseWheelListener() {				
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				int wheel = e.getWheelRotation();
				int pixelX = e.getX() - 0;
				double pixelsize = getPixelSize();
				// Relative to m_startTime, and measured with the pixel size from before the zoom
				// step.
				double timeAtPixel = m_offsetTime + todouble(pixelX) * pixelsize;
				double delta = m_timeWindow * 0.1 * todouble(wheel);
				
				if((delta < 0 && m_timeWindow + delta > 100) ||
					(delta > 0 && m_timeWindow + delta < 86400 * 15 * 1000)) {
					m_timeWindow += delta;
					// Shifts the offset by -x*pixelsize*0.1*wheel so the position under the mouse
					// stays put. Example: width 500, window 1000, x 250, one notch: window 1100,
					// offset -50, and offset-50 + 250*2.2 equals the old offset + 250*2.
					m_offsetTime += (m_offsetTime - timeAtPixel) * 0.1 * todouble(wheel);
				}
				repaint();
			}
		});
		
		addMouseMotionListener(new MouseMotionListener() {	
			@Override
			public void mouseMoved(MouseEvent e) {
				// no button pressed
				if(e.getButton() == MouseEvent.NOBUTTON) {
					int pixelX = e.getX() - 0;
					double pixelsize = getPixelSize();
					double timeAtPixel = ChartPanel.this.m_startTime + ChartPanel.this.m_offsetTime + todouble(pixelX) * pixelsize;
					long time = tolong(timeAtPixel);
					// A negative index from the search, or an index with no burst, yields null,
					// and the status text is cleared.
					int burstIndex = ChartPanel.this.m_data.findAccelerationBurstIndexBySample(time);
					AccelerationBurst burst = ChartPanel.this.m_data.getAccelerationBurstByIndex(burstIndex);
					// The clock time is estimated linearly inside the burst. Example: startSample
					// 1000, 11 samples, start T, end T+2000 ms, position 1005 gives fraq 0.5 and
					// time T+1000.
					if(burst != null) {
						// momentary burst duration in seconds
						double burstDuration = (burst.m_endTime - (double)burst.m_startTime) / 1000.0f;
						// fraction of 'time' within 'burst' [0..1]
						double fraq = (time - burst.m_startSample) / (double)(burst.m_numSamples-1);
						// momentary sampling frequency
						double freq = (double)burst.getNumSamples() / burstDuration;
						// estimated time of this sample
						DateTime sampleTime = new DateTime((long)(burst.m_startTime + fraq * burstDuration * 1000.0f));
						
						String heartRateInfo = "";
						// The PRSD attribute is read whenever BPM exists, and the heart rate text
						// is added only for a positive BPM.
						if(ChartPanel.this.m_data.hasAccEventAttribute(Vocabulary.HEART_RATE_BPM)) {
							double bpm = ChartPanel.this.m_data.getAccEventAttribute(Vocabulary.HEART_RATE_BPM).getValueAt(burstIndex);
							double prsd = ChartPanel.this.m_data.getAccEventAttribute(Vocabulary.HEART_RATE_PRSD).getValueAt(burstIndex);
							if(bpm > 0) {
								heartRateInfo = String.format(" HR %5.1f bpm +/- %2.1f%%", bpm, prsd);
							}
						}
						
						// Burst index padded to 4 digits, then the sample offset within the burst
						// padded to 3 digits.
						String info =
								String.format(
										"burst-%04d:sample-%03d [%s]%s", 
												burstIndex, 
												time - burst.m_startSample,
												DateTools.toText(sampleTime),
												heartRateInfo
											);
						setTextCursorPosition(info);
					} else {
						setTextCursorPosition("");
					}
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
			}
		});
		
		// Only resize is handled; it keeps the stored size in step with the component.
		addComponentListener(new ComponentListener() {
			
			@Override
			public void componentShown(ComponentEvent e) {
			}
			
			@Override
			public void componentResized(ComponentEvent e) {
				handleViewResize();
			}
			
			@Override
			public void componentMoved(ComponentEvent e) {
			}
			
			@Override
			public void componentHidden(ComponentEvent e) {
			}
		});
	}
	
	/**
	 * Only stores the data; addSampler must follow before painting.
	 */
	public void setData(EventTimeSpace data) {
		this.m_data = data;
	}
	
	/**
	 * Window = span * zoom, truncated. Example: span 1,000,000 and zoom 0.5 give 500,000. The
	 * offset stays the same, so the view shrinks toward its left edge.
	 */
	public void setZoom(double zoom) {
		this.m_zoom = zoom;
		this.m_timeWindow = (long)((m_endTime - m_startTime) * zoom);
	}
	
	/**
	 * Units per pixel; returns 0 before the width is known, which avoids dividing by zero here.
	 */
	private double getPixelSize() {
		if(m_currentWidth == 0) return 0;
		return m_timeWindow / (double)(m_currentWidth);
	}
	
	/**
	 * Keeps the pixel size fixed across resizes, so the panel shows more or less of the data
	 * instead of stretching it. Example: width 500, window 1000, new width 600 gives window 1000 +
	 * 100*2 = 1200. The left edge does not move.
	 */
	private void handleViewResize() {
		int newWidth = getWidth();
		int newHeight = getHeight();
		
		System.out.println("resize: "+m_currentWidth+" -> "+newWidth+", "+m_currentHeight+" -> "+newHeight);
		
		int dWidth = newWidth - m_currentWidth;
		
		if(m_currentWidth != 0) {
			m_timeWindow += dWidth * (m_timeWindow / (double)m_currentWidth);
		} else {
			// On the first resize there is no old width to scale by, so the default window from
			// addSampler is used.
			m_timeWindow = Math.min(m_endTime - m_startTime, 86400*1000*7);
		}
		m_currentWidth = newWidth;
		m_currentHeight = newHeight;
		repaint();
	}
	
	int m_currentWidth;
	int m_currentHeight;
	
	double m_beginOffsetTime;
	private void beginXOffsetDrag() {
		m_beginOffsetTime = m_offsetTime;
	}
	/**
	 * Dragging right moves the view to earlier positions. Example: 20 px at pixel size 5 gives
	 * offset = begin - 100.
	 */
	private void draggingXOffsetDrag(int xofs) {
		double pixelsize = getPixelSize();
		
		// move in opposite direction
		m_offsetTime = m_beginOffsetTime + tolong(pixelsize * -xofs);
	}
	
	public long getCursorTime() {
		return m_currentCursorTime;
	}
	
	/**
	 * Returns the edges sorted; with no selection both are 0.
	 */
	public SelectedRegion getSelectedRegion() {
		long regionStart = m_selectedRegionStart;
		long regionEnd = m_selectedRegionEnd;
		long start = Math.min(regionStart, regionEnd);
		long end = Math.max(regionStart, regionEnd);
		return new SelectedRegion(start, end);
	}
	
	/**
	 * 0 marks an unset edge.
	 */
	private void clearSelectedRegion() {
		this.m_selectedRegionStart = 0;
		this.m_selectedRegionEnd = 0;
	}
	
	/**
	 * An edge at exactly position 0 counts as unset, and a zero-width range counts as no
	 * selection.
	 */
	public boolean hasSelectedRegion() {
		return (this.m_selectedRegionStart != 0 && this.m_selectedRegionEnd != 0 && m_selectedRegionStart != m_selectedRegionEnd);
	}
	
	private void beginXSelection(int scrx) {
		m_selectedRegionStart = xToTime(scrx);
	}
	private void draggingXSelection(int scrx) {
		m_selectedRegionEnd = xToTime(scrx);
	}
	
	/**
	 * The estimated time of the sample at a sample position, as the status text under the mouse
	 * gives it; a position before the first burst counts from the first burst.
	 */
	private long sampleToTime(long sample) {
		// A negative burst index is clamped to 0, so positions before the first burst are timed
		// from the first burst.
		AccelerationBurst burst = m_data.getAccelerationBurstByIndex(Math.max(0, m_data.findAccelerationBurstIndexBySample(sample)));
		// fraq leaves 0..1 outside the burst, and the time is then extrapolated linearly. Example:
		// startSample 0, 101 samples, times 0..1000, sample 50 gives 500.
		double fraq = (sample - burst.m_startSample) / (double)(burst.m_numSamples-1);
		return (long)(burst.m_startTime + fraq * (burst.m_endTime - burst.m_startTime));
	}

	/**
	 * Turns the two selection edges into clock times, sorts them, and shows their difference as
	 * days, hours, minutes and seconds.
	 */
	private void printSelection() {
		long regionStart = sampleToTime(m_selectedRegionStart);
		long regionEnd = sampleToTime(m_selectedRegionEnd);
		long start = Math.min(regionStart, regionEnd);
		long end = Math.max(regionStart, regionEnd);
		
		DateTime timeStart = new DateTime(start);
		DateTime timeEnd = new DateTime(end);
		
		Period period = new Period(timeStart, timeEnd);
		
		
		// Integer divisions floor each unit; the % operations below keep the remainder of each
		// unit.
		long dur = (end - start);
		long seconds = dur / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;
		
		String compactDuration = ""+days+"d "+(hours%24)+"h "+(minutes%60)+"m "+(seconds%60)+"s";
		
		// The edges are sample positions, so the duration is between their sample times, e.g.
		// 90,061,000 ms gives "1d 01h 01m 01s"; days are not wrapped.
		String formattedDuration = String.format("%dd %02dh %02dm %02ds", days, hours%24, minutes%60, seconds%60);		
		
		String text = formattedDuration;
		setTextSelectedRegion(text);
	}
	
	/**
	 * Overrides paint itself and clears to white, then draws in order: a background per column,
	 * the channel bars, the hour lines, the annotation rows, and last the selection and cursor
	 * overlays.
	 */
	@Override
	public void paint(Graphics g_) {
		Graphics2D g = (Graphics2D)g_;
		
		g.setBackground(Color.WHITE);
		g.clearRect(0, 0, m_currentWidth, m_currentHeight);
		g.setColor(Color.GRAY);
		
		int numPixels = this.m_currentWidth;
		Interval interval = new Interval();
		double t1 = this.m_offsetTime;
		double twidth = this.m_timeWindow;
		// Step per column over width-1 columns. The loop fills columns 0..width-2 and leaves the
		// last column blank.
		double dt = twidth / (double)(numPixels-1);
		double t = 0;
		
		
		// channels 1..3: acceleration x, y, z
		Interval accRange = new Interval();
		// Channels 1 to 3 share one value range, so the three acceleration traces use the same
		// vertical scale.
		accRange.clear();
		accRange.add(m_sampler2.getChannelRange(1));
		accRange.add(m_sampler2.getChannelRange(2));
		accRange.add(m_sampler2.getChannelRange(3));
		double yMin = accRange.m_min;
		double yMax = accRange.m_max;
		double yDim = yMax - yMin;
		int yOfs = getLayerAreaHeight();
		double viewHeight = m_currentHeight - yOfs;
		
		DiagramConfigModel dcm = m_session.getDiagramConfigModel();
		
		boolean showNightDay = m_session.isShowNightDay();
		
		// only draw bursts if bursts are not to small
		boolean drawBursts = m_data.getBurstMaxSamples() / dt >= 3; 
		
		// An offset of 1 and a factor of -1 map the normalised value 0..1 to 1..0, so larger
		// values are drawn higher.
		double invertOfs = 0;
		double invertFactor = 1;
		boolean invert = true;
		
		if(invert) {
			invertOfs = 1;
			invertFactor = -1;
		}
		
		// Each column covers axis positions x1..x2; the sampler reduces the data in that range to
		// per-channel intervals.
		for(int xp = 0; xp < numPixels-1; ++xp) {
			double x1 = m_startTime + t1 + t;
			double x2 = m_startTime + t1 + t + dt;
				
			// fill sampler values with raw data
			m_sampler2.get((long)x1, (long)x2);

			// fill background with color according to sun position (and other attributes)
			if(showNightDay && m_data.hasAccEventAttribute(Vocabulary.SUN_ELEVATION_ANGLE_INTERVAL)) {
				// A sun elevation that stays below 0 across the column gives night, and one that
				// stays at or above 0 gives day. Columns that cross 0, or that have an empty
				// interval (max < min), stay white.
				m_sampler2.getChannelIntervalAttribute(Vocabulary.SUN_ELEVATION_ANGLE_INTERVAL, interval);
				if(interval.m_max >= interval.m_min) {
					if(interval.m_max < 0) {
						g.setColor(COLOR_NIGHT);
						g.drawLine(xp, 0, xp, (int)(viewHeight));
					} else if(interval.m_min >= 0) {
						g.setColor(COLOR_DAY);
						g.drawLine(xp, 0, xp, (int)(viewHeight));
					}
				}
			}

			// fill background with grid lines or marks according to attributes (channels 8 and 9)
			if(dcm.m_showBurstGrid && drawBursts && m_sampler2.getChannelBool(8)) {
				// Channel 8 flags columns that get a burst grid line; this needs the grid option
				// and wide enough bursts.
				g.setColor(Color.LIGHT_GRAY);
				g.drawLine(xp, 0, xp, (int)(viewHeight));
			}
			else if(m_sampler2.getChannelBool(9)) {
				g.setColor(Color.ORANGE);
				g.drawLine(xp, 0, xp, (int)(viewHeight));
			}
				
			// paint acceleration X channel (if visible)
			if(dcm.m_showAccX) {
				m_sampler2.getChannel(1, interval);
				// Example: yMin -2, yMax 2, viewHeight 400, yOfs 28, value 1 gives (1 - 0.75) *
				// 400 + 28 = 128.
				int y1 = (int)((invertOfs+invertFactor*((interval.m_min-yMin)/yDim)) * viewHeight) + yOfs;
				int y2 = (int)((invertOfs+invertFactor*((interval.m_max-yMin)/yDim)) * viewHeight) + yOfs;
				g.setColor(Color.RED);
				g.drawLine(xp, y1, xp, y2);
			}

			// paint acceleration Y channel (if visible)
			if(dcm.m_showAccY) {
				m_sampler2.getChannel(2, interval);
				int y1 = (int)((invertOfs+invertFactor*((interval.m_min-yMin)/yDim)) * viewHeight) + yOfs;
				int y2 = (int)((invertOfs+invertFactor*((interval.m_max-yMin)/yDim)) * viewHeight) + yOfs;
				g.setColor(Color.GREEN);
				g.drawLine(xp, y1, xp, y2);
			}
			
			// paint acceleration Z channel (if visible)
			if(dcm.m_showAccZ) {
				m_sampler2.getChannel(3, interval);
				int y1 = (int)((invertOfs+invertFactor*((interval.m_min-yMin)/yDim)) * viewHeight) + yOfs;
				int y2 = (int)((invertOfs+invertFactor*((interval.m_max-yMin)/yDim)) * viewHeight) + yOfs;
				g.setColor(Color.BLUE);
				g.drawLine(xp, y1, xp, y2);
			}
			
			// paint channel 4
			m_sampler2.getChannel(4, interval);
			// Channel 4 uses the acceleration scale without the flip and is shifted down by half
			// the view height, so yMin lands mid-chart.
			int y1 = (int)((int)(((interval.m_min-yMin)/yDim)*viewHeight) + yOfs + viewHeight/2);
			int y2 = (int)((int)(((interval.m_max-yMin)/yDim)*viewHeight) + yOfs + viewHeight/2);
			g.setColor(Color.BLACK);
			g.drawLine(xp, y1, xp, y2);

			t += dt;
		}
		
		// paint timetick lines
		if(dcm.m_showTimeGrid) {
			// Finds the bursts at the visible edges; an index below zero at the left is clamped to
			// 0, and one below zero at the right draws no lines.
			int indexStart = m_data.findAccelerationBurstIndexBySample((long)(m_startTime + t1));
			int indexEnd = m_data.findAccelerationBurstIndexBySample((long)(m_startTime + t1 + twidth));
			if(indexStart < 0) indexStart = 0;
			// -1 means no hour seen yet, so the first burst in range only sets the reference hour
			// and never gets a line.
			long lastHour = -1;
			g.setColor(new Color(128, 64, 0));
			DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
			dateTimeFormat = dateTimeFormat.withZone(DateTimeZone.UTC);
			List<AccelerationBurst> bursts = new ArrayList<AccelerationBurst>();
			for(int i = indexStart; i <= indexEnd; ++i) {
				AccelerationBurst burst = m_data.getAccelerationBurstByIndex(i);
				long rhour = roundHours(burst.m_startTime);
				if(rhour != lastHour) {
					if(lastHour != -1) {
						// A line marks the first burst whose start time falls in a different hour
						// (UTC, since it is floored on epoch milliseconds) than the burst before
						// it.
						bursts.add(burst);
					}
					lastHour = rhour;
				}
			}
			for(AccelerationBurst burst : bursts) {
				// The line goes at the burst's first sample on the axis, and its label is the
				// burst's clock start time in UTC.
				int x = timeToX(burst.m_startSample);
				g.drawLine(x, yOfs+4, x, m_currentHeight-4);
				DateTime time = new DateTime(burst.m_startTime);
				// The label is drawn bottom-up: move to the line's foot, turn -90 degrees, draw at
				// the origin, then restore the transform so later drawing is not rotated.
				AffineTransform tmp = g.getTransform();
				g.translate(x+12, m_currentHeight-4);
				g.rotate(-Math.PI/2);
				g.drawString(dateTimeFormat.print(time), 0, 0);
				g.setTransform(tmp);
			}
		}
		
		// draw annotation layers
		paintAnnotations(g);
		
		// paint additional stuff such as selection
		if(m_paintImage == false) {
			paintSelectedRegion(g);
			paintCursor(g);
		}
	}
	
	/**
	 * Uses the same column scheme as paint and puts an orange tick in the layer row for each
	 * column holding a GPS event.
	 */
	public void paintGpsLayer(Graphics2D g, int layerYOfs) {
		g.setColor(Color.GRAY);
		
		int numPixels = this.m_currentWidth;
		double t1 = this.m_offsetTime;
		double twidth = this.m_timeWindow;
		double dt = twidth / (double)(numPixels-1);
		double t = 0;
		
		g.setColor(Color.ORANGE);
		
		for(int xp = 0; xp < numPixels-1; ++xp) {
			double x1 = m_startTime + t1 + t;
			double x2 = m_startTime + t1 + t + dt;
				
			// mark pixels that contain a GPS event
			boolean gps = m_data.hasGpsEventInSampleTime((long)x1, (long)x2);
			if(gps) {
				g.drawLine(xp, layerYOfs+2, xp, layerYOfs+10);
			}
			t += dt;
		}
	}
	
	/**
	 * Chooses the tick spacing from the window: 86,400,000 or more gives daily lines, 3,600,000 or
	 * more hourly lines, 60,000 or more per-minute lines, and anything smaller no ticks.
	 */
	private void paintTimeticks(Graphics2D g, int yOfs) {
		
		
		if((m_timeWindow/1000/60/60/24) >= 1) {
			paintDays(g, yOfs, m_currentHeight);
		} else 
		
		if((m_timeWindow/1000/60/60) >= 1) {
			// hours
			long t1 = tolong(m_startTime + m_offsetTime);
			long t2 = tolong(m_startTime + m_offsetTime + m_timeWindow);
			
			t1 = roundHours(t1);
			t2 = roundHours(t2);
			
			paintTimeticks(g, yOfs, m_currentHeight, t1, t2, 1000*60*60);
		} else
		if((m_timeWindow/1000/60) >= 1) {
			// minutes
			long t1 = tolong(m_startTime + m_offsetTime);
			long t2 = tolong(m_startTime + m_offsetTime + m_timeWindow);
			
			t1 = roundMinutes(t1);
			t2 = roundMinutes(t2);
			
			paintTimeticks(g, yOfs, m_currentHeight, t1, t2, 1000*60);
		}
		
		
	}
	
	private void paintDays(Graphics2D g, int yMin, int yMax) {
		long t1 = tolong(m_startTime + m_offsetTime);
		long t2 = tolong(m_startTime + m_offsetTime + m_timeWindow);

		DateTimeFormatter f = DateTimeFormat.forPattern("yyyy-MM-dd");
		
		// Midnights are taken in the default time zone, from the one at or before the left edge to
		// the one at or before the right edge.
		DateMidnight d1 = new DateMidnight(t1);
		DateMidnight d2 = new DateMidnight(t2);
		DateMidnight t = d1;
		g.setColor(new Color(128, 64, 0));
		
		while(t.isAfter(d2) == false) {
			long time = t.getMillis();
			int x = timeToX(time);
			g.drawLine(x, yMin+4, x, yMax-4);
			AffineTransform tmp = g.getTransform();
			g.translate(x+12, yMax-4);
			g.rotate(-Math.PI/2);
			g.drawString(f.print(t), 0, 0);
			g.setTransform(tmp);
			
			t = t.plusDays(1);
		}
	}


	
	/**
	 * Integer division floors a non-negative value to the full hour. Example: 7,265,000 becomes
	 * 7,200,000. Negative values round toward zero.
	 */
	long roundHours(long t) {
		// round
		t /= 1000;
		t /= 60;
		t /= 60;
		t *= 1000;
		t *= 60;
		t *= 60;
		return t;	
	}
	
	/**
	 * Same truncation to whole minutes. Example: 125,000 becomes 120,000.
	 */
	long roundMinutes(long t) {
		System.out.println("roundMinutes1: "+t);
		// round
		t /= 1000;
		t /= 60;
		t *= 1000;
		t *= 60;
		System.out.println("roundMinutes2: "+t);
		return t;	
	}
	
	/**
	 * Draws lines from t1 to t2 inclusive, one step apart, with labels in the default time zone.
	 */
	private void paintTimeticks(Graphics2D g, int yMin, int yMax, long t1, long t2, long incrementMillis) {
		DateTimeFormatter f = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		
		DateTime d1 = new DateTime(t1);
		DateTime d2 = new DateTime(t2);
		DateTime t = d1;
		g.setColor(new Color(128, 64, 0));
		
		while(t.isAfter(d2) == false) {
			long time = t.getMillis();
			int x = timeToX(time);
			g.drawLine(x, yMin+4, x, yMax-4);
			AffineTransform tmp = g.getTransform();
			g.translate(x+12, yMax-4);
			g.rotate(-Math.PI/2);
			g.drawString(f.print(t), 0, 0);
			g.setTransform(tmp);
			
			t = t.plus(incrementMillis);
		}
	}

	
	/**
	 * Fills the full height between the edges at 25% opacity; the composite is restored so the
	 * cursor drawn next is opaque.
	 */
	private void paintSelectedRegion(Graphics2D g) {
		
		if(hasSelectedRegion() == false) return;
		int startX = timeToX(m_selectedRegionStart);
		int endX = timeToX(m_selectedRegionEnd);
		int x1 = Math.min(startX, endX);
		int x2 = Math.max(startX, endX);
		
		Composite originalComposite = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
		g.setPaint(new Color(0, 200, 255));
		g.fillRect(x1, 0, x2 - x1, m_currentHeight);
		g.setComposite(originalComposite);
	}
	
	private void paintCursor(Graphics2D g) {
		int x = timeToX(m_currentCursorTime);
		g.setColor(new Color(128, 100, 100));
		g.drawLine(x, 0, x, m_currentHeight);
		
		// Pushed cursors get a darker colour, and an entry equal to the current cursor is skipped
		// so that line is not drawn twice.
		if(pushedCursorsEnabled) {
			g.setColor(new Color(64, 100, 100));
			for(long t : pushedCursors) {
				if(t == m_currentCursorTime) continue;
				x = timeToX(t);
				g.drawLine(x, 0, x, m_currentHeight);
			}
		}
	}
	
	/**
	 * The y-coordinate is inside the layer area.
	 * Valid rows range: [0, numLayers[
	 */
	private boolean isYInsideLayerArea(int y) {
		// Rows are y 0..numLayers*14-1, so a true result gives a row index below numLayers.
		int numLayers = m_data.getNumLayers();
		int totalHeight = numLayers * getLayerRowHeight();
		return y < totalHeight;
	}
	
	private int getLayerAreaHeight() {
		int numLayers = m_data.getNumLayers();
		int totalHeight = numLayers * getLayerRowHeight();
		return totalHeight;
	}
	
	private int yToLayerRow(int y) {
		return y / getLayerRowHeight();
	}
	/**
	 * Rows follow the order of getLayers, which paintAnnotations also uses to place row i at i *
	 * 14, so clicks and drawing agree.
	 */
	private AnnotationLayer layerRowToLayer(int layerRow) {
		AnnotationLayer[] layers = m_data.getLayers();
		return layers[layerRow];
	}
	
	/**
	 * Measured in the given font, not the font currently set on g.
	 */
	private int getTextWidth(Graphics2D g, String text, Font font) {
		Rectangle2D r = font.getStringBounds(text, g.getFontRenderContext());
		return (int) (r.getWidth());
	}
	
	
	private void paintAnnotations(Graphics2D g) {
		int layerHeight = getLayerRowHeight();
		
		Font defaultFont = g.getFont();
		Font annotationFont = new Font("Arial", Font.BOLD, 12);
		
		AnnotationLayer[] layers = m_data.getLayers();
		
		for(int i=0; i<layers.length; ++i) {
			AnnotationLayer layer = layers[i];

			// Rows start at the top of the panel, above the chart area that paint offsets by the
			// same total height.
			int layerYOfs = i * layerHeight;
			
			if(layer.getType() == AnnotationLayer.Type.AnnotationLayer) {
			
				// annotations
				Annotation[] annotations = m_data.getAnnotationsByLayerId(layer.getId());
				
				// draw all annotations in layer
				for(int j=0; j<annotations.length; ++j) {
					Annotation a = annotations[j];
					String categoryId = a.getCategoryId();
					// Annotations with an unknown category id fall back to the default category
					// and its colours.
					AnnotationCategory category = Categories.getSingelton().getCategoryById(categoryId);
					if(category == null) {
						category = Categories.getSingelton().getDefaultCategory();
					}
					g.setColor(category.getColor());
					
					// paint interval annotation
					if(a.hasRange() == true) {
						int x1 = timeToX(a.m_startTime);
						int x2 = timeToX(a.m_endTime);
						
						// Skipped only when both ends are off the same side; a range wider than
						// the view is still drawn.
						if((x1 < 0 && x2 < 0) ||(x1 > m_currentWidth && x2 > m_currentWidth)) {
							continue;
						}

						// The bar is layerHeight - 3 tall starting 2 px down, leaving a gap to the
						// row separator.
						g.fillRect(x1, layerYOfs + 2, x2 - x1, layerHeight - 3);
						
						// draw text only if it fits
						if(getTextWidth(g, category.getName(), annotationFont) < (x2 - x1 - 8)) {
							g.setColor(category.getTextColor());
							g.setFont(annotationFont);
							g.drawString(category.getName(), x1 + 4, layerYOfs + layerHeight - 2);
							g.setFont(defaultFont);
						}
					// paint single time annotation
					} else {
						int x = timeToX(a.m_startTime);
						// A point annotation is a small X, 4 px wide, spanning the row.
						g.drawLine(x - 2, layerYOfs + 2, x + 2, layerYOfs + layerHeight - 2);
						g.drawLine(x + 2, layerYOfs + 2, x - 2, layerYOfs + layerHeight - 2);
					}
				}
				
				// annotations from burst
				BurstAnnotation[] burstAnnotations = m_data.getBurstAnnotationsByLayerId(layer.getId());
			
				// draw all annotations in layer
				for(int j=0; j<burstAnnotations.length; ++j) {
					BurstAnnotation a = burstAnnotations[j];
					AnnotationCategory category = Categories.getSingelton().getCategoryByName(a.getCategoryName());
					if(category == null) {
						category = Categories.getSingelton().getDefaultCategory();
					}
					g.setColor(category.getColor());
					
					// paint interval burst annotation
					if(a.startBurstStartTime >= 0 && a.endBurstStartTime >= 0) {
						int startBurstIndex = m_data.findAccelerationBurstIndexByStartTime(a.startBurstStartTime);
						int endBurstIndex = m_data.findAccelerationBurstIndexByStartTime(a.endBurstStartTime);

						AccelerationBurst startBurst = m_data.getAccelerationBurstByIndex(startBurstIndex);
						AccelerationBurst endBurst = m_data.getAccelerationBurstByIndex(endBurstIndex);
						
						// skip if not completely set
						if(startBurst == null || endBurst == null) continue;
						
						// The bar runs from the first sample of the start burst to the last sample
						// of the end burst.
						int x1 = timeToX(startBurst.m_startSample);
						int x2 = timeToX(endBurst.m_startSample + endBurst.m_numSamples-1);
						
						if((x1 < 0 && x2 < 0) ||(x1 > m_currentWidth && x2 > m_currentWidth)) {
							continue;
						}

						g.fillRect(x1, layerYOfs + 2, x2 - x1, layerHeight - 3);
						
						// draw text only if it fits
						if(getTextWidth(g, a.getCategoryName(), annotationFont) < (x2 - x1 - 8)) {
							g.setColor(category.getTextColor());
							g.setFont(annotationFont);
							g.drawString(a.getCategoryName(), x1 + 4, layerYOfs + layerHeight - 2);
							g.setFont(defaultFont);
						}
					}
				}
			}
			else if(layer.getType() == AnnotationLayer.Type.GpsEventLayer) {
				paintGpsLayer(g, layerYOfs);
			}
			
			// draw layer name
			g.setColor(Color.BLACK);
			// The layer name is drawn over the annotations, at the left, followed by a separator
			// line under the row.
			g.drawString(layer.getName(), 0, layerYOfs + layerHeight - 2);
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(0, layerYOfs+layerHeight, getWidth(), layerYOfs+layerHeight);
		}
	}
	
	/**
	 * Inverse of xToTime, truncating toward zero. Example: start 1000, offset 200, pixelsize 2.5,
	 * position 1300 gives x 40.
	 */
	private int timeToX(long time) {
		double t1 = m_startTime + m_offsetTime;
		double t = time - t1;
		double pixelsize = getPixelSize();		
		return (int)(t / pixelsize);
	}
	
	/**
	 * Renders the current view into an RGB image the size of the component.
	 */
	public BufferedImage paintImage() {
		BufferedImage image = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_RGB);
		// The flag makes paint skip the selection and cursor overlays for this one call, and it is
		// reset right after.
		m_paintImage = true;
        this.paint(image.getGraphics());
        m_paintImage = false;
        return image;
    }
}
