/*
 * Runs OPTICS clustering over the acceleration bursts that lie inside the chart's selected time
 * range, and shows the resulting cluster order in a reachability plot. Pressing Run collects and
 * preprocesses those bursts, wraps each as an OPTICS point whose id is its burst index, runs the
 * clustering, and stores the order and a fresh pick-state array in the shared cluster data. When
 * the plot's range selection changes, the pick flags are copied back onto the session's bursts by
 * cluster-order position, and the paint panel is asked to repaint. setApp must be called before
 * either path, since both dereference the app.
 */
package org.galretix.skunkworks.accelerationviewer.cluster.optics;

import de.dev3dyne.skunkworks.shared.draw.ReachabilityPlot;
import de.dev3dyne.skunkworks.shared.math.optics.ClusterOrder;
import de.dev3dyne.skunkworks.shared.math.optics.Optics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.galretix.skunkworks.accelerationviewer.App;
import org.galretix.skunkworks.accelerationviewer.chart.SelectedRegion;
import org.galretix.skunkworks.accelerationviewer.cluster.BurstPreprocessor;
import org.galretix.skunkworks.accelerationviewer.cluster.DistanceFunction;
import org.galretix.skunkworks.accelerationviewer.cluster.SimpleDistanceFunction;
import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;

public class OpticsClusterPanel extends JPanel {

    private App app;
    OpticsClusterData clusterData = new OpticsClusterData();

    /**
     * Creates new form OpticsClusterPanel
     */
    public OpticsClusterPanel() {
        initComponents();
    }

    /**
     * The plot listener is registered here rather than in the constructor, so updateBursts only
     * fires once an app exists to read bursts from; each call adds another listener.
     */
    public void setApp(App app){
        this.app = app;
        reachabilityPlot1.addListener(new ReachabilityPlot.Listener() {
            @Override
            public void onRangeSelectionChanged() {
                updateBursts();
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jButton1 = new JButton();
        reachabilityPlot1 = new ReachabilityPlot();

        jButton1.setText("Run");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        GroupLayout reachabilityPlot1Layout = new GroupLayout(reachabilityPlot1);
        reachabilityPlot1.setLayout(reachabilityPlot1Layout);
        reachabilityPlot1Layout.setHorizontalGroup(
                reachabilityPlot1Layout.createParallelGroup()
                .addGap(0, 600, Short.MAX_VALUE)
        );
        reachabilityPlot1Layout.setVerticalGroup(
                reachabilityPlot1Layout.createParallelGroup()
                .addGap(0, 257, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(504, Short.MAX_VALUE))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(reachabilityPlot1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jButton1)
                        .addGap(18, 18, 18)
                        .addComponent(reachabilityPlot1, GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE)
                        .addContainerGap())
        );
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        runOptics();

    }

    private void runOptics(){
        getSelectedBursts();

    }

    /**
     * Performs the whole run and returns nothing; without a session or a selected region it does
     * nothing, and the previous result stays in clusterData.
     */
    private void getSelectedBursts() {
        if(app.hasSession()) {

            // find samples
            SelectedRegion sel = app.getSession().getPaintPanel().getSelectedRegion();
            if(sel != null) {
                // Cleared only once a selection exists, so a run with nothing selected leaves the
                // earlier names and pick flags intact; setNames appends, so skipping this would
                // mix old and new names.
                clusterData.clear();

                // find bursts
                AccelerationBurst[] bursts = app.getSession().m_eventSpace.getAccelerationBursts();
                // names holds indices into the session's burst array, in the same order as
                // selectedBursts.
                List<Integer> names = new ArrayList<Integer>();

                List<AccelerationBurst> selectedBursts = new ArrayList<AccelerationBurst>();
                for (int i = 0; i < bursts.length; i++) {
                    AccelerationBurst burst = bursts[i];
                    // A burst is kept only if it lies wholly inside the selection: with a
                    // selection of 90 to 160, a burst starting at 100 with 50 samples ends at 150
                    // and is kept, while one with 70 samples ends at 170 and is dropped.
                    if (burst.m_startSample >= sel.m_startTime &&
                            burst.m_startSample + burst.m_numSamples <= sel.m_endTime) {
                        names.add(i);
                        selectedBursts.add(burst);
                    }
                }

                List<Integer> preprocessedNames = new ArrayList<Integer>();
                // preprocessedNames is read by position alongside the returned list, so it needs at
                // least one entry per preprocessed burst.
                List<BurstPreprocessor.PreprocessedBurst> preprocessedBursts = BurstPreprocessor.preprocess(selectedBursts, app.getSession().m_eventSpace.getBurstDataAccess(), names, preprocessedNames);
                final DistanceFunction<BurstPreprocessor.PreprocessedBurst> distanceFunction = new SimpleDistanceFunction();
                List<Optics.Point> points = new ArrayList<Optics.Point>();
                int count = 0;
                for(BurstPreprocessor.PreprocessedBurst pb : preprocessedBursts) {
                    // The id is the burst index from preprocessedNames, so each cluster order entry
                    // can be traced back to its burst.
                    Optics.Point p = new Optics.Point(0, preprocessedNames.get(count));
                    // userData carries the preprocessed burst so the Optics distance callback
                    // below can hand it to the burst distance function.
                    p.userData = pb;
                    points.add(p);
                    count++;
                }

                Optics optics = new Optics();
                // Adapts the burst distance function to Optics by casting each point's userData
                // back to a preprocessed burst, which relies on every point built above carrying
                // one.
                optics.setDistanceFunction(new Optics.DistanceFunction(){
                    @Override
                    public double distance(Optics.Point pointA, Optics.Point pointB) {
                                 return distanceFunction.distance((BurstPreprocessor.PreprocessedBurst)pointA.userData,
                                         (BurstPreprocessor.PreprocessedBurst)pointB.userData);
                    }
                });


                optics.setPoints(points);
                optics.run();
                clusterData.clusterOrder = optics.getClusterOrder();
                // Names are set before finishSetup because the pick-state array is sized from
                // their count, giving one flag per preprocessed burst, all false at first.
                clusterData.setNames(preprocessedNames);
                clusterData.finishSetup();

                getReachabilityPlot().setData(optics.getClusterOrder());
                // The plot receives the same array object that updateBursts later reads through
                // clusterData.
                getReachabilityPlot().setPickState(clusterData.sppickstate);
                getReachabilityPlot().repaint();
            }
        }
    }


    /**
     * Copies each pick flag onto the burst named by the matching cluster order entry; flag i
     * belongs to entry i, so the flag array must be at least as long as the entry list, and
     * clusterOrder must already be set by a run.
     */
    private void updateBursts() {
        if(app.hasSession()) {

            int count = 0;
            AccelerationBurst[] bursts = app.getSession().m_eventSpace.getAccelerationBursts();
            for(int i=0;i<clusterData.clusterOrder.entries.size();i++){
                ClusterOrder.Entry e = clusterData.clusterOrder.entries.get(i);
                int name = e.point.id;
                // Ids outside the current burst array are skipped, for example if the session's
                // bursts changed since the run; count only tallies bursts actually updated.
                if(name>=0 && name<bursts.length){
                    count++;
                    bursts[name].m_pickstate = clusterData.sppickstate[i];
                }
            }

            System.out.println("updated bursts: " + count);

            // mark bursts
            app.getSession().requestPaintPanelRepaint();
        }
    }

    // Variables declaration
    private JButton jButton1;
    private ReachabilityPlot reachabilityPlot1;

    private ReachabilityPlot getReachabilityPlot() {
        return reachabilityPlot1;
    }
}
