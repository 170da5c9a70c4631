/*
 * Callback through which a fragment asks its host to show or hide the slide bar.
 */
package bz.nadia.earthquake.fragments.innerinterface;

public interface FragmentInterface {
    void shouldHideSlidebar(boolean shouldHide);
}
