/*
 * A fixed-length array of doubles addressed by index. An index outside 0..size-1 throws
 * ArrayIndexOutOfBoundsException.
 */
package org.galretix.skunkworks.accelerationviewer.model.attributes;

/**
 * Fixed size. Slots start at 0.0 until set.
 */
public class DoubleAttributeArray {
    final double values[];

    public DoubleAttributeArray(int size){
        values=new double[size];
    }

    public double getValueAt(int index) {
        return values[index];
    }

    public void setValueAt(int index,double value){
        values[index]=value;
    }
}
