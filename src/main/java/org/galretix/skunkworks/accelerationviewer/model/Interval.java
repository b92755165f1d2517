/*
 * Mutable range of doubles with public bounds that add widens to cover values or other intervals,
 * and contains tests inclusively.
 */
package org.galretix.skunkworks.accelerationviewer.model;

public class Interval {
    public double m_min;
    public double m_max;

    public Interval(Interval src)
    {
        m_min=src.m_min;
        m_max=src.m_max;
    }

    /**
     * Both bounds start at 0, so calling add(5) on a new instance gives [0,5], not [5,5].
     */
    public Interval(){};
    public Interval(double min,double max){
        m_min=min;
        m_max=max;
    }
     public void clear(){
         // These extreme bounds make the first add set both ends, so clear then add(5) gives
         // [5,5]. Until then, getDim is negative.
         m_min=Double.MAX_VALUE;
         m_max=-Double.MAX_VALUE;
     }
     public void add(double value){
        m_min= Math.min(m_min,value);
        m_max=Math.max(m_max,value);
     }
     public void add(Interval value){
        add(value.m_min);
        add(value.m_max);
     }

    public boolean contains(double value){
        return value>=m_min && value<=m_max;
    }

    @Override
    public String toString() {
        return "Interval{" +
                "m_min=" + m_min +
                ", m_max=" + m_max +
                '}';
    }

    public double getDim() {
        return m_max-m_min;
    }
}
