/*
 * Declares the window type and pixel size a floating window reports.
 */
package core.feature.floatingwindow.view;

public interface FloatingWindowInfo {
    int getWindowType();

    int[] getSize();
}
