package com.SolvoLia.MettanLibrary.Widget;

/**
 * Interface used to receive the measure callback of MTLinearLayout
 */
public interface LayoutListener {
    void onLayout(MTLinearLayout sender);
}
