/*
 * Computes activity data for the current session in the background, draws it as a chart with one
 * 16-pixel row per day, and exports it as an image or CSV. The constructor puts an
 * ActivityChartPanel in the scroll pane and calls updatePlotData. That method's BackgroundJob
 * computes the activity and, unless aborted, stores it in calculatedActivity and calls
 * updatePlotImage. updatePlotImage draws a fresh BufferedImage in the 24-hour or 48-hour layout,
 * as the checkbox selects, shades it by the contrast slider and passes it to the chart panel. The
 * export handlers do nothing until a calculation has finished.
 */
package org.galretix.skunkworks.accelerationviewer.activity;

import de.dev3dyne.skunkworks.shared.utils.FileUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.joda.time.DateMidnight;
import org.joda.time.format.ISODateTimeFormat;
import org.galretix.skunkworks.accelerationviewer.App;
import org.galretix.skunkworks.accelerationviewer.DateTools;
import org.galretix.skunkworks.accelerationviewer.DownloadedMetaData;
import org.galretix.skunkworks.accelerationviewer.GuiTools_old;
import org.galretix.skunkworks.accelerationviewer.job.BackgroundJob;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;
import org.galretix.skunkworks.accelerationviewer.model.GpsEvent;

public class ActivityPanel extends JPanel {

	private ActivityChartPanel m_panel;
	private App m_app;
	private BufferedImage m_plotImage;
	private JFileChooser m_fileChooser;
	private final JFrame activityFrame;
	/**
	 * Null until the first background calculation finishes; painting, colouring and every export
	 * depend on it.
	 */
	EventTimeSpace.Activity calculatedActivity;

	/** Creates new form ActivityPanel */
    public ActivityPanel(App app, JFrame activityFrame) {
        initComponents();
        m_app = app;
        this.activityFrame = activityFrame;
        m_panel = new ActivityChartPanel();
        jScrollPane1.setViewportView(m_panel);
        // Each slider change, including each step while dragging, redraws the whole image from
        // calculatedActivity without recalculating it.
        sliderContrast.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updatePlotImage();
			}
        });
        // The calculation starts at construction, so the App must already hold a session whose
        // event space can be read.
        updatePlotData();
    }

    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        sliderContrast = new JSlider();
        m_btnExportImage = new JButton();
        m_btnExportCSV = new JButton();
        m_cbShow48Hours = new JCheckBox();
        jLabel1 = new JLabel();
        jButton1 = new JButton();
        btnUpdate = new JButton();

        // With the slider's default range of 0 to 100, this sets the shading exponent in
        // setColorByActivity to 2 × 0.15 = 0.3.
        sliderContrast.setValue(15);

        m_btnExportImage.setText("Export Image");
        m_btnExportImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_btnExportImageActionPerformed(evt);
            }
        });

        m_btnExportCSV.setText("Export activity");
        m_btnExportCSV.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_btnExportCSVActionPerformed(evt);
            }
        });

        m_cbShow48Hours.setText("Show 48 Hours");
        m_cbShow48Hours.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_cbShow48HoursActionPerformed(evt);
            }
        });

        jLabel1.setText("Contrast");

        jButton1.setText("Export GPS with activity");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 433, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(m_btnExportImage)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(m_btnExportCSV)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnUpdate))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sliderContrast, GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE))
                    .addComponent(m_cbShow48Hours))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(m_cbShow48Hours)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel1)
                    .addComponent(sliderContrast, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(8, 8, 8)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 258, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(m_btnExportImage)
                    .addComponent(m_btnExportCSV)
                    .addComponent(jButton1)
                    .addComponent(btnUpdate))
                .addContainerGap())
        );

        btnUpdate.setText("Update");
        btnUpdate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnUpdateActionPerformed(evt);
            }
        });
    }

    private void btnUpdateActionPerformed(ActionEvent evt) {
        updatePlotData();
    }
    
    private void updatePlotData() {
    	
		// The activity result is kept in a field of the job instance so that done() can read what
		// run() produced.
		BackgroundJob.execute(activityFrame, new BackgroundJob() {
			
			private EventTimeSpace.Activity activity;
			
			@Override
			public void run() {
				updateInfoText("calculating activity data...");
				EventTimeSpace.CalculateActivityJob caj = m_app.getSession().m_eventSpace.createCalculateActivityJob();
				// Links the calculation to this job, which is then checked with isAbortRequested
				// in done().
				caj.setParentJob(this);
				this.activity = caj.run();
			}
			
			@Override
			public void done() {
				System.out.println("done!");
				if(!isAbortRequested()) {
					updateCalculatedActivity(activity);
					updatePlotImage();
				}
				else {
					// An aborted calculation closes the plot instead of showing a stale or empty
					// chart.
					m_app.doHideActivityPlot();
				}
			}
		});

    }
    
    void updatePlotImage() {
    	// If calculatedActivity is still null, m_plotImage stays null and the panel keeps showing
    	// its previous image.
    	paintPlotImage();
    	if(m_plotImage != null) {
    		m_panel.updateImage(m_plotImage);
    	}
    	m_panel.repaint();
    	// The image size changes with the layout and the number of days, so the scroll pane must
    	// recompute its scrollbars from the panel's new preferred size.
    	jScrollPane1.revalidate();
    }
    
    void updateCalculatedActivity(EventTimeSpace.Activity activity) {
    	this.calculatedActivity = activity;
    }
    
    /**
     * Draws each day as a 16-pixel row, with 240 six-minute buckets across and one pixel column
     * per bucket, so 10 pixels make one hour. Grey hour lines and dark lines every six hours are
     * drawn over the data, and the date is printed to the right at x = 250.
     */
    void paintPlotImage24(EventTimeSpace.Activity activityData, Graphics g, int w, int h) {
    	g.setColor(Color.WHITE);
    	g.fillRect(0, 0, w, h);
    	long time = activityData.start;
    	double scale = sliderContrast.getValue() / 100.0;
    	System.out.println("scale: " + scale);
    	for(int i = 0; i < activityData.num; i++) {
    		long day = (time - activityData.start) / 86400000L;
    		// For a sample 1 day and 90 minutes after start, the offset is 91,800,000 ms, so day =
    		// 1 and bucket = 255 % 240 = 15. It is drawn at x = 15 in the second row. Samples that
    		// fall in the same bucket overdraw, and the later one wins.
    		long bucket = ((time - activityData.start) / 360000L) % 240;
    		double activity = activityData.values.get(i);
    		int xOfs = (int) bucket;
    		int yOfs = (int) (day * 16L) + 16;
    		setColorByActivity(activity, g, scale);
    		// A 13-pixel stroke that stays inside the row, clear of the separator line at yOfs.
    		g.drawLine(xOfs, yOfs-2, xOfs, yOfs-14);
    		time += activityData.stepSize;
    	}
    	DateMidnight day = new DateMidnight(activityData.start);
    	// h / 16 gives one labelled separator per whole day in the image height, matching
    	// getPlotHeight.
    	for(int i = 0; i < h / 16; i++) {
    		int yOfs = (i * 16) + 16;
    		g.setColor(Color.LIGHT_GRAY);
    		g.drawLine(0, yOfs, w, yOfs);
    		g.setColor(Color.BLACK);
    		g.drawString(ISODateTimeFormat.date().print(day), 250, yOfs-2);
    		day = day.plusDays(1);
    	}
    	for(int i = 0; i < 25; i++) {
    		int xOfs = i * 10;
    		if (i % 6 == 0) {
    			g.setColor(Color.DARK_GRAY);
    		}
    		else {
    			g.setColor(Color.LIGHT_GRAY);
    		}
    		g.drawLine(xOfs, 0, xOfs, h);
    	}
    }
    
    private void paintPlotImage() {
    	m_plotImage = null;
    	// Clearing the image first means the export-image button does nothing while no activity is
    	// available.
    	if (calculatedActivity == null) return;
    	int height = getPlotHeight(calculatedActivity);
    	System.out.println("height: " + height);
    	if(m_cbShow48Hours.isSelected()) {
    		// The 48-hour layout needs 480 pixels of grid plus room for the date label at x = 530.
    		// The 24-hour layout below needs 240 pixels plus the label at x = 250. TYPE_3BYTE_BGR
    		// has no alpha channel.
    		m_plotImage = new BufferedImage(640, height, BufferedImage.TYPE_3BYTE_BGR);
    		Graphics g = m_plotImage.getGraphics();
    		paintPlotImage48(calculatedActivity, g, m_plotImage.getWidth(), m_plotImage.getHeight());
    	}
    	else {
			m_plotImage = new BufferedImage(512, height, BufferedImage.TYPE_3BYTE_BGR);
			Graphics g = m_plotImage.getGraphics();
			paintPlotImage24(calculatedActivity, g, m_plotImage.getWidth(), m_plotImage.getHeight());
    	}
    }
    
    JFileChooser getFileChooser() {
    	// The chooser is created on first use and shared by all three exports, so the last folder
    	// and file chosen carry over between them.
    	if(m_fileChooser == null) {
    		m_fileChooser = new JFileChooser(m_app.getConfig().getUserHomeDirectory());
    		m_fileChooser.setAcceptAllFileFilterUsed(false);
    	}
    	return m_fileChooser;
    }

    private void m_btnExportImageActionPerformed(ActionEvent evt) {
    	if(m_plotImage != null) {
    		if(m_app.hasSession() && m_app.getSession().m_sessionFiles != null) {
    			DownloadedMetaData metaData = m_app.getSession().m_sessionFiles.getMetaData();
    			// Suggests a file name built from the study and entity, cleaned by FileUtils, but
    			// only when the session has downloaded files.
    			String name = FileUtils.cleanupFilename(metaData.dataId.getStudyName() + "-" + metaData.dataId.getEntityNameOrId() + "-activity.png");
    			File preselect = new File(name);
    			getFileChooser().setSelectedFile(preselect);
    		}
    		int ok = getFileChooser().showSaveDialog(this);
    		if(ok == JFileChooser.APPROVE_OPTION) {
    			File f = getFileChooser().getSelectedFile();
    			System.out.println("file: " + f);
    			if(f == null) return;
    			// An existing path that is not a regular file, such as a folder, is refused before
    			// the overwrite prompt.
    			if(f.exists() && !f.isFile()) {
    				GuiTools_old.showErrorDialog(activityFrame, "Not a valid file: " + f);
    				return;
    			}
    			if(f.exists()) {
    				ok = GuiTools_old.showConfirmationDialog(activityFrame, "Warning", "File exists! Overwrite current file?");
    				if(ok != JOptionPane.YES_OPTION) return;
    			}
    			// The format comes only from the lower-cased suffix; any suffix other than .jpg or
    			// .png, including .jpeg, is refused and nothing is written.
    			String name = f.getName().toLowerCase();
    			if(name.endsWith(".jpg")) {
    				try {
    					ImageIO.write(m_plotImage, "jpg", f);
    				}
    				catch (IOException ex) {
						GuiTools_old.showErrorDialog(activityFrame, "Error during saving of image " + f);
    				}
    			}
    			else if(name.endsWith(".png")) {
    				try {
    					ImageIO.write(m_plotImage, "png", f);
    				}
    				catch (IOException ex) {
						GuiTools_old.showErrorDialog(activityFrame, "Error during saving of image " + f);
    				}
    			}
    			else {
					GuiTools_old.showErrorDialog(activityFrame, "Only JPG and PNG image formats are supported");
    			}
    		}
    	}
    }

    private void m_btnExportCSVActionPerformed(ActionEvent evt) {
    	if(calculatedActivity != null) {
    		if(m_app.hasSession() && m_app.getSession().m_sessionFiles != null) {
    			DownloadedMetaData metaData = m_app.getSession().m_sessionFiles.getMetaData();
    			String name = FileUtils.cleanupFilename(metaData.dataId.getStudyName() + "-" + metaData.dataId.getEntityNameOrId() + "-activity.csv");
    			File preselect = new File(name);
    			getFileChooser().setSelectedFile(preselect);
    		}
    		int ok = getFileChooser().showSaveDialog(this);
    		if (ok != JFileChooser.APPROVE_OPTION) return;
    		File f = getFileChooser().getSelectedFile();
    		// The same checks as the image export: refuse non-files, and ask before overwriting an
    		// existing file.
    		if (f.exists() && !f.isFile()) {
				GuiTools_old.showErrorDialog(activityFrame, "Not a valid file: " + f);
    			return;
    		}
    		if (f.exists()) {
    			ok = GuiTools_old.showConfirmationDialog(activityFrame, "Warning", "File exists! Overwrite current file?");
    			if (ok != JOptionPane.YES_OPTION) return;
    		}
    		try {
    			exportCSV(calculatedActivity, f);
    		}
    		catch (IOException ex) {
        		GuiTools_old.showErrorDialog(activityFrame, "Error during csv export: " + ex);
    		}
    	}
    }

    private void m_cbShow48HoursActionPerformed(ActionEvent evt) {
		updatePlotImage();
    }

    /**
     * Writes one CSV row per GPS fix, tagged with the index and activity value of the segment it
     * belongs to.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
    	if(calculatedActivity != null) {
    		if(m_app.hasSession() && m_app.getSession().m_sessionFiles != null) {
    			DownloadedMetaData metaData = m_app.getSession().m_sessionFiles.getMetaData();
    			String name = FileUtils.cleanupFilename(metaData.dataId.getStudyName() + "-" + metaData.dataId.getEntityNameOrId() + "-gps-with-activity.csv");
    			File preselect = new File(name);
    			getFileChooser().setSelectedFile(preselect);
    		}
    		int ok = getFileChooser().showSaveDialog(this);
    		if (ok != JFileChooser.APPROVE_OPTION) return;
    		File f = getFileChooser().getSelectedFile();
    		if (f.exists() && !f.isFile()) {
				GuiTools_old.showErrorDialog(activityFrame, "Not a valid file: " + f);
    			return;
    		}
    		if (f.exists()) {
    			ok = GuiTools_old.showConfirmationDialog(activityFrame, "Warning", "File exists! Overwrite current file?");
    			if (ok != JOptionPane.YES_OPTION) return;
    		}
    		try {
    			exportGpsWithActivity(calculatedActivity, f);
    		}
    		catch (IOException ex) {
        		GuiTools_old.showErrorDialog(activityFrame, "Error during csv export: " + ex);
    		}
    	}
    }

	public void exportGpsWithActivity(EventTimeSpace.Activity data, File output) throws IOException {
		long time = data.start;
		String eol = System.getProperty("line.separator");
		PrintWriter pw = new PrintWriter(output);
		pw.print("timestamp,location_long,location_lat,activity-segment,activity" + eol);
    	for(int i = 0; i < data.num; i++) {
    		double activity = data.values.get(i);
    		if(!Double.isInfinite(activity)) {
    			// data.gpsEvents must hold a non-null list for each index whose activity is
    			// finite; an empty list writes no rows for that segment.
    			for(int j = 0; j < data.gpsEvents.get(i).size(); j++) {
    				GpsEvent gpsEvent = data.gpsEvents.get(i).get(j);
    				pw.print(DateTools.toText(gpsEvent.getMillis()) + "," + gpsEvent.getLon() + "," + gpsEvent.getLat() + "," + i + "," + activity + eol);
    			}
    		}
    		time += data.stepSize;
    	}
		// PrintWriter hides write errors, so checkError after close is the only way a failed write
		// becomes an IOException. A file that cannot be opened already throws from the
		// constructor.
		pw.close();
		if (pw.checkError()) {
			throw new IOException("Writing " + output + " failed");
		}
	}

	public void exportCSV(EventTimeSpace.Activity data, File output) throws IOException {
		long time = data.start;
		String eol = System.getProperty("line.separator");
		PrintWriter pw = new PrintWriter(output);
		pw.print("start-timestamp,end-timestamp,activity" + eol);
    	// Writes one row per sample with a finite value, giving its start and end as start + i ×
    	// stepSize and that time + stepSize.
    	for(int i = 0; i < data.num; i++) {
    		double activity = data.values.get(i);
    		
    		if(!Double.isInfinite(activity)) {
    			pw.print(DateTools.toText(time) + "," + DateTools.toText(time + data.stepSize) + "," + activity + eol);
    		}
    		// Time advances for skipped samples too, so timestamps stay aligned with the sample
    		// index. With stepSize 360,000 ms and sample 2 infinite, the next row covers start +
    		// 1,080,000 to start + 1,440,000.
    		time += data.stepSize;
    	}
		pw.close();
		if (pw.checkError()) {
			throw new IOException("Writing " + output + " failed");
		}
	}

	public int getPlotHeight(EventTimeSpace.Activity data) {
		// Only whole days count: a duration of 2.5 days (216,000,000 ms) gives 2 rows, or 32
		// pixels. Data from a partial last day falls below the image and is clipped.
		long num = data.dur / 86400000L;
		return (int) (num * 16L);
	}
    
    /**
     * The left half repeats the 24-hour layout. The right half, from x = 240, shows in each
     * sample's row the value 240 samples later. That is the following day only if each sample
     * fills one six-minute bucket.
     */
    public void paintPlotImage48(EventTimeSpace.Activity data, Graphics g, int w, int h) {
    	g.setColor(Color.WHITE);
    	g.fillRect(0, 0, w, h);
    	long time = data.start;
    	double scale = sliderContrast.getValue() / 100.0;
    	System.out.println("scale: " + scale);
    	for(int i = 0; i < data.num; i++) {
    		long day = (time - data.start) / 86400000L;
    		long bucket = ((time - data.start) / 360000L) % 240;
    		double activity = data.values.get(i);
    		int xOfs = (int) bucket;
    		int yOfs = (int) (day * 16L) + 16;
    		setColorByActivity(activity, g, scale);
    		g.drawLine(xOfs, yOfs-2, xOfs, yOfs-14);
    		time += data.stepSize;
    	}
    	time = data.start;
    	for(int i = 0; i < data.num; i++) {
    		long day = (time - data.start) / 86400000L;
    		long bucket = ((time - data.start) / 360000L) % 240;
    		double activity;
    		// Near the end there are no values 240 samples ahead, so 0 is used. This paints white
    		// in setColorByActivity.
    		if(i + 24 * 10 < data.values.size()) {
        		activity = data.values.get(i + 24 * 10);
    		}
    		else {
    			activity = 0;
    		}
    		int xOfs = (int) bucket;
    		int yOfs = (int) (day * 16L) + 16;
    		xOfs += 24 * 10;
    		setColorByActivity(activity, g, scale);
    		g.drawLine(xOfs, yOfs-2, xOfs, yOfs-14);
    		time += data.stepSize;
    	}
    	DateMidnight day = new DateMidnight(data.start);
    	
    	for(int i = 0; i < h / 16; i++) {
    		int yOfs = (i * 16) + 16;
    		g.setColor(Color.LIGHT_GRAY);
    		g.drawLine(0, yOfs, w, yOfs);
    		g.setColor(Color.BLACK);
    		g.drawString(ISODateTimeFormat.date().print(day), 530, yOfs-2);
    		day = day.plusDays(1);
    	}
    	// Forty-nine lines from x = 0 to 480; the blue line at x = 240 marks the seam between the
    	// two halves.
    	for(int i = 0; i < 48 + 1; i++) {
    		int xOfs = i * 10;
    		if(i == 24) {
    			g.setColor(Color.BLUE);
    		}
    		else if(i % 6 == 0) {
    			g.setColor(Color.DARK_GRAY);
    		}
    		else {
    			g.setColor(Color.LIGHT_GRAY);
    		}
    		g.drawLine(xOfs, 0, xOfs, h);
    	}
    }
    
    private void setColorByActivity(double activity, Graphics g, double scale) {
		// Grey level is 1 − (activity / maxActivity)^(2 × scale). At the default scale of 0.15,
		// half the maximum gives 0.5^0.3 ≈ 0.81, a dark grey. A lower slider value darkens small
		// activities more, and at 0 any positive value is black. Zero, negative and NaN values
		// paint white, and results above 1 are clamped to black.
		float x = (float) (activity > 0 ? Math.pow(activity / calculatedActivity.maxActivity, 2 * scale) : 0);
		if(x > 1) x = 1;
		Color c = new Color(1-x, 1-x, 1-x);
		g.setColor(c);
    }
    
    
    // Variables declaration - do not modify
    private JScrollPane jScrollPane1;
    private JSlider sliderContrast;
    private JButton m_btnExportImage;
    private JButton m_btnExportCSV;
    private JCheckBox m_cbShow48Hours;
    private JLabel jLabel1;
    private JButton jButton1;
    private JButton btnUpdate;
    // End of variables declaration

}
