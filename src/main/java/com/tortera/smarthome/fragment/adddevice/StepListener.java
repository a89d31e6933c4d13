/*
 * Callback through which setup screens ask their host to move to a numbered step.
 */
package com.tortera.smarthome.fragment.adddevice;

public interface StepListener {
    public void goToStep(int step);
    public void goToStepWithInfo(int step, String info);
}
