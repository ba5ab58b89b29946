/*
 * Marker subclass that SavedState uses in place of a missing superclass state.
 */
package core.mvp.viewhelper;

final class EmptySavedState extends SavedState{
    EmptySavedState(){

    }
}
