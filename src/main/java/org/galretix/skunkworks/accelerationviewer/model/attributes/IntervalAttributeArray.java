/*
 * Fixed-size store of Interval references by index. Slots start null, and stored intervals are
 * kept by reference, so later edits to one show through here.
 */
package org.galretix.skunkworks.accelerationviewer.model.attributes;

import org.galretix.skunkworks.accelerationviewer.model.Interval;

public class IntervalAttributeArray  {
    final Interval values[];


    public IntervalAttributeArray(int size){
        values=new Interval[size];
    }

    public Interval getValueAt(int index) {
        return values[index];
    }

    public void setValueAt(int index,Interval value){
        values[index]=value;
    }

}
