/*
 * Renders a vertically scrolling page of laid-out blocks (text lines, bitmaps and blocks handed to
 * a callback) and moves through it by one-page jumps or timer-driven flings. The block list and
 * its startLine/endLine window live in pageState, while scroll position, view size, top margin,
 * selection and loupe state live in static ReaderView fields shared with the rest of the reader.
 * The constructor and renderPages fix geometry through resetLayout, then computeScrollBounds
 * derives the scroll limits. Flings and page jumps pass each move through scrollBy before
 * ReaderView.scrollY changes, so startLine, the footer title and progress follow it. onDraw paints
 * content, shadows, footer text, mark flag, chapter arrow and magnifier, and onTouchEvent drives
 * selection handles and the arrow.
 */
package com.jb.book.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import com.jb.book.config.AppStorage;
import com.jb.book.config.Settings2;
import com.jb.book.layout.LayoutBlock;
import com.jb.book.layout.Mark;
import com.jb.book.layout.PageScroller;
import com.jb.book.layout.PositionInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each constructor overwrites the static fields settings, centerRect, chapterTitle and
 * gradientPaint, so with more than one instance alive the most recent one's values apply to all of
 * them.
 */
public final class PageView extends View implements PageController, ReaderControl {
   /**
    * Held while drawContent and scrollBy walk pageState.lines.
    */
   public static final Object lock = new Object();
   /**
    * Callback shared by all instances; used for page turns at the scroll limits, footer titles,
    * progress fractions and kind-4 blocks.
    */
   static ReaderCallback settings;
   private final int flingSpeed = 3700;
   /**
    * Holds the block list and the startLine/endLine window; endLine is written by drawContent on
    * every draw.
    */
   public ReaderView pageState;
   /**
    * Supplies the cover bitmap, lineColor for the background and both shadows, backColor for body
    * text and the dashed night-mode rule, and textColor for the footer.
    */
   private PageState theme = null;
   private boolean hasMarkAtPage = false;
   /**
    * Starts true so the first onDraw computes the mark flag and progress text once; nothing in
    * this class sets it back to true.
    */
   private boolean needsTextRefresh = true;

   private Matrix bitmapMatrix;
   private PaintFlagsDrawFilter drawFilter;
   private Paint bitmapPaint;
   Paint textPaint;
   private GestureDetector gestureDetector;
   private Paint topShadowPaint;
   private Paint bottomShadowPaint;
   private static Paint gradientPaint;
   Rect arrowRect;
   private static int titleX;
   private static int titleY;
   /**
    * Footer text for the block at startLine; layoutTitle may shorten it in place so it fits before
    * progressX.
    */
   private String pageTitle;
   private int titleLeftX;
   private String progressText;
   private int progressX;
   private int flagX;
   Handler handler;
   int refreshMessage;
   private boolean showClock;
   private boolean showProgress;
   private boolean showTitle;
   /**
    * Running sum of every delta given to scrollBy, never reset in this class; the chapter arrow
    * shows while it lies in [0, arrowHitRange), which is three page steps of net forward travel.
    */
   private int scrollDistance;
   private int arrowHitRange;
   /**
    * Scroll limits from computeScrollBounds: minOffset is the first block's top, maxOffset the
    * scrollY at which the last block reaches the page bottom; a move past either triggers a page
    * turn on settings.
    */
   int minOffset;
   int maxOffset;
   boolean isFlinging;
   /**
    * +1 for forward, -1 for backward; multiplies fling distances.
    */
   float flingDirection = 1.0F;
   // Deceleration of a fling in pixels per second squared.
   final float scrollFriction;
   private int pageStepHeight;
   /**
    * Signed sums of deltas since the last progress refresh (Y, reset after one pageStepHeight) and
    * since the last page-turn report (X, reset after snapThreshold), so back-and-forth motion
    * cancels out.
    */
   private int pendingScrollX;
   private int pendingScrollY;
   /**
    * Fling state read by stepFling: initialVelocity in pixels per second, lastFlingOffset the
    * distance already applied, animStartTime the animation clock at start.
    */
   float initialVelocity;
   int lastFlingOffset;
   long animStartTime;
   int animDuration;
   TimerTask animTask = null;
   /**
    * Accumulated scrolling that makes scrollBy report nextPage or prevPage: one sixteenth of the
    * content height, but never less than one page step.
    */
   private int snapThreshold;
   Timer animTimer = null;
   /**
    * Largest distance one fling may cover, recomputed by flingPage; static, so shared by every
    * instance.
    */
   static int flingLimit = 0;
   private int viewTop;
   int viewLeft;
   private int viewPaddingTop;
   private int textSize;
   /**
    * Period in milliseconds between fling frames scheduled by startFling.
    */
   static int frameDelay = 20;
   boolean hasArrow;
   boolean unusedFlag = false;
   boolean arrowPressed;
   PageListener controller;
   /**
    * Centre tap square, 30% of the shorter view side, rebuilt by the constructor and renderPages;
    * hitRegion needs it set first.
    */
   static Rect centerRect = null;
   /**
    * Raised when movement is clamped at minOffset or by markTopReached, cleared by setPageIndex,
    * which then redraws; wasBoundaryHitTop is its counterpart for maxOffset and is cleared by
    * refresh.
    */
   static boolean wasBoundaryHitBottom = false;
   static boolean wasBoundaryHitTop = false;
   private static String chapterTitle = null;


   /**
    * Static bitmaps loaded once per process from the reader callback's covers 0, 1 and 2: the mark
    * flag and the normal and pressed chapter arrow.
    */
   private static Bitmap flagBitmap = null;


   private static Bitmap arrowBitmap = null;


   private static Bitmap arrowPressedBitmap = null;


   // Maps a touch point to a screen region: 1 centre, 2 upper half, 3 lower half, -1 elsewhere.
   static int hitRegion(int x, int y) {
      // Bounds are exclusive, so y exactly at half height belongs to neither half. Example with
      // height 1920, pendingIndex 80 and titleHeight 60, outside the square: y 500 gives 2, y 1000
      // gives 3, y 1890 gives -1.
      int region = -1;
      if (centerRect.contains(x, y)) {
         region = 1;
      } else if (y > ReaderView.pendingIndex && y < ReaderView.scrollBase / 2) {
         region = 2;
      } else if (y > ReaderView.scrollBase >> 1 && y < ReaderView.scrollBase - Settings2.titleHeight) {
         region = 3;
      }

      return region;
   }

   /**
    * Paints the background and every block overlapping the text area, then records the last
    * visible block in pageState.endLine. A block's document y is padTop and lineWidth serves as
    * its height; its screen y is padTop - scrollY + pendingIndex. The block walk runs under lock
    * so the startLine updates in scrollBy cannot interleave with it.
    */
   private void drawContent(Canvas canvas) {
      // The cover is stretched over the view by bitmapMatrix, which onLayout and onPageLoaded set;
      // without a cover the background is a flat lineColor fill.
      if (this.theme.cover != null) {
         canvas.drawBitmap(this.theme.cover, this.bitmapMatrix, this.bitmapPaint);
      } else {
         canvas.drawColor(this.theme.lineColor);
      }

      if (this.pageState != null && this.pageState.lines != null) {
         // Drawing stops below this y, the top of the footer band.
         int bottom = this.pageStepHeight;
         // [0]: id of the last mark whose label was drawn, [1] and [2]: position of the end handle
         int[] handleState = new int[]{-1, -1, -1};
         int lastVisible;
         synchronized(lock) {
            // Walk up from the block before startLine until padTop + lineWidth - scrollY -
            // pendingIndex is no longer positive. Example: scrollY 1000, pendingIndex 60, a block
            // at padTop 950 with height 40 gives 40 - 50 - 60 = -70, so the walk stops there.
            int index = this.pageState.startLine > 1 ? this.pageState.startLine - 1 : 0;
            int start = index;

            while(index >= 0 && index < this.pageState.lines.size()) {
               LayoutBlock block = (LayoutBlock)this.pageState.lines.get(index);
               float offset = block.padTop - ReaderView.scrollY;
               if ((int)(block.lineWidth + offset - ReaderView.pendingIndex) <= 0) {
                  break;
               }

               --index;
               --start;
            }

            // Drawing starts one block above the stopping point, clamped at 0, so a block partly
            // above the edge is still painted.
            int current = start > 1 ? start - 1 : 0;
            handleState[0] = -1;
            // Highlights are rebuilt from scratch on each pass through addHighlight below, so
            // their y positions follow the current scroll.
            ReaderView.highlights.clear();

            // lastVisible becomes the block before the first one past the bottom, or -1 when the
            // list ends before the bottom is reached.
            drawing: {
               for(; current < this.pageState.lines.size(); ++current) {
                  LayoutBlock block = (LayoutBlock)this.pageState.lines.get(current);
                  int blockY = (int)(block.padTop - ReaderView.scrollY + ReaderView.pendingIndex);
                  // A block is drawn while its screen y is below bottom plus its own height.
                  // Example: bottom 1800, height 50: y 1849 is drawn, y 1850 ends the loop.
                  if (!(blockY < bottom + block.lineWidth)) {
                     lastVisible = current - 1;
                     break drawing;
                  }

                  Paint paint = this.textPaint;
                  // left and top come from the rect given to resetLayout; every x and y below is
                  // offset by them.
                  int left = this.viewLeft;
                  int top = this.viewPaddingTop;
                  // Kind 1 is a text line made of positioned segments, kind 3 a bitmap, kind 4 is
                  // passed to settings; other kinds draw nothing.
                  switch(block.kind) {
                  case 1: {
                     List segments = block.segments;
                     int ascent = (int)paint.ascent();
                     // The mark band runs from the line's ascent over its height, widened by half
                     // the line spacing above and below, with one pixel trimmed from each side.
                     int markTop = top + blockY + ascent - (Settings2.lineSpacing >> 1) + 1;
                     int markBottom = top + blockY + ascent + (int)block.lineWidth + (Settings2.lineSpacing >> 1) - 1;
                     int markStart = 0;
                     int markEnd;
                     if (block.marks != null && ((LinkedList)block.marks).size() > 0) {
                        // pickMark receives the id of the label drawn last, so a mark spanning
                        // consecutive lines shows its right-edge icon once; the icon variant
                        // follows the mark's colour.
                        Mark label = block.pickMark(handleState[0]);
                        if (label != null) {
                           String text = label.label;
                           if (text != null && text.length() > 0 && handleState[0] != label.id) {
                              canvas.drawBitmap(label.color == Settings2.colorText ? ReaderView.startHandle
                                    : label.color == Settings2.colorShadow ? ReaderView.cursorHandle : ReaderView.endHandle,
                                    ReaderView.viewWidth - ReaderView.handleWidth, markTop, paint);
                              ReaderView.addHighlight(label, markTop);
                              handleState[0] = label.id;
                           }
                        }

                        LinkedList marks = (LinkedList)block.marks;
                        markEnd = 0;

                        for(int markIndex = 0; markIndex < marks.size(); ++markIndex) {
                           Mark mark = (Mark)marks.get(markIndex);
                           // markStart is the x of the segment holding mark.start (0 when start is
                           // not positive) plus left and padLeft; markEnd is the x of the segment
                           // holding mark.end plus that segment's full text width, so both ends
                           // fall on segment boundaries.
                           markStart = (mark.start > 0 ? (int)((PositionInfo)segments.get(TextSelection.findLineIndex(mark.start, block))).ratio : 0)
                                 + (int)(left + block.padLeft);
                           PositionInfo endInfo = (PositionInfo)segments.get(TextSelection.findLineIndex(mark.end, block));
                           markEnd = (int)endInfo.ratio + left + (int)paint.measureText(endInfo.text);
                           // ReaderView.paint is shared, so its colour is saved here and restored
                           // after each mark.
                           int color = ReaderView.paint.getColor();
                           // id -1 marks the live selection: its first line gets a caret bar and
                           // drag handle at markStart, its last line a caret bar at markEnd.
                           if (mark.id == -1) {
                              ReaderView.paint.setColor(Settings2.colorAccent);
                              if (current == ReaderView.selection.left) {
                                 canvas.drawRect(markStart - 3, markTop - Settings2.lineSpacing, markStart, markBottom, ReaderView.paint);
                                 canvas.drawBitmap(ReaderView.dragHandle, markStart - ReaderView.dragHandleHalfWidth - 1,
                                       markTop - ReaderView.dragHandleHalfHeight - Settings2.lineSpacing - 10, paint);
                              }

                              if (current == ReaderView.selection.right) {
                                 canvas.drawRect(markEnd, markTop, markEnd + 3, Settings2.lineSpacing + markBottom, ReaderView.paint);
                                 // The end handle's position is only stored here; it is drawn
                                 // after every block so nothing painted later covers it.
                                 handleState[1] = markEnd - ReaderView.dragHandleHalfWidth;
                                 handleState[2] = Settings2.lineSpacing + markBottom - 1;
                              }
                           }

                           // Fill in the mark's own colour, or colorBackground when it has none
                           // (-1); the selection carets above were drawn in the accent colour
                           // before this fill.
                           if (mark.color != -1) {
                              ReaderView.paint.setColor(mark.color);
                           } else {
                              ReaderView.paint.setColor(Settings2.colorBackground);
                           }

                           canvas.drawRect(markStart, markTop, markEnd, markBottom, ReaderView.paint);
                           ReaderView.paint.setColor(color);
                        }
                     } else {
                        markEnd = 0;
                        markStart = 0;
                     }

                     // Each segment carries its own x offset in ratio, so text is placed piece by
                     // piece on the baseline at top + blockY.
                     for(int segmentIndex = 0; segmentIndex < block.segments.size(); ++segmentIndex) {
                        PositionInfo segment = (PositionInfo)block.segments.get(segmentIndex);
                        canvas.drawText(segment.text, segment.ratio + left, top + blockY, paint);
                     }

                     // In night mode a dashed rule in backColor, set up by resetLayout, runs under
                     // each text line from its left padding to the right margin.
                     if (Settings2.nightMode) {
                        canvas.drawLine(block.padLeft + left, paint.descent() + (top + blockY + block.lineWidth + paint.ascent()), ReaderView.viewWidth - left, paint.descent() + (top + blockY + block.lineWidth + paint.ascent()), gradientPaint);
                     }

                     // While a selection drag is active the loupe follows the end being dragged:
                     // the start line when startSide is set, otherwise the end line.
                     if (TextSelection.dirty) {
                        if (TextSelection.startSide && current == TextSelection.selection.left) {
                           TextSelection.updateLoupe(markStart, top + blockY + ascent, (int)block.lineWidth);
                        } else if (!TextSelection.startSide && current == TextSelection.selection.right) {
                           TextSelection.updateLoupe(markEnd, top + blockY + ascent, (int)block.lineWidth);
                        }
                     }
                     break;
                  }
                  case 3: {
                     // Image blocks keep their bitmap in content and their drawn width in ratio;
                     // the bitmap is scaled into a box of that width and lineWidth height.
                     Bitmap image = (Bitmap)block.content;
                     if (!image.isRecycled()) {
                        canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new Rect((int)block.padLeft + left, top + blockY + (int)paint.ascent(), (int)block.padLeft + left + (int)block.ratio, top + blockY + (int)block.lineWidth + (int)paint.ascent()), paint);
                        break;
                     }

                     // A recycled bitmap is skipped for this frame and restoreImage is called for
                     // it instead.
                     block.restoreImage();
                     break;
                  }
                  case 4:
                     // Kind-4 blocks go to settings.setPageContent with their index; nothing is
                     // painted for them here.
                     settings.setPageContent(block, current);
                     break;
                  default:
                     break;
                  }
               }

               lastVisible = -1;
            }
         }

         if (handleState[1] != -1 && handleState[2] != -1) {
            canvas.drawBitmap(ReaderView.dragHandle, handleState[1], handleState[2], this.bitmapPaint);
         }

         // A lastVisible of 0 or -1 both fall to the last block index, or 0 for an empty list, so
         // endLine is never left negative.
         if (lastVisible > 0) {
            this.pageState.endLine = lastVisible;
         } else {
            if (this.pageState.lines.size() - 1 >= 0) {
               lastVisible = this.pageState.lines.size() - 1;
            } else {
               lastVisible = 0;
            }

            this.pageState.endLine = lastVisible;
         }
      }

   }

   /**
    * Recomputes geometry from the text rect, font size and top inset: pendingIndex becomes the top
    * margin (top + size) and pageStepHeight the view height minus the footer band.
    * computeScrollBounds reads viewTop, pendingIndex and pageStepHeight, so it must run after
    * this; textPaint and both shadow paints must already exist.
    */
   private void resetLayout(Rect rect, int size, int top) {
      this.viewTop = top;
      ReaderView.pendingIndex = top + size;
      this.viewLeft = rect.left;
      this.viewPaddingTop = rect.top;
      this.textSize = size;
      this.pageStepHeight = ReaderView.scrollBase - Settings2.titleHeight;
      this.arrowHitRange = this.pageStepHeight * 3;
      gradientPaint = new Paint();
      gradientPaint.setStyle(Paint.Style.STROKE);
      gradientPaint.setColor(this.theme.backColor);
      // The night-mode rule alternates 8-pixel dashes and 8-pixel gaps.
      DashPathEffect effect = new DashPathEffect(new float[]{8.0F, 8.0F}, 0.0F);
      gradientPaint.setPathEffect(effect);
      // Masking a colour with 16777215 keeps its RGB bits and clears alpha, so each gradient fades
      // lineColor to transparent: the top one over the margin, solid up to 40% and clear at
      // pendingIndex; the bottom one over the footer, clear until 10% and solid from 45%.
      LinearGradient topGradient = new LinearGradient(0.0F, 0.0F, 0.0F, (float)ReaderView.pendingIndex, new int[]{this.theme.lineColor, this.theme.lineColor & 16777215}, new float[]{0.4F, 1.0F}, Shader.TileMode.CLAMP);
      this.topShadowPaint.setShader(topGradient);
      LinearGradient bottomGradient = new LinearGradient(0.0F, (float)(ReaderView.scrollBase - Settings2.titleHeight), 0.0F, (float)ReaderView.scrollBase, new int[]{this.theme.lineColor & 16777215, this.theme.lineColor}, new float[]{0.1F, 0.45F}, Shader.TileMode.CLAMP);
      this.bottomShadowPaint.setShader(bottomGradient);
      // Centre the chapter title on the arrow bitmap; the shift applies after the subtraction, so
      // titleX is half of arrow width minus text width. Example: arrow 200 wide, text 120 wide
      // gives 40.
      if (arrowBitmap != null && chapterTitle != null) {
         this.textPaint.setTextSize((float)Settings2.largeGap);
         int titleWidth = (int)this.textPaint.measureText(chapterTitle);
         titleX = arrowBitmap.getWidth() - titleWidth >> 1;
         titleY = (arrowBitmap.getHeight() - Settings2.largeGap >> 1) - (int)this.textPaint.ascent();
         this.arrowRect = new Rect(5, 0, arrowBitmap.getWidth() + 5, arrowBitmap.getHeight());
      }

      // The clock x, kept in Settings2.pageCount and read by onDraw, is view width minus a sample
      // clock width minus 9; example: width 1080, sample 90 gives 981. A right-hand progress x is
      // set the same way left of it only when currentPage is not -1; otherwise updateProgressText
      // centres it.
      this.textPaint.setTextSize((float)Settings2.smallGap);
      Settings2.pageCount = (int)((float)ReaderView.viewWidth - this.textPaint.measureText("12:34") - 9.0F);
      if (Settings2.currentPage != -1) {
         this.progressX = (int)((float)Settings2.pageCount - this.textPaint.measureText("12.34%") - 9.0F);
      }

      // A non-negative tapRadius places the flag that many pixels from the left, a negative one
      // that many from the right edge. Example: width 1080 and -60 give 1020.
      if (Settings2.tapRadius >= 0) {
         this.flagX = Settings2.tapRadius;
      } else {
         this.flagX = ReaderView.viewWidth + Settings2.tapRadius;
      }

      // layoutTitle needs progressX and the footer font size, hence this order; the body size is
      // restored afterwards.
      this.layoutTitle();
      this.textPaint.setTextSize((float)size);
      // The loupe buffer is kept when its width still matches the view; otherwise it is recycled
      // and replaced by a new view-sized RGB_565 bitmap with its own canvas and draw filter.
      if (ReaderView.loupeBitmap != null) {
         if (ReaderView.viewWidth == ReaderView.loupeBitmap.getWidth()) {
            return;
         }

         ReaderView.loupeBitmap.recycle();
      }

      ReaderView.loupeBitmap = Bitmap.createBitmap(ReaderView.viewWidth, ReaderView.scrollBase, Bitmap.Config.RGB_565);
      ReaderView.canvas = new Canvas(ReaderView.loupeBitmap);
      ReaderView.canvas.setDrawFilter(this.drawFilter);
   }

   /**
    * Updates bookkeeping for a move of delta pixels while ReaderView.scrollY still holds the old
    * position; callers store the new position afterwards. It refreshes progress after each
    * pageStepHeight of net movement, reports a page turn after each snapThreshold, and moves
    * startLine to the first block visible after the move.
    */
   final void scrollBy(int delta) {
      this.pendingScrollX += delta;
      this.pendingScrollY += delta;
      this.scrollDistance += delta;
      // Example: pageStepHeight 1000 and three deltas of 400 reach 1200, so progress is refreshed
      // and the counter restarts at 0. When endLine is already past the list the method returns
      // here, skipping the page-turn and startLine updates.
      if (Math.abs(this.pendingScrollY) >= this.pageStepHeight) {
         if (this.pageState.endLine >= this.pageState.lines.size()) {
            return;
         }

         this.updateProgress();
         this.pendingScrollY = 0;
      }

      // The sign of the accumulated sum picks the direction reported to settings.
      if (Math.abs(this.pendingScrollX) >= this.snapThreshold) {
         if (this.pendingScrollX > 0) {
            settings.nextPage();
         } else {
            settings.prevPage();
         }

         this.pendingScrollX = 0;
      }

      // Forward: the new first block is the first one from startLine on whose bottom (padTop +
      // lineWidth) lies below scrollY + delta. Title, footer layout and mark flag change only when
      // startLine actually moves; if no block qualifies, startLine stays put.
      if (delta > 0) {
         synchronized(lock) {
            int count = this.pageState.lines.size();
            int index = this.pageState.startLine;

            while(index < count) {
               LayoutBlock block = (LayoutBlock)this.pageState.lines.get(index);
               if (!(block.lineWidth + block.padTop > ReaderView.scrollY + delta)) {
                  ++index;
                  continue;
               }

               if (index != this.pageState.startLine) {
                  this.pageState.startLine = index;
                  this.pageTitle = settings.getTextAt(((LayoutBlock)this.pageState.lines.get(index)).chapter, ((LayoutBlock)this.pageState.lines.get(index)).start);
                  this.layoutTitle();
                  this.hasMarkAtPage = this.hasMarkInRange();
               }
               break;
            }

            // Positive deltas end here; the backward search below runs only for negative ones.
            return;
         }
      }

      // Backward: walk up from startLine to the first block whose top lies above scrollY + delta.
      // Running off the start of the list, or starting out of range, resets startLine to 0.
      if (delta < 0) {
         boolean found;
         synchronized(lock) {
            int count = this.pageState.lines.size();
            int index = this.pageState.startLine;

            while(true) {
               if (index < 0 || index >= count) {
                  found = false;
                  break;
               }

               if (!(((LayoutBlock)this.pageState.lines.get(index)).padTop < ReaderView.scrollY + delta)) {
                  --index;
                  continue;
               }

               if (index != this.pageState.startLine) {
                  this.pageTitle = settings.getTextAt(((LayoutBlock)this.pageState.lines.get(index)).chapter, ((LayoutBlock)this.pageState.lines.get(index)).start);
                  this.layoutTitle();
                  this.pageState.startLine = index;
                  this.hasMarkAtPage = this.hasMarkInRange();
                  found = true;
               } else {
                  found = true;
               }
               break;
            }
         }

         if (!found) {
            this.pageState.startLine = 0;
         }
      }

   }

   // Advances a running fling animation by one frame.
   static void stepFling(PageView view) {
      // Once stopFling has cleared animTask, a frame that still fires changes nothing.
      if (view.animTask != null) {
         int startPos = ReaderView.scrollY;
         int elapsed = (int)(AnimationUtils.currentAnimationTimeMillis() - view.animStartTime);
         float seconds = elapsed / 1000.0F;
         // Distance since the start under constant deceleration, v*t - f*t*t/2, signed by
         // flingDirection. Example: v 3700, f 926.6 (density 1, friction 0.015), t 0.5 s gives
         // 1850 - 115.8, rounded to 1734.
         int distance = Math.round((view.initialVelocity * seconds - seconds * (view.scrollFriction * seconds) / 2.0F) * view.flingDirection);
         // A page fling is capped at flingLimit; reaching it pins the distance and stops the
         // animation, though this frame still applies the pinned value.
         if (view.isFlinging && Math.abs(distance) >= flingLimit) {
            distance = flingLimit * (int)view.flingDirection;
            view.stopFling();
         }

         // Only the change since the previous frame is applied, so late or skipped timer ticks
         // lose no distance.
         int step = distance - view.lastFlingOffset;
         view.lastFlingOffset = distance;
         int target = startPos + step;
         // Clamping at either limit reports the previous or next page, raises the matching
         // boundary flag, refreshes progress and ends the fling.
         if (target < view.minOffset) {
            target = view.minOffset;
            settings.prevPage();
            wasBoundaryHitBottom = true;
            view.updateProgress();
            view.stopFling();
         } else if (target > view.maxOffset) {
            target = view.maxOffset;
            settings.nextPage();
            wasBoundaryHitTop = true;
            view.updateProgress();
            view.stopFling();
         }

         // scrollBy must run while ReaderView.scrollY still holds the old position, because it
         // searches blocks against scrollPos + delta. Storing the target first would shift that
         // search by delta twice.
         if (target != ReaderView.scrollY) {
            view.scrollBy(target - ReaderView.scrollY);
            ReaderView.scrollY = target;
         }

         view.invalidate();
         // Without the page cap, the animation runs until animDuration milliseconds have passed.
         if (!view.isFlinging && elapsed >= view.animDuration) {
            view.stopFling();
         }
      }

   }

   static void clearFlinging(PageView view) {
      // With isFlinging cleared, stepFling no longer caps at flingLimit and ends the fling by
      // elapsed time instead.
      view.isFlinging = false;
   }

   static void startFling(PageView view) {
      // Any running animation is cancelled first; the new task then runs every frameDelay
      // milliseconds on animTimer, with distance counted from zero.
      if (view.animTask != null) {
         view.stopFling();
      }

      view.animTask = new RefreshTask(view);
      view.animStartTime = AnimationUtils.currentAnimationTimeMillis();
      view.animTimer.scheduleAtFixedRate(view.animTask, frameDelay, frameDelay);
      view.lastFlingOffset = 0;
   }

   static void markTopReached() {
      // Sets wasBoundaryHitBottom, the same flag raised at minOffset and consumed by setPageIndex.
      wasBoundaryHitBottom = true;
   }

   static void markBottomReached() {
      // Sets wasBoundaryHitTop, the flag raised at maxOffset and consumed by refresh.
      wasBoundaryHitTop = true;
   }

   private boolean hasMarkInRange() {
      // True when any block from startLine to endLine inclusive, bounded by the list size, is
      // flagged selected; drives the flag bitmap in onDraw.
      if (this.pageState.lines != null && this.pageState.lines.size() > 0) {
         for(int index = this.pageState.startLine; index <= this.pageState.endLine && index < this.pageState.lines.size(); ++index) {
            if (((LayoutBlock)this.pageState.lines.get(index)).selected) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   private void updateProgressText() {
      if (this.progressText != null && this.progressText.length() > 0) {
         this.textPaint.setTextSize((float)Settings2.smallGap);
         int width = (int)this.textPaint.measureText(this.progressText);
         // Only centres progressX when currentPage is -1; otherwise the right-hand position from
         // resetLayout stays. The body font size is restored before returning.
         if (Settings2.currentPage == -1) {
            this.progressX = ReaderView.viewWidth - width >> 1;
         }

         this.textPaint.setTextSize((float)this.textSize);
      }

   }

   /**
    * Places pageTitle in the footer: centred when pageOffset is -1, otherwise at x 11 and cut from
    * the end until it clears progressX by 20 pixels. Example: title 300 wide, progressX 260 gives
    * overflow 60; with 15-pixel characters four are dropped.
    */
   private void layoutTitle() {
      if (this.pageTitle != null && this.pageTitle.length() > 0) {
         this.textPaint.setTextSize((float)Settings2.smallGap);
         int width = (int)this.textPaint.measureText(this.pageTitle);
         if (Settings2.pageOffset != -1) {
            this.titleLeftX = 11;
            int overflow = width - this.progressX + 20;
            int length = this.pageTitle.length();

            while(overflow > 0) {
               overflow = (int)((float)overflow - this.textPaint.measureText(this.pageTitle, length - 1, length));
               --length;
            }

            this.pageTitle = this.pageTitle.substring(0, length);
         } else {
            this.titleLeftX = ReaderView.viewWidth - width >> 1;
         }

         this.textPaint.setTextSize((float)this.textSize);
      }

   }

   /**
    * Turns the fraction for endLine into a two-decimal percentage: 0.123456 times 10000 rounds to
    * 1235, divided by 100 gives 12.35%. A negative fraction or an out-of-range endLine leaves the
    * previous text in place.
    */
   final void updateProgress() {
      if (this.pageState.endLine < this.pageState.lines.size()) {
         float progress = settings.getProgress(this.pageState.endLine);
         if (progress < 0.0F) {
            return;
         }

         progress = (float)Math.round(progress * 10000.0F) / 100.0F;
         this.progressText = (new StringBuilder(String.valueOf(progress))).append("%").toString();
         this.updateProgressText();
      }

   }

   /**
    * Null or empty lists leave the previous values. Example: first top 0, last top 15800 with
    * height 200: 16000 >> 4 is 1000, raised to a pageStepHeight of 1200. maxOffset adds viewTop
    * and subtracts the font ascent, which is negative, then shifts by pendingIndex minus one page
    * step.
    */
   private void computeScrollBounds() {
      if (this.pageState.lines != null && this.pageState.lines.size() > 0) {
         LayoutBlock last = (LayoutBlock)this.pageState.lines.get(this.pageState.lines.size() - 1);
         float lastTop = last.padTop;
         this.snapThreshold = (int)(last.lineWidth + lastTop - ((LayoutBlock)this.pageState.lines.get(0)).padTop) >> 4;
         this.snapThreshold = Math.max(this.snapThreshold, this.pageStepHeight);
         lastTop = last.padTop;
         this.maxOffset = (int)(last.lineWidth + lastTop + (float)this.viewTop - this.textPaint.ascent()) + ReaderView.pendingIndex - this.pageStepHeight;
         this.minOffset = (int)((LayoutBlock)this.pageState.lines.get(0)).padTop;
      }

   }

   /**
    * Registers itself with callback, which must be a PageScroller, and stores callback in the
    * static settings. Sizes, centre square and starting scrollY come first, then the paints, then
    * resetLayout and computeScrollBounds, each reading what was set before it.
    */
   public PageView(Context context, ReaderCallback callback, PageListener listener, PageState pageTheme, int width, int height, Rect rect, int textSize, int viewTop, List items, int index, boolean hasArrow, Typeface typeface) {
      super(context);
      this.isFlinging = false;
      this.hasArrow = false;
      this.arrowHitRange = 0;
      this.scrollDistance = 0;
      this.showTitle = true;
      this.showProgress = true;
      this.showClock = true;
      this.flagX = 0;
      this.progressX = 0;
      this.titleLeftX = 0;
      this.refreshMessage = 0;
      this.handler = new RefreshHandler(this);
      this.pageState = new ReaderView();
      this.pageState.lines = items;
      this.pageState.startLine = index;
      this.pageState.endLine = this.pageState.startLine;
      ((PageScroller)callback).setPageController(this);
      this.controller = listener;
      settings = callback;
      ReaderGestureListener gestureListener = new ReaderGestureListener(this);
      this.gestureDetector = new GestureDetector(gestureListener);
      this.theme = pageTheme;
      ReaderView.viewWidth = width;
      ReaderView.scrollBase = height;
      this.hasArrow = hasArrow;
      // Centre square with side 30% of the shorter dimension. Example 1080 x 1920: side 324, half
      // 162, rect (378, 798, 702, 1122).
      int centerSize = Math.round(Math.min(width, height) * 0.3F);
      int centerLeft = width / 2 - centerSize / 2;
      int centerTop = height / 2 - centerSize / 2;
      int centerRight = width / 2 + centerSize / 2;
      int centerMiddle = height / 2;
      int centerBottom = centerSize / 2 + centerMiddle;
      centerRect = new Rect(centerLeft, centerTop, centerRight, centerBottom);
      // scrollY moves to the start block's top only when index is in range; otherwise it keeps its
      // previous static value.
      if (items != null && items.size() > 0 && items.size() > index && index >= 0) {
         ReaderView.scrollY = (int)((LayoutBlock)items.get(index)).padTop;
      }

      this.setVerticalScrollBarEnabled(false);
      // Daemon timer for fling frames, so it does not keep the process alive.
      this.animTimer = new Timer(true);
      // Fling deceleration scaled by screen density and the platform scroll friction.
      this.scrollFriction = context.getResources().getDisplayMetrics().density * 160.0F * 386.0878F * ViewConfiguration.getScrollFriction();
      if (flagBitmap == null) {
         flagBitmap = com.jb.book.layout.ReaderControl.getInstance().callback.getCover(0);
      }

      if (arrowBitmap == null) {
         arrowBitmap = com.jb.book.layout.ReaderControl.getInstance().callback.getCover(1);
      }

      if (arrowPressedBitmap == null) {
         arrowPressedBitmap = com.jb.book.layout.ReaderControl.getInstance().callback.getCover(2);
      }

      chapterTitle = com.jb.book.layout.ReaderControl.getInstance().callback.getTitle(0);
      this.bitmapMatrix = new Matrix();
      // Draw filter that sets antialiasing and bitmap filtering (flags 3) on every canvas it is
      // applied to.
      this.drawFilter = new PaintFlagsDrawFilter(0, 3);
      this.bitmapPaint = new Paint(1);
      this.bitmapPaint.setColor(-16777216);
      this.bitmapPaint.setStrokeWidth(3.0F);
      this.bitmapPaint.setStyle(Paint.Style.STROKE);
      this.textPaint = new Paint();
      this.textPaint.setTypeface(typeface);
      this.textPaint.setAntiAlias(true);
      this.textPaint.setTextSize((float)Settings2.smallGap);
      if (this.pageState.lines != null && this.pageState.lines.size() > 0 && this.pageState.lines.size() > this.pageState.startLine) {
         this.pageTitle = settings.getTextAt(((LayoutBlock)this.pageState.lines.get(this.pageState.startLine)).chapter, ((LayoutBlock)this.pageState.lines.get(this.pageState.startLine)).start);
      }

      this.topShadowPaint = new Paint();
      this.bottomShadowPaint = new Paint();
      // ReaderView.paint, used for mark fills, is created here only when vibrateEnabled is set.
      if (Settings2.vibrateEnabled) {
         ReaderView.paint = new Paint();
         ReaderView.paint.setColor(Settings2.colorBackground);
      }

      this.resetLayout(rect, textSize, viewTop);
      this.computeScrollBounds();
   }

   final boolean isArrowInRange() {
      return this.scrollDistance >= 0 && this.scrollDistance < this.arrowHitRange;
   }

   @Override
   public final void onShow() {
      // Outside selection mode (selectionMode -1) this moves one page forward.
      if (ReaderView.selectionMode == -1) {
         this.flingPage(true);
      }

   }

   @Override
   public final void setPageIndex(int shift) {
      // Adds shift to startLine, endLine and both selection ends alike, so they keep their
      // relative positions. Example: shift 50 moves startLine 10 to 60.
      this.pageState.startLine += shift;
      this.pageState.endLine += shift;
      ReaderView.selection.left += shift;
      ReaderView.selection.right += shift;
      this.computeScrollBounds();
      // Consumes the minOffset boundary flag with a single redraw.
      if (wasBoundaryHitBottom) {
         wasBoundaryHitBottom = false;
         this.postInvalidate();
      }

   }

   @Override
   public final void renderPages(int width, int height, Rect rect, int size, int top, Typeface typeface, List items, int index) {
      // Rebuilds layout for a new size, typeface or block list along the constructor's path:
      // centre square, text rect, then scrollY at the start block, progress and bounds. A non-null
      // items must contain index, since that block's top is read directly.
      ReaderView.viewWidth = width;
      ReaderView.scrollBase = height;
      int centerSize = Math.round(Math.min(ReaderView.viewWidth, ReaderView.scrollBase) * 0.3F);
      centerRect = null;
      int centerLeft = ReaderView.viewWidth / 2 - centerSize / 2;
      int centerTop = ReaderView.scrollBase / 2 - centerSize / 2;
      int centerRight = ReaderView.viewWidth / 2 + centerSize / 2;
      int centerMiddle = ReaderView.scrollBase / 2;
      centerRect = new Rect(centerLeft, centerTop, centerRight, centerSize / 2 + centerMiddle);
      this.pageState.lines = items;
      this.pageState.startLine = index;
      this.textPaint.setTypeface(typeface);
      this.resetLayout(rect, size, top);
      if (this.pageState.lines != null) {
         ReaderView.scrollY = (int)((LayoutBlock)this.pageState.lines.get(this.pageState.startLine)).padTop;
         this.updateProgress();
         this.computeScrollBounds();
         this.postInvalidate();
      }

   }

   @Override
   public final void onPageLoaded(PageState newTheme) {
      // A null theme is ignored. The gradients are rebuilt as in resetLayout and the cover is
      // rescaled on each axis separately, so it is stretched: 540 x 960 on a 1080 x 1920 view
      // scales 2 x 2, on 1080 x 1800 it scales 2 x 1.875.
      if (newTheme != null) {
         this.theme = newTheme;
         gradientPaint.setColor(this.theme.backColor);
         LinearGradient topGradient = new LinearGradient(0.0F, 0.0F, 0.0F, (float)ReaderView.pendingIndex, new int[]{this.theme.lineColor, this.theme.lineColor & 16777215}, new float[]{0.4F, 1.0F}, Shader.TileMode.CLAMP);
         this.topShadowPaint.setShader(topGradient);
         LinearGradient bottomGradient = new LinearGradient(0.0F, (float)(ReaderView.scrollBase - Settings2.titleHeight), 0.0F, (float)ReaderView.scrollBase, new int[]{this.theme.lineColor & 16777215, this.theme.lineColor}, new float[]{0.1F, 0.45F}, Shader.TileMode.CLAMP);
         this.bottomShadowPaint.setShader(bottomGradient);
         if (this.theme.cover != null) {
            this.bitmapMatrix.reset();
            this.bitmapMatrix.postScale((float)ReaderView.viewWidth / (float)this.theme.cover.getWidth(), (float)ReaderView.scrollBase / (float)this.theme.cover.getHeight());
         }

         this.postInvalidate();
      }

   }

   public final void flingPage(boolean forward) {
      // Moves one page in a single step rather than animating: the selection is cleared first,
      // flingLimit is computed, the target is clamped to the scroll limits, then scrollBy runs and
      // scrollY is stored. A call while isFlinging is set only clears the selection.
      ReaderView.clearSelection(this.pageState.lines, ReaderView.selection);
      if (!this.isFlinging && this.pageState.lines != null) {
         this.stopFling();
         this.isFlinging = true;
         this.initialVelocity = 3700.0F;
         float direction;
         if (forward) {
            direction = 1.0F;
         } else {
            direction = -1.0F;
         }

         this.flingDirection = direction;
         // Base step is the text-area height, pageStepHeight minus the top margin.
         flingLimit = this.pageStepHeight - ReaderView.pendingIndex;
         // Unless startLine is the last block, the step depends on how far the top block is
         // scrolled into (offset). For text it shrinks by that amount. Example: step 1740, block
         // top 1000, scrollY 1030 gives 1710.
         if (this.pageState.lines.size() - 1 > this.pageState.startLine) {
            LayoutBlock block = (LayoutBlock)this.pageState.lines.get(this.pageState.startLine);
            int offset = ReaderView.scrollY - (int)block.padTop;
            if (!block.isImage()) {
               flingLimit -= Math.abs(offset);
            } else if (forward && offset < (int)block.lineWidth + this.viewTop) {
               int remaining = (int)block.lineWidth - ReaderView.scrollY;
               flingLimit = Math.abs((int)block.padTop + remaining + this.viewTop);
            } else if (offset > 0) {
               flingLimit = Math.abs(offset);
            }
         }

         // Clamping at either limit also reports a page turn and raises the matching boundary
         // flag.
         int target = ReaderView.scrollY + flingLimit * (int)this.flingDirection;
         if (target < this.minOffset) {
            target = this.minOffset;
            settings.prevPage();
            wasBoundaryHitBottom = true;
         }

         if (target > this.maxOffset) {
            target = this.maxOffset;
            settings.nextPage();
            wasBoundaryHitTop = true;
         }

         // Same order as stepFling: bookkeeping first, then the new position.
         this.scrollBy(target - ReaderView.scrollY);
         ReaderView.scrollY = target;
         this.isFlinging = false;
         this.updateProgress();
         this.postInvalidate();
      }

   }

   @Override
   public final void onHide() {
      if (ReaderView.selectionMode == -1) {
         this.flingPage(false);
      }

   }

   public final void stopFling() {
      // Cancels the timer task and pending refresh messages and clears animTask so stepFling
      // ignores later ticks; with nothing running it only clears the flags.
      this.isFlinging = false;
      if (this.animTask != null) {
         this.animTask.cancel();
      }

      this.handler.removeMessages(this.refreshMessage);
      this.animTask = null;
   }

   @Override
   public final void refresh() {
      // Consumes the maxOffset boundary flag with a single redraw after the bounds are recomputed.
      this.computeScrollBounds();
      if (wasBoundaryHitTop) {
         wasBoundaryHitTop = false;
         this.postInvalidate();
      }

   }

   @Override
   public final int getPageCount() {
      // Returns startLine clamped to the last index: 0 for a null list, -1 for an empty list with
      // a non-negative startLine.
      if (this.pageState.lines == null) {
         return 0;
      } else {
         return this.pageState.startLine < this.pageState.lines.size() ? this.pageState.startLine : this.pageState.lines.size() - 1;
      }
   }

   @Override
   public final int getPageIndex() {
      // Returns endLine clamped to the last index; expects a non-null list.
      return this.pageState.endLine < this.pageState.lines.size() ? this.pageState.endLine : this.pageState.lines.size() - 1;
   }

   @Override
   public final void nextPage() {
      // Stops any fling and cancels animTimer, releasing its thread, then clears the reference.
      this.handler.removeMessages(this.refreshMessage);
      this.stopFling();
      if (this.animTimer != null) {
         this.animTimer.cancel();
         this.animTimer = null;
      }

   }

   @Override
   public final void prevPage() {
      // Refreshes the mark flag for the current window and redraws.
      this.hasMarkAtPage = this.hasMarkInRange();
      this.postInvalidate();
   }

   @Override
   public final void clearPages() {
      this.postInvalidate();
   }

   @Override
   public final void onPageUp() {
      if (ReaderView.selectionMode == -1) {
         this.flingPage(false);
      }

   }

   @Override
   public final void onPageDown() {
      if (ReaderView.selectionMode == -1) {
         this.flingPage(true);
      }

   }

   @Override
   public final boolean isVisible() {
      // In selection mode 0 clears the selection and redraws; otherwise, while the reader callback
      // reports an animation, leaves selection mode and calls invalidateCache. Returns true when
      // either branch acted.
      if (ReaderView.selectionMode == 0) {
         ReaderView.clearSelection(this.pageState.lines, ReaderView.selection);
         this.postInvalidate();
         return true;
      } else if (com.jb.book.layout.ReaderControl.getInstance().callback.isAnimating()) {
         ReaderView.selectionMode = -1;
         ReaderView.invalidateCache();
         return true;
      } else {
         return false;
      }
   }

   @Override
   protected final void onDraw(Canvas canvas) {
      // Paint order matters: content first, then the footer shadow and footer text, then the top
      // shadow over lines scrolled under the margin, then the mark flag and chapter arrow, and the
      // loupe above everything. Body text uses the theme's backColor.
      canvas.setDrawFilter(this.drawFilter);
      this.textPaint.setTextSize((float)this.textSize);
      this.textPaint.setColor(this.theme.backColor);
      this.drawContent(canvas);
      canvas.drawRect(0.0F, (float)(ReaderView.scrollBase - Settings2.titleHeight), (float)ReaderView.viewWidth, (float)ReaderView.scrollBase, this.bottomShadowPaint);
      // Runs on the first draw only, after drawContent has set endLine, so the progress shown
      // matches the visible page.
      if (this.needsTextRefresh) {
         this.hasMarkAtPage = this.hasMarkInRange();
         float progress = (float)Math.round(settings.getProgress(this.pageState.endLine) * 10000.0F) / 100.0F;
         this.progressText = (new StringBuilder(String.valueOf(progress))).append("%").toString();
         this.updateProgressText();
         this.needsTextRefresh = false;
      }

      this.textPaint.setColor(this.theme.textColor);
      this.textPaint.setTextSize((float)Settings2.smallGap);
      if (this.pageTitle != null && this.showTitle) {
         // Footer text shares one baseline, scrollBase + touchSlop: title at titleLeftX, progress
         // at progressX, clock at Settings2.pageCount.
         canvas.drawText(this.pageTitle, (float)this.titleLeftX, (float)(ReaderView.scrollBase + Settings2.touchSlop), this.textPaint);
      }

      if (this.progressText != null && this.showProgress) {
         canvas.drawText(this.progressText, (float)this.progressX, (float)(ReaderView.scrollBase + Settings2.touchSlop), this.textPaint);
      }

      if (this.showClock) {
         canvas.drawText(AppStorage.getTimeLabel(), (float)Settings2.pageCount, (float)(ReaderView.scrollBase + Settings2.touchSlop), this.textPaint);
      }

      canvas.drawRect(0.0F, 0.0F, (float)ReaderView.viewWidth, (float)ReaderView.pendingIndex, this.topShadowPaint);
      if (this.hasMarkAtPage) {
         canvas.drawBitmap(flagBitmap, (float)this.flagX, 0.0F, this.bitmapPaint);
      }

      this.textPaint.setColor(-7827567);
      this.textPaint.setTextSize((float)Settings2.largeGap);
      // The chapter arrow appears only while scrollDistance is within the arrow window, in its
      // pressed form while arrowPressed is set, with chapterTitle centred on it.
      if (this.hasArrow && this.isArrowInRange()) {
         if (this.arrowPressed) {
            canvas.drawBitmap(arrowPressedBitmap, (float)this.arrowRect.left, (float)this.arrowRect.top, this.textPaint);
         } else {
            canvas.drawBitmap(arrowBitmap, (float)this.arrowRect.left, (float)this.arrowRect.top, this.textPaint);
         }

         canvas.drawText(chapterTitle, (float)titleX, (float)titleY, this.textPaint);
      }

      this.textPaint.setTextSize((float)this.textSize);
      // While ReaderView.dirty is set the page is drawn again into the offscreen loupeBitmap, and
      // its loupeSource part is copied scaled into loupeTarget, clipped to loupePath; the knob
      // frame then surrounds the target, padded 6, 4, 7 and 10 pixels left, top, right and bottom.
      if (ReaderView.dirty) {
         canvas.save();
         canvas.clipPath(ReaderView.loupePath);
         this.textPaint.setTextSize((float)this.textSize);
         this.textPaint.setColor(this.theme.backColor);
         this.drawContent(ReaderView.canvas);
         canvas.drawBitmap(ReaderView.loupeBitmap, ReaderView.loupeSource, ReaderView.loupeTarget, this.bitmapPaint);
         canvas.restore();
         canvas.drawBitmap(ReaderView.knobBitmap, null, new Rect(ReaderView.loupeTarget.left - 6, ReaderView.loupeTarget.top - 4, ReaderView.loupeTarget.right + 7, ReaderView.loupeTarget.bottom + 10), this.bitmapPaint);
      }

   }

   @Override
   protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      // Keeps the shared view size and cover scale in step with the laid-out size; other geometry
      // is left to renderPages.
      ReaderView.viewWidth = this.getWidth();
      ReaderView.scrollBase = this.getHeight();
      if (this.theme.cover != null) {
         this.bitmapMatrix.reset();
         this.bitmapMatrix.postScale((float)ReaderView.viewWidth / (float)this.theme.cover.getWidth(), (float)ReaderView.scrollBase / (float)this.theme.cover.getHeight());
      }

   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      // The gesture detector sees every event first. Actions are MotionEvent codes: 0 down, 1 up,
      // 2 move, 3 cancel.
      this.gestureDetector.onTouchEvent(event);
      int action = event.getAction();
      float x = event.getX();
      float y = event.getY();
      // && binds tighter than ||, so this fires on any up, or on a cancel while the arrow is in
      // range, provided arrowPressed was set earlier; only a release inside arrowRect calls
      // controller.onNextPage.
      if (this.controller != null && this.hasArrow && this.arrowPressed && (action == 1 || action == 3 && this.isArrowInRange())) {
         if (this.arrowPressed && this.arrowRect.contains((int)x, (int)y)) {
            this.controller.onNextPage();
         }

         this.arrowPressed = false;
         this.postInvalidate();
      } else if (action == 0) {
         ReaderView.showHandles = true;
         if (ReaderView.selectionMode != -1) {
            ReaderView.invalidateCache();
            if (!ReaderView.isOutsideHandle((int)x - this.viewLeft, (int)y + ReaderView.scrollY - ReaderView.pendingIndex, this.pageState.lines, ReaderView.selection, this.textPaint)) {
               ReaderView.showHandles = false;
            }
         }
      } else if (ReaderView.selectionMode == 0 && event.getAction() == 2 && !ReaderView.showHandles) {
         this.pageState.moveEndHandle((int)x - this.viewLeft, (int)y + ReaderView.scrollY - ReaderView.pendingIndex, this.pageState.lines, ReaderView.selection, this.textPaint);
         this.postInvalidate();
      } else if (action == 1 || action == 3) {
         ReaderView.dirty = false;
         this.postInvalidate();
         if (ReaderView.selectionMode == 0) {
            this.pageState.scrollToSelection(0);
         } else if (ReaderView.selectionMode != 1) {
            ReaderView.invalidateCache();
         }

         ReaderView.selectionActive = false;
         ReaderView.showHandles = true;
         ReaderView.moveHandled = false;
         ReaderView.handleTouched = false;
      }

      // Always consumes the event so the view keeps receiving the rest of the gesture.
      return true;
   }
}
