/*
 * Swing panel that gathers the bursts lying wholly inside the selected region, preprocesses them
 * and builds a pairwise EMD distance matrix. It hands the matrix to an MDSClusterProcessor, which
 * moves the points of the scatter plot on a background thread. Picks made in the plot are copied
 * back into the bursts' pick state. "Find Closest" grows the selection around a picked point, and
 * "Selection" resets the picks from the region. setApp must be called before any button is used,
 * and a Run must come before Find Closest or Selection.
 */
package org.galretix.skunkworks.accelerationviewer.cluster.mds;

import de.dev3dyne.skunkworks.shared.draw.ScatterPlot;
import de.dev3dyne.skunkworks.shared.math.Compare;
import de.dev3dyne.skunkworks.shared.math.MDS;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;

import javax.swing.JPanel;

import org.galretix.skunkworks.accelerationviewer.App;
import org.galretix.skunkworks.accelerationviewer.chart.SelectedRegion;
import org.galretix.skunkworks.accelerationviewer.cluster.BurstPreprocessor;
import org.galretix.skunkworks.accelerationviewer.cluster.DistanceFunction;
import org.galretix.skunkworks.accelerationviewer.cluster.EMDDistanceFunction;
import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;

public class MDSClusterPanel extends JPanel {
  private App app;
  /**
   * One instance is kept for the life of the panel; each Run refills it, and the processor reads
   * it through getClusterData.
   */
  private MDSClusterData clusterData = new MDSClusterData();
  /**
   * Created lazily on the first Run and reused after that.
   */
  private MDSClusterProcessor clusterProcessor;

  /**
   * Creates new form MDSClusterPanel
   */
  public MDSClusterPanel() {
    initComponents();
    // Each item is a fraction of the point count used by Find Closest; for example, 0.05 of 200
    // points gives 10 neighbours.
    jComboBox1.addItem(new Double(0.01));
    jComboBox1.addItem(new Double(0.025));
    jComboBox1.addItem(new Double(0.05));
    jComboBox1.addItem(new Double(0.10));
  }

  public void setApp(App app) {
    this.app = app;
    // Any change to the plot's selection is pushed through to the bursts at once.
    scatterPlot1.addListener(new ScatterPlot.Listener() {
      @Override
      public void onPointSelectionChanged() {
        updateBursts();
      }
    });
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    scatterPlot1 = new ScatterPlot();
    jButton1 = new javax.swing.JButton();
    jButton2 = new javax.swing.JButton();
    jButton3 = new javax.swing.JButton();
    jButton4 = new javax.swing.JButton();
    jComboBox1 = new javax.swing.JComboBox<>();

    javax.swing.GroupLayout scatterPlot1Layout = new javax.swing.GroupLayout(scatterPlot1);
    scatterPlot1.setLayout(scatterPlot1Layout);
    scatterPlot1Layout.setHorizontalGroup(
            scatterPlot1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 414, Short.MAX_VALUE)
            );
    scatterPlot1Layout.setVerticalGroup(
            scatterPlot1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 245, Short.MAX_VALUE)
            );

    jButton1.setText("Run");
    jButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButton1ActionPerformed(evt);
      }
    });

    jButton2.setText("Stop");
    jButton2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButton2ActionPerformed(evt);
      }
    });

    jButton3.setText("Find Closest");
    jButton3.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButton3ActionPerformed(evt);
      }
    });

    jButton4.setText("Selection");
    jButton4.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButton4ActionPerformed(evt);
      }
    });

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(scatterPlot1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                    .addComponent(jButton1)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jButton2)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 42, Short.MAX_VALUE)
                                    .addComponent(jButton4)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jButton3)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap())
            );
    layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jButton1)
                            .addComponent(jButton2)
                            .addComponent(jButton3)
                            .addComponent(jButton4)
                            .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(scatterPlot1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap())
            );
  }// </editor-fold>//GEN-END:initComponents

  private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
    // Rebuilds the point data from the current region first, because the worker thread reads the
    // distance matrix when it starts.
    getSelectedBursts();
    if (clusterProcessor == null) {
      clusterProcessor = new MDSClusterProcessor(this);
    }
    clusterProcessor.startInBackground();
  }//GEN-LAST:event_jButton1ActionPerformed

  private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
    // Blocks the UI thread until the worker finishes its current iteration and exits.
    if (clusterProcessor != null) {
      clusterProcessor.stopRequestBackground();
    }
  }//GEN-LAST:event_jButton2ActionPerformed

  /**
   * A candidate neighbour: name is an index into the point arrays, not into the bursts array. The
   * queue polls whichever item Compare.compare ranks least by distance.
   */
  static class OrderBurst implements Comparable<OrderBurst> {
    public int name;
    public double distance;

    private OrderBurst(int name, double distance) {
      this.name = name;
      this.distance = distance;
    }

    @Override
    public int compareTo(OrderBurst o) {
      return Compare.compare(distance, o.distance);
    }
  }

  private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
    PriorityQueue<OrderBurst> pq = new PriorityQueue<OrderBurst>();
    // sppickstate and distanceMatrix are set only by getSelectedBursts, so this handler needs an
    // earlier Run.
    int n = clusterData.names.size();
    for (int i=0; i<n; i++) {
      // Only the first picked point, the one with the lowest index, is used; the break at the end
      // stops the outer loop after it.
      if (clusterData.sppickstate[i]) {
        for (int j=0; j<n; j++) {
          if (i!=j) {
            // Every other point goes into the queue with its distance to point i.
            pq.add(new OrderBurst(j, clusterData.distanceMatrix.get(i, j)));
          }
        }

        Double percent = (Double) jComboBox1.getSelectedItem();
        // Truncates toward zero, with a floor of 1: 200 × 0.05 = 10, 50 × 0.025 = 1.25 → 1, and 30
        // × 0.01 = 0.3 → 1.
        int cnum = (int) Math.max(1, n*percent);

        for (int j=0; j<cnum; j++) {
          OrderBurst ob = pq.poll();
          // The queue runs empty when there are fewer other points than cnum; with a single point
          // nothing is queued at all.
          if (ob == null) {
            break;
          }
          // New picks are added to the existing ones, and the seed point stays picked.
          clusterData.sppickstate[ob.name] = true;
        }

        scatterPlot1.repaint();
        // Copies the enlarged selection onto the bursts and repaints the chart.
        updateBursts();
        break;
      }
    }
  }//GEN-LAST:event_jButton3ActionPerformed

  private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
    // Sets the pick flags to exactly those plotted bursts that lie fully inside the current
    // region, clearing every other flag.
    if (app.hasSession()) {
      SelectedRegion sel = app.getSession().getPaintPanel().getSelectedRegion();
      if (sel != null) {
        AccelerationBurst[] bursts = app.getSession().m_eventSpace.getAccelerationBursts();
        HashSet<Integer> set = new HashSet<Integer>();
        for (int i=0; i<bursts.length; i++) {
          AccelerationBurst b = bursts[i];
          // A burst counts only if it lies wholly inside the region: with a region from 100 to
          // 200, a burst starting at 150 with 50 samples ends at 200 and is kept, while one with
          // 60 samples is dropped. getSelectedBursts uses the same test.
          if (b.m_startSample >= sel.m_startTime && (b.m_startSample+b.m_numSamples) <= sel.m_endTime) {
            set.add(i);
          }
        }

        for (int i=0; i<clusterData.names.size(); i++) {
          // names holds indices into the bursts array, so this looks up each plot point's burst.
          clusterData.sppickstate[i] = set.contains(clusterData.names.get(i));
        }
        scatterPlot1.repaint();
      }
    }
  }//GEN-LAST:event_jButton4ActionPerformed

  /**
   * Builds the MDS input from the bursts in the selected region. Without a session or a region it
   * does nothing and the previous data stays.
   */
  private void getSelectedBursts() {
    if (app.hasSession()) {
      SelectedRegion sel = app.getSession().getPaintPanel().getSelectedRegion();
      if (sel != null) {
        // setNames appends to the list, so the old names must be removed first or the point count
        // would grow with every Run.
        clusterData.clear();

        AccelerationBurst[] bursts = app.getSession().m_eventSpace.getAccelerationBursts();
        int count = 0;
        List<Integer> names = new ArrayList<Integer>();
        List<AccelerationBurst> selectedBursts = new ArrayList<AccelerationBurst>();
        for (int i=0; i<bursts.length; i++) {
          AccelerationBurst b = bursts[i];
          if (b.m_startSample >= sel.m_startTime && (b.m_startSample+b.m_numSamples) <= sel.m_endTime) {
            // The position in the bursts array identifies each burst; updateBursts and Selection
            // use it to map points back to bursts.
            names.add(i);
            selectedBursts.add(b);
          }
        }

        // preprocessedNames is filled by preprocess and becomes the point list. Arrays are sized
        // from it, so it has to line up with preprocessedBursts, which size the matrix.
        List<Integer> preprocessedNames = new ArrayList<Integer>();
        List<BurstPreprocessor.PreprocessedBurst> preprocessedBursts =
                BurstPreprocessor.preprocess(
                        selectedBursts,
                        app.getSession().m_eventSpace.getBurstDataAccess(),
                        names,
                        preprocessedNames);

        EMDDistanceFunction distanceFunction = new EMDDistanceFunction();
        // The matrix is sized from the preprocessed bursts, not from the raw selection.
        MDS.TriSymMatrix m = createDistanceMatrix(preprocessedBursts, distanceFunction);

        clusterData.setDistanceMatrix(m);
        clusterData.setNames(preprocessedNames);
        // Gives each point a random starting position in [0, 1) and clears every pick flag.
        clusterData.finishSetup();

        // The plot is handed clusterData's arrays. The processor writes new positions into those
        // same arrays and then asks for a repaint.
        getScatterPlot().setData(clusterData.spxa, clusterData.spya);
        getScatterPlot().setSelectionData(clusterData.sppickstate);
      }
    }
  }

  /**
   * Computes only the pairs with i > j, so n bursts take n(n−1)/2 calls to the distance function;
   * 4 bursts, for example, take 6. The diagonal keeps whatever TriSymMatrix was constructed with.
   */
  MDS.TriSymMatrix createDistanceMatrix(List<BurstPreprocessor.PreprocessedBurst> inputBursts, DistanceFunction<BurstPreprocessor.PreprocessedBurst> distanceFunction) {
    int num = inputBursts.size();
    MDS.TriSymMatrix dm = new MDS.TriSymMatrix(num);
    for (int i=0; i<num; i++) {
      for (int j=0; j<num; j++) {
        if (i > j) {
          BurstPreprocessor.PreprocessedBurst a = inputBursts.get(i);
          BurstPreprocessor.PreprocessedBurst b = inputBursts.get(j);
          double d = distanceFunction.distance(a, b);
          dm.set(i, j, d);
        }
      }
    }
    return dm;
  }

  /**
   * Copies each point's pick flag onto its burst. Names outside the current bursts array are
   * skipped, and count reports how many bursts were updated.
   */
  private void updateBursts() {
    if (app.hasSession()) {
      int count = 0;
      AccelerationBurst[] bursts = app.getSession().m_eventSpace.getAccelerationBursts();
      for (int i=0; i<clusterData.names.size(); i++) {
        int name = clusterData.names.get(i);
        if (name >= 0 && name < bursts.length) {
          count++;
          bursts[name].m_pickstate = clusterData.sppickstate[i];
        }
      }
      System.out.println("updated bursts: " + count);
      // Repaints the chart so the new pick states show.
      app.getSession().requestPaintPanelRepaint();
    }
  }

  /**
   * Used by the processor to reach the shared data.
   */
  MDSClusterData getClusterData() {
    return clusterData;
  }

  ScatterPlot getScatterPlot() {
    return scatterPlot1;
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton jButton1;
  private javax.swing.JButton jButton2;
  private javax.swing.JButton jButton3;
  private javax.swing.JButton jButton4;
  private javax.swing.JComboBox<Double> jComboBox1;
  private ScatterPlot scatterPlot1;
  // End of variables declaration//GEN-END:variables
}
