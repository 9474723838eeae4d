/*
 * Draws one page of the bookcase as a three-by-three grid of book covers over three shelf bands.
 * It turns touches on that grid into opening a book, starting DirBrowser, or showing a long-press
 * menu. onLayout computes the grid and shelf geometry once into static fields, and every later
 * instance reads them in onDraw and onTouchEvent, so a layout must run before either. Each book is
 * drawn in the cell of the same index: kind 0 books get a cover bitmap, an optional title tag and
 * badges, while other kinds get the coverNet background, a name, a progress track and a load-state
 * bar. The touch fields selectedIndex, activeIndex, pressed and longPressed are shared with
 * LongPressListener and MenuClickListener, which read activeIndex to act on the chosen book.
 */
package com.jb.ui.page.bookcase.cover;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jb.book.config.Settings2;
import com.jb.data.BookDatabase;
import com.jb.data.BookRecord;
import com.jb.data.ListItem;
import com.jb.gobook.DirBrowser;
import com.jb.gobook.GOBook;
import com.jb.ui.skin.SkinColors;
import com.soltavan.Util.Hanyu.PinyinHelper;

public final class BookcaseView extends View {
	/**
	 * Grid geometry is static and is filled by the first onLayout; every instance then draws with
	 * it.
	 */
	private static int badgeX;
	private static int barTop;
	private static int barWidth;
	private static int cellHeight;
	private static int cellWidth;
	private static int columnGap;
	private static int coverInset;
	/**
	 * Single long-press menu shared by all pages. LongPressListener replaces it on each long
	 * press, and the cancel rows in MenuClickListener set it back to null, which isMenuShowing
	 * treats as no menu.
	 */
	static AlertDialog menuDialog;
	private static int marginLeft;
	private static int marginTop;
	private static int progressHeight;
	private static int progressTop;
	private static int rowGap;
	/**
	 * Nine slots in row-major order, index = row * 3 + column, so slot 4 is the middle cell. It is
	 * null until the first onLayout, and onTouchEvent hit-tests all nine slots here, including
	 * slots with no book.
	 */
	private static Cell[] sharedCells;
	/**
	 * shadowRect1 to shadowRect3 are full-width shelf bands, one under each row of cells, and
	 * onDraw paints them before any book.
	 */
	private static Rect shadowRect1;
	private static Rect shadowRect2;
	private static Rect shadowRect3;
	private static int shadowHeight;
	private static int shadowTop;
	private static int subtitleBaseline;
	private static int tagHeight;
	private static int tagTop;
	private static int textPadding;
	private static int titleBaseline;
	private PaintFlagsDrawFilter drawFilter;
	private GestureDetector gdet;
	Context context;
	private Paint paint;
	private int viewHeight;
	private int viewWidth;
	/**
	 * Last touch position in view pixels, updated on every event before its action is handled.
	 */
	private int tX = 0;
	private int tY = 0;
	/**
	 * Books for this page, or null when the view was built without any. Entry i is drawn in
	 * cells[i], and its type decides the drawing: 0 is a BookRecord, while 1 and any other type
	 * leave the cell blank.
	 */
	public ListItem[] books;
	/**
	 * One entry per book, copied from sharedCells in onLayout; empty when the view was built
	 * without books.
	 */
	Cell[] cells;
	/**
	 * True while a finger is down on a slot that holds a book and has not left that cell; onDraw
	 * then overlays selectMark.
	 */
	boolean pressed;
	/**
	 * Set by LongPressListener when the menu opens and cleared on the next ACTION_DOWN. The
	 * ACTION_UP after it then does nothing, so a long press does not also open the book.
	 */
	boolean longPressed;
	public boolean hasBooks;
	/**
	 * Slot under the last ACTION_DOWN, or -1 outside every slot. It may be an empty slot, which is
	 * why every use checks it against cells.length.
	 */
	int selectedIndex = -1;
	/**
	 * Last slot holding a book that was pressed. Unlike selectedIndex, it keeps its value after a
	 * touch on an empty slot or outside the grid, and the menu actions use it to find the book.
	 */
	int activeIndex = -1;

	static {
		BookcaseView.cellWidth = 0;
		BookcaseView.cellHeight = 0;
		BookcaseView.marginTop = 0;
		BookcaseView.marginLeft = 0;
		BookcaseView.columnGap = 0;
		BookcaseView.rowGap = 0;
		BookcaseView.coverInset = 0;
		BookcaseView.tagTop = 0;
		BookcaseView.tagHeight = 0;
		BookcaseView.shadowTop = 0;
		BookcaseView.shadowHeight = 0;
		BookcaseView.titleBaseline = 0;
		BookcaseView.textPadding = 0;
		BookcaseView.subtitleBaseline = 0;
		BookcaseView.barTop = 0;
		BookcaseView.barWidth = 0;
		BookcaseView.progressTop = 0;
		BookcaseView.progressHeight = 0;
		BookcaseView.badgeX = 0;
	}

	/**
	 * The gesture detector is bound to this view so its long-press callback can read and change
	 * the touch fields.
	 */
	public BookcaseView(final Context context, final ListItem[] books) {
		super(context, null);
		this.context = context;
		this.paint = new Paint();
		// A null array leaves books null and cells empty; onDraw then draws only the shelves, and a
		// tap on any slot counts as an empty slot.
		if (books != null) {
			this.hasBooks = true;
			this.books = books;
			this.cells = new Cell[this.books.length];
			// Runs once per page that has books, before its onDraw can call CoverLoader.enqueue
			// for covers that are not loaded yet.
			CoverLoader.resetQueue();
		} else {
			this.hasBooks = false;
			this.cells = new Cell[0];
		}
		this.gdet = new GestureDetector(new LongPressListener(this));
	}

	/**
	 * True only while the shared menu exists and is on screen; a dialog that was dismissed but not
	 * set to null reports false through isShowing.
	 */
	public static boolean isMenuShowing() {
		return BookcaseView.menuDialog != null && BookcaseView.menuDialog.isShowing();
	}

	public final void redraw() {
		this.invalidate();
	}

	/**
	 * Stores a cover choice in the BookRecord's lastChapter, which onDraw reads as the cover
	 * style. coverStyle 0 drops the reference to any loaded cover and sets lastChapter from
	 * BookRecord.randomKind. coverStyle 1 sets -1, so onDraw uses the book's own cover and queues
	 * it for loading while cover is null. Any other value leaves the record unchanged but still
	 * writes lastChapter to the database. Items whose type is not 0 are ignored.
	 */
	public final void applyCoverChoice(final int index, final int coverStyle) {
		final ListItem listItem = this.books[index];
		if (listItem.type == 0) {
			final BookRecord bookRecord = (BookRecord) listItem;
			if (coverStyle == 0) {
				bookRecord.cover = null;
				bookRecord.lastChapter = BookRecord.randomKind();
			} else if (coverStyle == 1) {
				bookRecord.lastChapter = -1;
			}
			BookDatabase.getInstance();
			BookDatabase.updateCoverPath(bookRecord.id, bookRecord.lastChapter);
			this.invalidate();
		}
	}

	/**
	 * Sets the BookRecord's path, which onDraw shows as its title, and stores
	 * PinyinHelper.getInitial of that path in coverUrl. Both are written to the database before
	 * the redraw. Items whose type is not 0 are ignored.
	 */
	public final void renameBook(final int index, final String path) {
		final ListItem listItem = this.books[index];
		if (listItem.type == 0) {
			final BookRecord bookRecord = (BookRecord) listItem;
			bookRecord.path = path;
			PinyinHelper.getInstance();
			bookRecord.coverUrl = PinyinHelper.getInitial(path);
			BookDatabase.getInstance();
			BookDatabase.updateBookName(bookRecord.path, bookRecord.coverUrl, bookRecord.id);
			this.invalidate();
		}
	}

	/**
	 * Recycles every loaded cover bitmap of this page's BookRecords and sets it to null. A later
	 * onDraw of a book with lastChapter -1 then finds cover null and calls CoverLoader.enqueue
	 * again.
	 */
	public final void recycleCovers() {
		if (this.books != null) {
			for (int i = 0; i < this.books.length; ++i) {
				final ListItem listItem = this.books[i];
				if (listItem.type == 0) {
					final BookRecord bookRecord = (BookRecord) listItem;
					if (bookRecord.cover != null) {
						bookRecord.cover.recycle();
						bookRecord.cover = null;
					}
				}
			}
		}
	}

	/**
	 * Paints in layers: first the shelves, then each book in its cell in index order, then the
	 * press mask above all books. The shelves come only from static geometry, so a page without
	 * books still shows them.
	 */
	@Override
	protected final void onDraw(final Canvas canvas) {
		this.paint.setAntiAlias(true);
		canvas.setDrawFilter(this.drawFilter);
		// The same bookcaseBg bitmap from the other BookcaseView class is stretched into each of
		// the three shelf bands.
		canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.bookcaseBg.getBitmap(), null, BookcaseView.shadowRect1, this.paint);
		canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.bookcaseBg.getBitmap(), null, BookcaseView.shadowRect2, this.paint);
		canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.bookcaseBg.getBitmap(), null, BookcaseView.shadowRect3, this.paint);
		if (this.books != null) {
			// Cover rect of the book at activeIndex, kept for the press mask after the loop. It
			// stays null when that book is not a kind 0 BookRecord, and the mask then covers the
			// whole cell instead.
			Rect rect = null;
			for (int i = 0; i < this.books.length; ++i) {
				final ListItem listItem = this.books[i];
				switch (listItem.type) {
				case 1: {
					continue;
				}
				case 0: {
					final BookRecord bookRecord = (BookRecord) listItem;
					if (bookRecord.kind == 0) {
						Bitmap bitmap = null;
						boolean drawTitle = false;
						// lastChapter selects the cover: 0, 1 and 2 are built-in covers with the
						// title drawn on them, and -1 is the book's own cover bitmap, shown
						// without a title.
						switch (bookRecord.lastChapter) {
						case 2: {
							bitmap = com.jb.ui.page.bookcase.BookcaseView.cover2.getBitmap();
							drawTitle = true;
							break;
						}
						case 0: {
							bitmap = com.jb.ui.page.bookcase.BookcaseView.cover0.getBitmap();
							drawTitle = true;
							break;
						}
						case 1: {
							bitmap = com.jb.ui.page.bookcase.BookcaseView.cover1.getBitmap();
							drawTitle = true;
							break;
						}
						// With no bitmap loaded yet, the book is queued in CoverLoader on every
						// draw, and cover0 with a title is drawn until cover is set.
						case -1: {
							if (bookRecord.cover != null) {
								drawTitle = false;
								bitmap = bookRecord.cover;
								break;
							}
							CoverLoader.enqueue(bookRecord);
							drawTitle = true;
							bitmap = com.jb.ui.page.bookcase.BookcaseView.cover0.getBitmap();
							break;
						}
						default: {
							bitmap = null;
							drawTitle = true;
							break;
						}
						}
						// Scale the cover to fit the cell, aligned to the cell's bottom edge
						final Rect coverRect;
						final int coverWidth;
						// Example for a 116 x 169 cell: a 200 x 200 bitmap is wider in proportion
						// (1.72 > 1.18), so it is drawn 116 x 116, starting 53 px below the cell
						// top. A 100 x 300 bitmap fills the full height and is 100 * 169 / 300 =
						// 56 px wide, aligned to the left.
						if ((0.0f + bitmap.getWidth()) / BookcaseView.cellWidth > (0.0f + bitmap.getHeight())
								/ BookcaseView.cellHeight) {
							coverWidth = BookcaseView.cellWidth;
							final int coverHeight = bitmap.getHeight() * BookcaseView.cellWidth / bitmap.getWidth();
							coverRect = new Rect(this.cells[i].x, this.cells[i].y + BookcaseView.cellHeight - coverHeight,
									this.cells[i].x + BookcaseView.cellWidth, this.cells[i].y + BookcaseView.cellHeight);
						} else {
							coverWidth = bitmap.getWidth() * BookcaseView.cellHeight / bitmap.getHeight();
							coverRect = new Rect(this.cells[i].x, this.cells[i].y,
									this.cells[i].x + coverWidth, this.cells[i].y + BookcaseView.cellHeight);
						}
						// The shadow is wider than the cell by coverInset on each side and starts
						// at shadowTop. For a 116 x 169 cell it spans from 160 to 175, so it shows
						// 6 px below the cover's lower edge.
						final Rect shadowRect = new Rect(this.cells[i].x - BookcaseView.coverInset,
								this.cells[i].y + BookcaseView.shadowTop,
								this.cells[i].x + BookcaseView.cellWidth + BookcaseView.coverInset,
								this.cells[i].y + BookcaseView.shadowTop + BookcaseView.shadowHeight);
						canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.bookShadow.getBitmap(), null, shadowRect, this.paint);
						canvas.drawBitmap(bitmap, null, coverRect, this.paint);
						if (this.activeIndex == i) {
							rect = coverRect;
						}
						// The edge overlays are drawn at each side of the drawn cover, from its
						// top down to the cell bottom. The right one sits at coverWidth minus its
						// own width, so it follows a cover that is narrower than the cell.
						final Rect leftEdgeRect = new Rect(this.cells[i].x, coverRect.top,
								this.cells[i].x + com.jb.ui.page.bookcase.BookcaseView.coverDrtLeft.getBitmap().getWidth(),
								this.cells[i].y + BookcaseView.cellHeight);
						canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.coverDrtLeft.getBitmap(), null, leftEdgeRect, this.paint);
						final int rightEdgeOffset = coverWidth - com.jb.ui.page.bookcase.BookcaseView.coverDrtRight.getBitmap().getWidth();
						final Rect rightEdgeRect = new Rect(this.cells[i].x + rightEdgeOffset, coverRect.top,
								this.cells[i].x + rightEdgeOffset + com.jb.ui.page.bookcase.BookcaseView.coverDrtRight.getBitmap().getWidth(),
								this.cells[i].y + BookcaseView.cellHeight);
						canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.coverDrtRight.getBitmap(), null, rightEdgeRect, this.paint);
						// The name tag spans the cell plus coverInset on each side, starting four
						// sevenths down the cell. For a 116 x 169 cell it covers 96 to 139 px,
						// with the title baseline at 125.
						if (drawTitle) {
							final Rect tagRect = new Rect(this.cells[i].x - BookcaseView.coverInset,
									this.cells[i].y + BookcaseView.tagTop,
									this.cells[i].x + BookcaseView.cellWidth + BookcaseView.coverInset,
									this.cells[i].y + BookcaseView.tagTop + BookcaseView.tagHeight);
							canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.bookNameBg.getBitmap(), null, tagRect, this.paint);
							this.paint.setTextSize(12.0f * Settings2.density);
							this.paint.setColor(SkinColors.bookNameTextColor);
							this.paint.setAntiAlias(true);
							final int textWidth = (int) this.paint.measureText(bookRecord.path);
							// A title fits when it is narrower than the cell minus textPadding on
							// both sides, 116 - 2 * 11 = 94 px, and is then centred: a 60 px title
							// starts 28 px into the cell. Wider titles start at textPadding and
							// are clipped.
							if (textWidth < BookcaseView.cellWidth - BookcaseView.textPadding * 2) {
								canvas.drawText(bookRecord.path, this.cells[i].x + (BookcaseView.cellWidth - textWidth) / 2,
										(float) (this.cells[i].y + BookcaseView.titleBaseline), this.paint);
							} else {
								// Title too long: clip it to the cell
								final Rect clipRect = new Rect(this.cells[i].x + BookcaseView.textPadding,
										this.cells[i].y, this.cells[i].x + BookcaseView.cellWidth
												- BookcaseView.textPadding, this.cells[i].y + BookcaseView.cellHeight);
								canvas.save();
								canvas.clipRect(clipRect);
								canvas.drawText(bookRecord.path, this.cells[i].x + BookcaseView.textPadding,
										(float) (this.cells[i].y + BookcaseView.titleBaseline), this.paint);
								canvas.restore();
							}
						}
						// newMark is drawn at the top-right of the drawn cover while
						// isZeroProgress is true.
						if (bookRecord.isZeroProgress()) {
							canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.newMark.getBitmap(), this.cells[i].x + BookcaseView.cellWidth
									- com.jb.ui.page.bookcase.BookcaseView.newMark.getBitmap().getWidth(), (float) coverRect.top, this.paint);
						}
						// The pdfIcon badge is centred horizontally by badgeX and placed 3 px
						// above coverRect.top + cellHeight. It is skipped when the book shows its
						// own cover (lastChapter -1).
						if (bookRecord.fileType == 4 && bookRecord.lastChapter != -1 && bookRecord.pageIndex == 0) {
							canvas.drawBitmap(
									com.jb.ui.page.bookcase.BookcaseView.pdfIcon.getBitmap(),
									this.cells[i].x + BookcaseView.badgeX,
									(float) (BookcaseView.cellHeight + coverRect.top
											- com.jb.ui.page.bookcase.BookcaseView.pdfIcon.getBitmap().getHeight() - 3), this.paint);
						}
						// A rating of 1 adds bookmarkIcon in the top-right corner of the cover,
						// cellHeight / 8 wide and 3 * cellHeight / 8 tall: 21 x 63 px for a 169 px
						// cell.
						if (bookRecord.rating == 1) {
							final Rect destRect = new Rect(this.cells[i].x + BookcaseView.cellWidth
									- BookcaseView.cellHeight / 8, coverRect.top, this.cells[i].x
									+ BookcaseView.cellWidth, BookcaseView.cellHeight * 3 / 8
									+ coverRect.top);
							canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.bookmarkIcon.getBitmap(), null, destRect, this.paint);
							continue;
						}
						continue;
					} else {
						// Books of any other kind fill the whole cell with coverNet and get no
						// shadow, edges or press rect.
						final Rect netCoverRect = new Rect(this.cells[i].x, this.cells[i].y, this.cells[i].x
								+ BookcaseView.cellWidth, this.cells[i].y + BookcaseView.cellHeight);
						canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.coverNet.getBitmap(), null, netCoverRect, this.paint);
						// The name is drawn at subtitleBaseline, a quarter of the way down the
						// cell, unless pageIndex is 1.
						if (bookRecord.pageIndex != 1) {
							this.paint.setTextSize(12.0f * Settings2.density);
							this.paint.setColor(SkinColors.netBookNameTextColor);
							this.paint.setAntiAlias(true);
							final int textWidth = (int) this.paint.measureText(bookRecord.path);
							if (textWidth < BookcaseView.cellWidth - BookcaseView.textPadding * 2) {
								canvas.drawText(bookRecord.path,
										this.cells[i].x + (BookcaseView.cellWidth - textWidth) / 2,
										(float) (this.cells[i].y + BookcaseView.subtitleBaseline), this.paint);
							} else {
								// Title too long: clip it to the cell
								final Rect clipRect = new Rect(this.cells[i].x + BookcaseView.textPadding,
										this.cells[i].y, this.cells[i].x + BookcaseView.cellWidth
												- BookcaseView.textPadding, this.cells[i].y + BookcaseView.cellHeight);
								canvas.save();
								canvas.clipRect(clipRect);
								canvas.drawText(bookRecord.path, this.cells[i].x + BookcaseView.textPadding,
										(float) (this.cells[i].y + BookcaseView.subtitleBaseline), this.paint);
								canvas.restore();
							}
						}
						this.paint.setColor(SkinColors.netProBgTextColor);
						this.paint.setAlpha(119);
						this.paint.setAntiAlias(true);
						// The track runs from textPadding to the cell width minus textPadding, at
						// progressTop (five sixths down), drawn at alpha 119 with ends rounded by
						// half its height. For a 116 x 169 cell it is 94 x 5 px at 140 px.
						final RectF rf = new RectF((float) (this.cells[i].x + BookcaseView.textPadding),
								(float) (this.cells[i].y + BookcaseView.progressTop), (float) (this.cells[i].x
										+ BookcaseView.textPadding
										+ (this.cells[i].width - BookcaseView.textPadding * 2)),
								(float) (this.cells[i].y + BookcaseView.progressTop + BookcaseView.progressHeight));
						canvas.drawRoundRect(rf, (float) (BookcaseView.progressHeight / 2),
								(float) (BookcaseView.progressHeight / 2), this.paint);
						if (bookRecord.width > 0 && bookRecord.progressMax != 0) {
							this.paint.setColor(SkinColors.netProTextColor);
							this.paint.setAlpha(255);
							this.paint.setAntiAlias(true);
							// The fill uses a whole-number percentage of the bytes in width: 37 of 200 gives
							// 18, so an 80 px track fills 14 px. The guard keeps a progressMax of
							// zero from being used as a divisor.
							final RectF rf2 = new RectF(
									(float) (this.cells[i].x + BookcaseView.textPadding),
									(float) (this.cells[i].y + BookcaseView.progressTop),
									(float) (this.cells[i].x
											+ BookcaseView.textPadding
											+ (this.cells[i].width - BookcaseView.textPadding * 2) * (bookRecord.width * 100 / bookRecord.progressMax) / 100),
									(float) (this.cells[i].y + BookcaseView.progressTop + BookcaseView.progressHeight));
							canvas.drawRoundRect(rf2, Settings2.density, Settings2.density, this.paint);
						}
						// Alpha goes back to 255 so the load-state bar and the books after this
						// one are drawn opaque.
						this.paint.setAlpha(255);
						final Rect destRect2 = new Rect(this.cells[i].x, this.cells[i].y + BookcaseView.barTop,
								this.cells[i].x + BookcaseView.cellWidth, this.cells[i].y + BookcaseView.barTop
										+ BookcaseView.barWidth);
						// With height (loadState) 0 the idle bar shows until progress starts, then the
						// progress bar. Any other loadState shows the loading bar.
						if (bookRecord.height == 0) {
							if (bookRecord.width == 0) {
								canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.downLoad.getBitmap(), null, destRect2, this.paint);
								continue;
							}
							canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.startLoad.getBitmap(), null, destRect2, this.paint);
						} else {
							canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.pauseLoad.getBitmap(), null, destRect2, this.paint);
						}
						continue;
					}
				}
				default: {
					continue;
				}
				}
			}
			// The press mask is drawn after all books so none of them covers it. It appears only
			// while pressed is true and the selected slot holds a book.
			if (this.selectedIndex != -1 && this.selectedIndex < this.cells.length) {
				if (this.pressed) {
					if (rect != null) {
						canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.selectMark.getBitmap(), null, rect, this.paint);
					} else {
						final Rect maskRect = new Rect(this.cells[this.selectedIndex].x, this.cells[this.selectedIndex].y,
								this.cells[this.selectedIndex].x + BookcaseView.cellWidth, this.cells[this.selectedIndex].y
										+ BookcaseView.cellHeight);
						canvas.drawBitmap(com.jb.ui.page.bookcase.BookcaseView.selectMark.getBitmap(), null, maskRect, this.paint);
					}
				}
			}
		}
	}

	/**
	 * Fills the static geometry on the first layout and points this page's cells at the shared
	 * slots. Later instances with books only copy the slot references; the geometry is not
	 * computed again, so it keeps the first view's size.
	 */
	@Override
	protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The shared geometry is also computed by an empty page, so shelves and taps work before
		// any page with books was laid out.
		if (this.books != null || BookcaseView.sharedCells == null) {
			// Flag value 3 is ANTI_ALIAS_FLAG plus FILTER_BITMAP_FLAG, applied to every draw
			// through canvas.setDrawFilter.
			this.drawFilter = new PaintFlagsDrawFilter(0, 3);
			this.viewWidth = this.getWidth();
			this.viewHeight = this.getHeight();
			// The 3x3 grid geometry is computed once and shared by all instances
			if (BookcaseView.sharedCells == null) {
				BookcaseView.sharedCells = new Cell[9];
				// The margins shrink as the view gets narrower in proportion. A width/height ratio
				// above 23/30 uses tenths and eighths, above 2/3 uses fourteenths and twelfths,
				// and anything narrower uses fifteenths and fourteenths. A 480 x 800 view (ratio
				// 0.6) takes the last case: marginLeft 32, columnGap 34.
				if (this.viewWidth * 30 > this.viewHeight * 23) {
					BookcaseView.marginLeft = this.viewWidth / 10;
					BookcaseView.columnGap = this.viewWidth / 8;
				} else if (this.viewWidth * 3 > this.viewHeight * 2) {
					BookcaseView.marginLeft = this.viewWidth / 14;
					BookcaseView.columnGap = this.viewWidth / 12;
				} else {
					BookcaseView.marginLeft = this.viewWidth / 15;
					BookcaseView.columnGap = this.viewWidth / 14;
				}
				// Three cells and two gaps fill the width between the margins, and the height
				// keeps a 113:165 ratio: (480 - 64 - 68) / 3 = 116 wide, and 116 * 165 / 113 = 169
				// tall.
				BookcaseView.cellHeight = (BookcaseView.cellWidth = (this.viewWidth - BookcaseView.marginLeft * 2 - BookcaseView.columnGap * 2) / 3) * 165 / 113;
				// The height left after three rows is split into one tenth above the grid and a
				// quarter for each of the two row gaps: 800 - 507 = 293 gives marginTop 29 and
				// rowGap 73.
				final int spareHeight = this.viewHeight - BookcaseView.cellHeight * 3;
				BookcaseView.marginTop = spareHeight / 10;
				BookcaseView.rowGap = spareHeight * 5 / 20;
				BookcaseView.coverInset = BookcaseView.cellWidth * 5 / 113;
				BookcaseView.tagTop = BookcaseView.cellHeight * 4 / 7;
				BookcaseView.tagHeight = BookcaseView.cellWidth * 42 / 113;
				BookcaseView.shadowTop = BookcaseView.cellHeight - BookcaseView.cellWidth * 15 / 180;
				BookcaseView.shadowHeight = BookcaseView.cellWidth * 15 / 113;
				BookcaseView.textPadding = BookcaseView.cellWidth / 10;
				BookcaseView.titleBaseline = BookcaseView.cellHeight * 26 / 35;
				BookcaseView.progressTop = BookcaseView.cellHeight * 5 / 6;
				BookcaseView.progressHeight = BookcaseView.cellHeight / 30;
				BookcaseView.barTop = BookcaseView.cellHeight / 2;
				BookcaseView.barWidth = BookcaseView.cellWidth * 44 / 113;
				BookcaseView.subtitleBaseline = BookcaseView.cellHeight / 4;
				BookcaseView.badgeX = (BookcaseView.cellWidth - com.jb.ui.page.bookcase.BookcaseView.pdfIcon.getBitmap().getWidth()) / 2;
				// Each shelf band is 65/480 of the view width tall and starts one seventh of its
				// height above a row's bottom edge. For a 480 px wide view it is 65 px tall, and
				// the first band runs from 189 to 253, while the first row ends at 198.
				final int shelfHeight = this.viewWidth * 65 / 480;
				final int shelfTop1 = -shelfHeight / 7 + BookcaseView.marginTop + BookcaseView.cellHeight;
				final int shelfBottom1 = shelfHeight * 6 / 7 + (BookcaseView.marginTop + BookcaseView.cellHeight);
				BookcaseView.shadowRect1 = new Rect(0, shelfTop1, this.viewWidth, shelfBottom1);
				final int shelfTop2 = -shelfHeight / 7 + BookcaseView.marginTop + BookcaseView.cellHeight * 2
						+ BookcaseView.rowGap;
				final int shelfBottom2 = shelfHeight * 6 / 7 + (BookcaseView.marginTop + BookcaseView.cellHeight * 2 + BookcaseView.rowGap);
				BookcaseView.shadowRect2 = new Rect(0, shelfTop2, this.viewWidth, shelfBottom2);
				final int shelfTop3 = -shelfHeight / 7 + BookcaseView.marginTop + BookcaseView.cellHeight * 3
						+ BookcaseView.rowGap * 2;
				final int shelfBottom3 = shelfHeight * 6 / 7 + (BookcaseView.marginTop + BookcaseView.cellHeight * 3 + BookcaseView.rowGap * 2);
				BookcaseView.shadowRect3 = new Rect(0, shelfTop3, this.viewWidth, shelfBottom3);
				// Slot i sits at column i % 3 and row i / 3. With the numbers above, slot 5 is at
				// x = 32 + 2 * 150 = 332 and y = 29 + 1 * 242 = 271.
				for (int i = 0; i < BookcaseView.sharedCells.length; ++i) {
					final int column = i % 3;
					final int row = i / 3;
					BookcaseView.sharedCells[i] = new Cell(BookcaseView.marginLeft
							+ column * (BookcaseView.cellWidth + BookcaseView.columnGap), BookcaseView.marginTop
							+ row * (BookcaseView.cellHeight + BookcaseView.rowGap), BookcaseView.cellWidth,
							BookcaseView.cellHeight);
				}
			}
			// cells receives the same Cell objects as sharedCells, one per book, so hit-tests
			// against either array agree.
			if (this.cells != null) {
				for (int j = 0; j < this.cells.length; ++j) {
					this.cells[j] = BookcaseView.sharedCells[j];
				}
			}
		}
	}

	/**
	 * Always returns true, so the view keeps receiving the whole gesture. The action codes are the
	 * MotionEvent constants: 0 down, 1 up, 2 move and 3 cancel.
	 */
	@Override
	public final boolean onTouchEvent(final MotionEvent motionEvent) {
		// The gesture detector sees each event first, so a long press can set longPressed before
		// the ACTION_UP below reads it.
		this.gdet.onTouchEvent(motionEvent);
		this.tX = (int) motionEvent.getX();
		this.tY = (int) motionEvent.getY();
		switch (motionEvent.getAction()) {
		case 0: {
			this.longPressed = false;
			final int x = this.tX;
			final int y = this.tY;
			int hit = -1;
			// The hit-test checks all nine shared slots with strict bounds. A touch on a cell edge
			// or in a gap leaves hit at -1, and a touch on an empty slot still selects that slot.
			for (int i = 0; i < BookcaseView.sharedCells.length; ++i) {
				if (x > BookcaseView.sharedCells[i].x && x < BookcaseView.sharedCells[i].x + BookcaseView.sharedCells[i].width
						&& y > BookcaseView.sharedCells[i].y && y < BookcaseView.sharedCells[i].y + BookcaseView.sharedCells[i].height) {
					hit = i;
					break;
				}
			}
			this.selectedIndex = hit;
			// Only a slot that holds a book is marked pressed and becomes activeIndex.
			if (this.selectedIndex != -1 && this.selectedIndex < this.cells.length) {
				this.activeIndex = this.selectedIndex;
				this.pressed = true;
			}
			this.invalidate();
			break;
		}
		// While the finger moves, pressed follows whether it is still inside the selected cell.
		case 2: {
			boolean inside = false;
			if (this.selectedIndex != -1) {
				final int index = this.selectedIndex;
				final int x = this.tX;
				final int y = this.tY;
				inside = index < this.cells.length && x > this.cells[index].x
						&& x < this.cells[index].x + this.cells[index].width && y > this.cells[index].y
						&& y < this.cells[index].height + this.cells[index].y;
			}
			if (inside && this.selectedIndex < this.cells.length) {
				this.pressed = true;
			} else {
				this.pressed = false;
			}
			break;
		}
		// A cancelled gesture clears the press mask without opening anything.
		case 3: {
			this.pressed = false;
			this.invalidate();
			break;
		}
		case 1: {
			this.pressed = false;
			// The long-press menu has already handled this gesture.
			if (this.longPressed) {
				return true;
			}
			// A book slot is opened through GOBook.refreshCurrentView with the slot index; a
			// selected empty slot starts the DirBrowser activity instead.
			if (this.selectedIndex != -1 && this.selectedIndex < this.cells.length) {
				GOBook.refreshCurrentView(this.selectedIndex);
			} else if (this.selectedIndex != -1 && Math.abs((int) (motionEvent.getX() - this.tX)) < 3
					&& Math.abs((int) (motionEvent.getY() - this.tY)) < 3) {
				GOBook.getInstance().startActivity(new Intent(GOBook.getInstance(), DirBrowser.class));
			}
			this.invalidate();
			break;
		}
		}
		return true;
	}
}
