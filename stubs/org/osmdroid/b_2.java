// Stand-in, shortened name of osmdroid 4's ResourceProxy (the source of the map view's own texts
// and images): the app only passes one to the map view and calls none of its members.
package org.osmdroid;

public interface b_2 {
}
