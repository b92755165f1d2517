/*
 * Holds one viewer session: an event time space built from GPS events and an acceleration burst
 * index, its annotation layers and burst annotations, and the chart and status panels that show
 * them. load builds the event space from an ISessionFiles, runs its install attributes, adds the
 * default and gps layers, then reads burst annotations and registers their categories and layer
 * names. Each edit method sets m_needsSaving and most schedule a chart repaint; save writes the
 * burst annotations and clears the flag. beginLayerUpdate must run before endLayerUpdate, because
 * the two share the old layer name in m_layerUpdateName.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.galretix.client.rest.IDownloadProgressListener;
import org.galretix.skunkworks.accelerationviewer.burstcache.BurstIndex;
import org.galretix.skunkworks.accelerationviewer.burstcache.CreateBurstIndex;
import org.galretix.skunkworks.accelerationviewer.burstcache.RecordToBurst;
import org.galretix.skunkworks.accelerationviewer.chart.ChartPanel;
import org.galretix.skunkworks.accelerationviewer.chart.SelectedRegion;
import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;
import org.galretix.skunkworks.accelerationviewer.model.Annotation;
import org.galretix.skunkworks.accelerationviewer.model.AnnotationCategory;
import org.galretix.skunkworks.accelerationviewer.model.AnnotationFileReader;
import org.galretix.skunkworks.accelerationviewer.model.AnnotationFileWriter;
import org.galretix.skunkworks.accelerationviewer.model.AnnotationLayer;
import org.galretix.skunkworks.accelerationviewer.model.BurstAnnotation;
import org.galretix.skunkworks.accelerationviewer.model.Categories;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;
import org.galretix.skunkworks.accelerationviewer.model.GpsEvent;
import org.galretix.skunkworks.accelerationviewer.model.GpsFileLoader;
import org.galretix.skunkworks.accelerationviewer.model.attributes.InstallAttribute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Session {
	private static final Logger logger = LoggerFactory.getLogger(Session.class);

	/**
	 * Used for the main frame, the annotations panel, forwarding GPS clicks and the night/day
	 * setting.
	 */
	App m_app;
	public ISessionFiles m_sessionFiles;
	/**
	 * Set by every edit method and cleared only at the end of a save that completed both file
	 * moves.
	 */
	boolean m_needsSaving;
	/**
	 * The constructor puts an empty space here; load replaces it with the loaded one.
	 */
	public EventTimeSpace m_eventSpace;
	public ChartPanel m_paintPanel;
	
	DiagramConfigModel m_diagramConfigModel;
	
	StatusPanel m_statusPanel;
	
	/**
	 * Name the layer had when beginLayerUpdate ran, read back by endLayerUpdate.
	 */
	String m_layerUpdateName;
	
	/**
	 * getPaintPanel creates the chart on first use, so the empty event space is shown before any
	 * data is loaded.
	 */
	public Session(App app) {
		m_app = app;
		m_eventSpace = new EventTimeSpace();
		
		m_diagramConfigModel = new DiagramConfigModel();
		m_diagramConfigModel.setShowAll();
		
		getPaintPanel().setData(m_eventSpace);
		getPaintPanel().addSampler( EventTimeSpace.Sampler.Default );
	}

	public boolean hasEventTimeSpace() {
		return m_eventSpace != null;
	}
	/**
	 * Layers live in the event space, so this simply follows hasEventTimeSpace.
	 */
	public boolean hasLayers() {
		return hasEventTimeSpace();
	}
	/**
	 * The id is built from the current layer count; after load has added the default and gps
	 * layers the count is 2, giving "layer-2".
	 */
	public String createLayerId() {
		int id = m_eventSpace.m_annotationLayers.size();
		return "layer-" + id;
	}	
	/**
	 * Any id the layer already had is overwritten by a newly derived one.
	 */
	public void doAddLayer(AnnotationLayer layer) {
		String id = createLayerId();
		layer.m_id = id;
		m_eventSpace.addLayer(layer);
		m_needsSaving = true;
		requestPaintPanelRepaint();
	}
	/**
	 * References are removed before the annotation itself, while it is still in the event space.
	 */
	public void doDeleteAnnotation(Annotation annotation) {
		m_eventSpace.deleteAllReferencesToAnnotation(annotation);
		m_eventSpace.deleteAnnotation(annotation);
		m_needsSaving = true;
	}
	public void doDeleteBurstAnnotation(BurstAnnotation annotation) {
		m_eventSpace.deleteAllReferencesToBurstAnnotation(annotation);
		m_eventSpace.deleteBurstAnnotation(annotation);
		m_needsSaving = true;
	}
	/**
	 * Maps the start and end times of the chart's selected region to burst indices and adds one
	 * burst annotation spanning them on "default layer" with the category's name.
	 */
	public void doAnnotationAction(AnnotationCategory category) {
		if(getPaintPanel().hasSelectedRegion()) {
			SelectedRegion region = getPaintPanel().getSelectedRegion();
			int startBurstIndex = m_eventSpace.findAccelerationBurstIndexBySample(region.m_startTime);
			int endBurstIndex = m_eventSpace.findAccelerationBurstIndexBySample(region.m_endTime);
			System.out.println("start burst: " + startBurstIndex);
			System.out.println("end burst: " + endBurstIndex);
			// The annotation is created only when both lookups return a non-negative index;
			// otherwise nothing is added, but the repaint and the needs-saving flag below still
			// happen.
			if(startBurstIndex>=0 && endBurstIndex>=0) {
				AccelerationBurst startBurst = m_eventSpace.getAccelerationBurstByIndex(startBurstIndex);
				AccelerationBurst endBurst = m_eventSpace.getAccelerationBurstByIndex(endBurstIndex);
				
				long startBurstStartTime = startBurst.m_startTime;
				// The annotation's end time is the start time of the end burst, not its end.
				long endBurstStartTime = endBurst.m_startTime;
				
				System.out.println("startBurstStartTime: " + startBurstStartTime);
				System.out.println("endBurstStartTime: " + endBurstStartTime);
				
				BurstAnnotation burstAnnotation = new BurstAnnotation(startBurstIndex, endBurstIndex, "default layer", category.getName(), startBurstStartTime, endBurstStartTime);
				m_eventSpace.addBurstAnnotation(burstAnnotation);
			}
			requestPaintPanelRepaint();
			m_needsSaving = true;
		} else {
			// With no selection, only this dialog appears and nothing is marked as changed.
			GuiTools_old.showInfoDialog(m_app.getMainFrame(), "Create Annotation", "You need to select a time range before you can create an annotation.\nTo select a time range press the mouse button and move the mouse while holding the shift key");
		}
	}
	public void beginAnnotationUpdate(Annotation annotation) {
	}
	public void endAnnotationUpdate() {
		m_needsSaving = true;
		requestPaintPanelRepaint();
	}
	public void beginBurstAnnotationUpdate(BurstAnnotation annotation) {
	}
	public void endBurstAnnotationUpdate() {
		m_needsSaving = true;
		requestPaintPanelRepaint();
	}
	/**
	 * Burst annotations belong to a layer by its name, so a renamed layer takes them along.
	 */
	public void beginLayerUpdate(AnnotationLayer layer) {
		// Without this call first, endLayerUpdate compares against null or a stale name.
		m_layerUpdateName = layer.getName();
	}
	public void endLayerUpdate(AnnotationLayer layer) {
		// Renaming "default layer" to "walk" moves every burst annotation whose layer name is
		// "default layer" to "walk".
		for(BurstAnnotation burstAnnotation : m_eventSpace.m_burstAnnotations) {
			if(burstAnnotation.getLayerName().equals(m_layerUpdateName)) {
				burstAnnotation.setLayerName(layer.getName());
			}
		}
		m_needsSaving = true;
		requestPaintPanelRepaint();
	}
	public StatusPanel getStatusPanel() {
		if(m_statusPanel==null) {
			m_statusPanel = new StatusPanel();
		}
		return m_statusPanel;
	}
	public ChartPanel getPaintPanel() {
		if(m_paintPanel==null) {
			// The chart gets this session as a back-reference and the detected OS type.
			m_paintPanel = new ChartPanel(this, OSUtils.getType());
		}
		return m_paintPanel;
	}
	public void requestPaintPanelRepaint() {
		System.out.println("Session.requestPaintPanelRepaint");
		// The repaint is posted to the Swing event thread, so this method can be called from any
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getPaintPanel().repaint();
			}
		});
	}
	public DiagramConfigModel getDiagramConfigModel() {
		return m_diagramConfigModel;
	}
	public void setDiagramConfigModel(DiagramConfigModel model) {
		m_diagramConfigModel = model;
	}
	public boolean needsSaving() {
		return m_needsSaving;
	}
	/**
	 * Returns quietly when no session files or event space are present, leaving m_needsSaving set.
	 */
	public void save() throws Exception {
		if(m_sessionFiles==null) {
			return;
		}
		if(m_eventSpace==null) {
			return;
		}
		// Only the burst annotations are written, and they go to the second annotation file.
		File burstAnnotationFile = m_sessionFiles.getAnnotation2File();
		File fnew = new File(burstAnnotationFile.getPath() + ".new");
		File fbak = new File(burstAnnotationFile.getPath() + ".bak");
		AnnotationFileWriter w = new AnnotationFileWriter();
		w.save(m_eventSpace.m_burstAnnotations, fnew);
		if(burstAnnotationFile.exists()) {
			// The old backup is deleted first because FileUtils.moveFile fails when the
			// destination already exists.
			if(fbak.exists()){
				fbak.delete();
			}
			FileUtils.moveFile(burstAnnotationFile, fbak);
		}
		// The new content lands under the real name only after it was fully written to ".new", so
		// a failed write leaves the previous file in place.
		FileUtils.moveFile(fnew, burstAnnotationFile);
		m_needsSaving = false;
	}
	/**
	 * The order matters: the event space is opened (possibly building the index), attributes are
	 * installed, and only then is it handed to the chart, given layers and filled with
	 * annotations.
	 */
	public void load(ISessionFiles sessionFiles, IDownloadProgressDialog progress) throws Exception {
		progress.start();
		
		m_sessionFiles = sessionFiles;
		
		m_eventSpace = openEventTimeSpace(sessionFiles, progress);
		
		logger.info(" gps events: " + m_eventSpace.getNumGpsEvents());
		logger.info(" acc bursts: " + m_eventSpace.getNumAccBursts());
		
		for(InstallAttribute installAttribute : sessionFiles.getInstallAttributes()) {
			logger.info("install attribute: " + installAttribute);
			installAttribute.install(m_eventSpace);
		}
		
		progress.stop();
		getPaintPanel().setData(m_eventSpace);
		getPaintPanel().addSampler( EventTimeSpace.Sampler.Default );
		
		// Its name matches the layer name doAnnotationAction gives new annotations.
		AnnotationLayer defaultLayer = new AnnotationLayer();
		defaultLayer.m_id = "layer-0";
		defaultLayer.m_name = "default layer";
		
		AnnotationLayer gpsLayer = new AnnotationLayer();
		gpsLayer.m_id = AnnotationLayer.GPS_LAYER_ID;
		gpsLayer.m_name = "gps";
		
		m_eventSpace.addLayer(defaultLayer);
		m_eventSpace.addLayer(gpsLayer);
		
		// The null check comes first because exists cannot be called on a missing File.
		if (m_sessionFiles.getAnnotation2File()!=null && m_sessionFiles.getAnnotation2File().exists()) {
			AnnotationFileReader r = new AnnotationFileReader();
			r.parse(m_sessionFiles.getAnnotation2File(), m_eventSpace.m_burstAnnotations);
			// Every category and layer name in the file is registered, so createButtons offers a
			// button for each category and the chart a row for each layer.
			for(BurstAnnotation burstAnnotation : m_eventSpace.m_burstAnnotations) {
				Categories.getSingelton().findOrCreate( burstAnnotation.getCategoryName() );
				boolean hasLayer = false;
				// Layers added earlier in this loop count too, so a layer name used by several
				// annotations yields one layer.
				for(AnnotationLayer layer : m_eventSpace.getLayers()) {
					hasLayer |= burstAnnotation.getLayerName().equals(layer.getName());
				}
				if(!hasLayer) {
					AnnotationLayer layer = new AnnotationLayer();
					layer.m_id = createLayerId();
					layer.m_name = burstAnnotation.getLayerName();
					m_eventSpace.addLayer(layer);
				}
			}
			// Buttons are rebuilt only after every category from the file has been registered.
			m_app.getAnnotationsPanel().createButtons();
		}
		requestPaintPanelRepaint();
	}

	static EventTimeSpace openEventTimeSpace(ISessionFiles sessionFiles, IDownloadProgressDialog progress ) throws Exception {
		// The index file sits in the acceleration file's directory under the name from
		// getBurstIndexName.
		File burstIndexFile = new File(sessionFiles.getAccFile().getParent() + "/" + sessionFiles.getBurstIndexName());
		
		//
		// Prüfen ob der Index neu angelegt werden soll (delete index)
		//
		if(	sessionFiles.getDefaultRecreateBurstCache() 
				&& burstIndexFile.exists() ) {
			logger.info("defaultRecreateBurstCache is ture: delete burst index");
			burstIndexFile.delete();
		}
		
		// Rebuilds the index if it is missing or older than the acceleration file.
		BurstIndex burstIndex = openBurstIndex(sessionFiles.getDefaultAdapter(), sessionFiles.getAccFile(), burstIndexFile, progress);
		List<GpsEvent> gpsEvents = new ArrayList<GpsEvent>();
		
		// The loader is built only for its effect on gpsEvents, which is then passed on to the
		// event space.
		@SuppressWarnings("unused")
		GpsFileLoader fl = new GpsFileLoader(gpsEvents, sessionFiles.getGpsFile(), progress);
		return new EventTimeSpace(gpsEvents, burstIndex, sessionFiles.getDefaultBurstEnrich());
	}
	public void onGpsEventClicked(GpsEvent gpsEvent) {
		// A click that hit no GPS event arrives as null and is ignored.
		if(gpsEvent!=null) {
			m_app.onGpsEventClicked(gpsEvent);
		}
	}
	
	public void onSelectedRegionChanged() {
		SelectedRegion region = m_paintPanel.getSelectedRegion();
		System.out.println(" region start: " + region.m_startTime);
		System.out.println(" region end: " + region.m_endTime);
	}
	public void setTextCursorPosition(String text) {
		getStatusPanel().setCursorText(text);
	}
	public void setTextSelectedRegion(String text) {
		getStatusPanel().setSelectionText(text);
	}
	public void setTextInfo(String text) {
		getStatusPanel().setInfoText(text);
	}
	public void setCursorPosition(long time) {
		getPaintPanel().setCursorPostion(time);
		requestPaintPanelRepaint();
	}
	
	/**
	 * CreateBurstIndex does its work in its constructor; byte counts it reports go to the progress
	 * dialog. On failure an error dialog is posted to the event thread and an unchecked exception
	 * aborts the load.
	 */
	private static void createBurstIndex(RecordToBurst adapter, File accFile, File burstIndexFile, final IDownloadProgressDialog progress) {
		try {
			progress.setText("creating index...");
			progress.setText2("processed");
			IDownloadProgressListener progressListener = new IDownloadProgressListener() {
				@Override
				public void onProgress(int byteCount) {
					progress.setDownload(byteCount);
				}
			};
			@SuppressWarnings("unused")
			CreateBurstIndex x = new CreateBurstIndex(adapter, accFile, burstIndexFile, progressListener);
			
		} catch(Exception ex) {
			ExceptionDialog.showDialogInvokeLater(null, ex);
			throw new RuntimeException(ex);
		}
	}
	private static BurstIndex openBurstIndex(RecordToBurst adapter, File accFile, File burstIndexFile, final IDownloadProgressDialog progress) {
		logger.info("Session.openBurstIndex: ");
		logger.info(" accFile: " + accFile);
		logger.info(" burstIndexFile: " + burstIndexFile);
		logger.info(" record adapter: " + adapter);
		
		// An index with an older modification time than the acceleration file is treated as stale.
		if(burstIndexFile.exists() && burstIndexFile.lastModified()<accFile.lastModified()) {
			// wenn der Index älter ist als die CSV Datei --> Index erstellen
			burstIndexFile.delete();
		}
		if(!burstIndexFile.exists()) {
			System.out.println(" create burst index!");
			createBurstIndex(adapter, accFile, burstIndexFile, progress);
		} else {
			System.out.println(" found burst index!");
		}
		BurstIndex burstIndex = null;
		try {
			progress.setText("open index...");
			progress.setText2("done");
			burstIndex = new BurstIndex(adapter, accFile, burstIndexFile);
		} catch (BurstIndex.NoIndexException ex) {
			createBurstIndex(adapter, accFile, burstIndexFile, progress);
			try {
				progress.setText("open index...");
				progress.setText2("done");
				burstIndex = new BurstIndex(adapter, accFile, burstIndexFile);
			} catch(BurstIndex.NoIndexException ex2) {
				ExceptionDialog.showDialogInvokeLater(null, ex2);
				throw new RuntimeException(ex2);
			}
		} 
		return burstIndex;
	}
	public boolean isShowNightDay() {
		return m_app.isShowNightDay();
	}

	/**
	 * Metadata is available only when session files are loaded and they carry metadata.
	 */
	public boolean hasSessionFilesMetaData() {
		return m_sessionFiles!=null && m_sessionFiles.getMetaData()!=null;
	}
	
}
