/*
 * Holds one OPTICS run's burst indices, cluster order and one pick flag per index; callers clear
 * it, call setNames, then finishSetup, which sizes the flag array to the index count.
 */
package org.galretix.skunkworks.accelerationviewer.cluster.optics;

import de.dev3dyne.skunkworks.shared.math.optics.ClusterOrder;
import de.dev3dyne.skunkworks.shared.math.optics.Optics;

import java.util.ArrayList;
import java.util.List;

public class OpticsClusterData {
    List<Integer> names = new ArrayList<Integer>();
    List<Optics.Point> points = new ArrayList<Optics.Point>();
    public boolean[] sppickstate;
    ClusterOrder clusterOrder;

    void setNames(List<Integer> names) {
        this.names.addAll(names);
    }

    void finishSetup() {
        sppickstate = new boolean[names.size()];
    }

    void clear(){
        names.clear();
        points.clear();
        sppickstate = null;
    }
}
