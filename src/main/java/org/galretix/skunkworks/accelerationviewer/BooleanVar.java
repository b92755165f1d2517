/*
 * An observable boolean: set stores the value, logs it and notifies every registered listener in
 * the order they were added, on the calling thread. The static bind methods link a variable and a
 * button both ways, so toggling the button updates the variable and setting the variable updates
 * the button.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BooleanVar {
    Logger logger = LoggerFactory.getLogger(BooleanVar.class);

    public interface Listener{
        public void onChange();
    }

    private boolean value;
    private List<Listener> listeners = new ArrayList<>();

    public BooleanVar(boolean initalValue){
        value = initalValue;
    }

    public boolean get(){
        return value;
    }

    /**
     * Listeners fire on every call, even when the new value equals the old one.
     */
    public void set(boolean newValue){
        logger.info("set to "+newValue);
        this.value = newValue;
        fireListeners();
    }

    public void addListener(Listener listener){
        listeners.add(listener);
    }

    public void removeListener(Listener listener){
        listeners.remove(listener);
    }

    /**
     * Iterates the live list, so a listener must not add or remove listeners from inside onChange.
     */
    private void fireListeners(){
        for(Listener listener : listeners){
            listener.onChange();
        }
    }


    public static void bind(BooleanVar var, JToggleButton button){
        // A one-element array is used as a mutable flag that both anonymous listeners can share.
        // It stops echo: a click sets var, var's listener would set the button again, and the flag
        // makes that second step a no-op.
        boolean[] flag = {false};
        button.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if(!flag[0]) {
                            flag[0] = true;
                            // bind does not copy the initial value, so the button keeps its own
                            // state until the first change on either side.
                            var.set(button.isSelected());
                            flag[0] = false;
                        }
                    }
                }
        );
        var.addListener(new Listener() {
            @Override
            public void onChange() {
                if(!flag[0]) {
                    flag[0] = true;
                    button.setSelected(var.get());
                    flag[0] = false;
                }
            }
        });
    }

    /**
     * Same two-way link for a ButtonModel, such as the model behind a menu item, with the same
     * guard flag and the same lack of initial sync.
     */
    public static void bind(BooleanVar var, ButtonModel button){
        boolean[] flag = {false};
        button.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if(!flag[0]) {
                            flag[0] = true;
                            var.set(button.isSelected());
                            flag[0] = false;
                        }
                    }
                }
        );
        var.addListener(new Listener() {
            @Override
            public void onChange() {
                if(!flag[0]) {
                    flag[0] = true;
                    button.setSelected(var.get());
                    flag[0] = false;
                }
            }
        });
    }

}
