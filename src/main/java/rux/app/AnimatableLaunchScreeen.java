/*
 * Declares one no-argument callback, onAnimate, for launch screens to implement.
 */
package rux.app;

public interface AnimatableLaunchScreeen {

    void onAnimate();
}
