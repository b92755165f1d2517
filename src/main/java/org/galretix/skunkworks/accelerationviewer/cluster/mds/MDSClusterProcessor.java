/*
 * Runs the MDS layout on a background thread for up to 10000 iterations, pausing 20 ms after each.
 * Each iteration copies the new coordinates into the panel's shared cluster data and posts a
 * repaint to the Swing event thread. Stopping sets a volatile flag, waits for the thread to end,
 * then clears the thread references so that a later start can run again.
 */
package org.galretix.skunkworks.accelerationviewer.cluster.mds;

import de.dev3dyne.skunkworks.shared.math.MDS;

import javax.swing.SwingUtilities;

public class MDSClusterProcessor {
  private final MDSClusterPanel clusterPanel;

  private Thread cmt;
  private ClusterMainThread cmtr;

  public MDSClusterProcessor(MDSClusterPanel clusterPanel) {
    this.clusterPanel = clusterPanel;
  }

  public void startInBackground() {
    // A start while a thread exists is ignored. This includes a thread whose loop has already
    // ended, until a stop clears the references.
    if (cmt == null) {
      cmtr = new ClusterMainThread(this);
      cmt = new Thread(cmtr);
      cmt.start();
    }
  }

  public void stopRequestBackground() {
    if (cmt != null && cmtr != null) {
      cmtr.stopRequest();
      try {
        cmt.join();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      cmt = null;
      cmtr = null;
    }
  }

  private MDSClusterData getClusterData() {
    return clusterPanel.getClusterData();
  }

  /**
   * Runs on the worker thread and writes positions in place into the shared arrays; the min and
   * max values are only printed.
   */
  private void onBackgroundIterationFinished(double[] xa, double[] ya) {
    double xmin = Double.MAX_VALUE;
    double ymin = Double.MAX_VALUE;
    double xmax = -Double.MAX_VALUE;
    double ymax = -Double.MAX_VALUE;
    for (int i=0; i<xa.length; i++) {
      xmin = Math.min(xa[i], xmin);
      ymin = Math.min(ya[i], ymin);
      xmax = Math.max(xa[i], xmax);
      ymax = Math.max(ya[i], ymax);

      getClusterData().spxa[i] = xa[i];
      getClusterData().spya[i] = ya[i];
    }
    System.out.println("xmin="+xmin+", ymin="+ymin+", xmax="+xmax+", ymax="+ymax);
    // The repaint is posted to the event thread because Swing components should be touched only
    // from there.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        System.out.println("repaint!");
        clusterPanel.getScatterPlot().repaint();
      }
    });
  }

  static class ClusterMainThread implements Runnable {
    private final MDSClusterProcessor processor;
    /**
     * volatile so that the worker sees a flag set from the event thread.
     */
    private volatile boolean stopRequest = false;
    private boolean stopped = false;

    public ClusterMainThread(MDSClusterProcessor p) {
      this.processor = p;
    }

    @Override
    public void run() {
      MDS mds = new MDS();
      mds.init(processor.getClusterData().distanceMatrix);

      // The flag is checked once per iteration, so a stop waits at most one iteration plus the 20
      // ms sleep.
      for (int i=0; i<10000 && !stopRequest; i++) {
        System.out.println("iteration "+i);
        mds.iteration();
        processor.onBackgroundIterationFinished(mds.ldx, mds.ldy);
        try {
          Thread.sleep(20);
        } catch (Exception e) {}
      }
      System.out.println("finish: "+stopRequest);

      stopped = true;
    }

    private void stopRequest() {
      stopRequest = true;
    }
  }
}
