/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package com.jb.ui.cover;

public interface CoverSource {
}
