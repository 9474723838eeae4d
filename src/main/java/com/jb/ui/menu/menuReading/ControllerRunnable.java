package com.jb.ui.menu.menuReading;

/**
 * When run, hides the reading menu's tip by calling the static ReadingMenu.hideTip with the stored
 * controller.
 */
final class ControllerRunnable implements Runnable {
    private ReadingMenu controller;

    ControllerRunnable(ReadingMenu controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        ReadingMenu.hideTip(controller);
    }
}
