/*
 * Holds the state shared by the panel and the background layout: the burst indices of the points,
 * their distance matrix, and the x, y and pick flag of each point. finishSetup sizes its arrays
 * from names, so setNames must run first.
 */
package org.galretix.skunkworks.accelerationviewer.cluster.mds;

import de.dev3dyne.skunkworks.shared.math.MDS;

import java.util.ArrayList;
import java.util.List;

public class MDSClusterData {
  List<Integer> names = new ArrayList<Integer>();
  public MDS.TriSymMatrix distanceMatrix;

  public double[] spxa;
  public double[] spya;
  public boolean[] sppickstate;

  void clear() {
    names.clear();
  }

  void finishSetup() {
    spxa = new double[names.size()];
    spya = new double[names.size()];
    for (int i=0; i<names.size(); i++) {
      spxa[i] = Math.random();
      spya[i] = Math.random();
    }
    sppickstate = new boolean[names.size()];
  }

  void setDistanceMatrix(MDS.TriSymMatrix m) {
    distanceMatrix = m;
  }

  void setNames(List<Integer> names) {
    this.names.addAll(names);
  }
}
