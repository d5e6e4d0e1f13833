package it.ixdavia.doghealth.view;

/**
 * Told by ObservableScrollView of every scroll, with the new (x, y) and the previous offsets. y
 * can be negative on overscroll.
 */
public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
