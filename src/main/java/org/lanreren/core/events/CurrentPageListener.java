/*
 * CurrentPageModel calls this after storing each new page, whether or not it changed.
 */
package org.lanreren.core.events;

/**
 * Told when the shown page changes.
 */
public interface CurrentPageListener {
    void currentPageChanged();
}
