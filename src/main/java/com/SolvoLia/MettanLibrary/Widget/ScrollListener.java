package com.SolvoLia.MettanLibrary.Widget;

/**
 * Interface used to receive the scroll callback
 * CF MTObservableScrollView
 */
public interface ScrollListener {

    /**
     * Arguments follow View.onScrollChanged: current left and top offsets, then the previous ones.
     */
    void onScrollChanged(MTObservableScrollView v, int l, int t, int oldl, int oldt);
    void onScrollStart();

}
