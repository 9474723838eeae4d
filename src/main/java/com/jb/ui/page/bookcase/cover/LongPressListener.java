/*
 * Handles long presses on the bookcase grid by opening a context menu for the book at activeIndex;
 * the other gesture callbacks consume their events and do nothing. It first clears pressed and
 * sets longPressed, so the ACTION_UP ends the gesture without opening the book. It then picks
 * menuType from the book's state. The menu is a new AlertDialog whose MenuAdapter lists the labels
 * for menuType and whose MenuClickListener reads menuType back from this listener.
 */
package com.jb.ui.page.bookcase.cover;

import android.app.AlertDialog;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jb.data.BookRecord;
import com.jb.gobook.GOBook;

final class LongPressListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Menu layout chosen by the last long press; MenuClickListener reads it to map a clicked
     * position to an action.
     */
    int menuType;
    final BookcaseView view;

    LongPressListener(BookcaseView bookcaseView) {
        this.view = bookcaseView;
    }

    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        return true;
    }

    public final void onLongPress(MotionEvent motionEvent) {
        this.view.pressed = false;
        this.view.redraw();
        this.view.longPressed = true;
        // No menu opens when the press started outside a slot or on an empty one.
        if (this.view.selectedIndex != -1 && this.view.activeIndex != -1 && this.view.selectedIndex < this.view.cells.length) {
            // Pick the context menu layout from the book's kind and state
            switch (this.view.books[this.view.activeIndex].type) {
                // For kind 0, pageIndex 1 gives menu 0 when lastChapter is -1 (own cover) and menu
                // 1 otherwise; any other pageIndex gives menu 2. Other kinds give menu 3 when not
                // hidden and menu 4 when hidden.
                case 0:
                    BookRecord bookRecord = (BookRecord) this.view.books[this.view.activeIndex];
                    if (bookRecord.kind == 0) {
                        if (bookRecord.pageIndex == 1) {
                            if (bookRecord.lastChapter == -1) {
                                this.menuType = 0;
                                break;
                            } else {
                                this.menuType = 1;
                                break;
                            }
                        } else {
                            this.menuType = 2;
                            break;
                        }
                    } else if (!bookRecord.hidden) {
                        this.menuType = 3;
                        break;
                    } else {
                        this.menuType = 4;
                        break;
                    }
            }
            GOBook book = GOBook.getInstance();
            AlertDialog.Builder builder = new AlertDialog.Builder(book);
            builder.setAdapter(new MenuAdapter(this.view, this.menuType), new MenuClickListener(this));
            // Stored in the static field so that isMenuShowing and the cancel rows see this
            // dialog.
            BookcaseView.menuDialog = builder.create();
            if (!BookcaseView.menuDialog.isShowing()) {
                BookcaseView.menuDialog.show();
            }
        }
    }

    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        return true;
    }

    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return true;
    }

    public final boolean onDown(MotionEvent motionEvent) {
        return true;
    }
}
