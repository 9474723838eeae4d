/*
 * Turns parsed markers into LayoutBlock lines and image blocks through one shared, lazily created
 * instance whose Paint does all text measuring. Text is cut at newlines, and each piece is fitted
 * greedily against lineWidth. Each line is then moved back to a space or CJK ideograph boundary
 * and split into measured segments whose x offsets are spread out for justification, except on the
 * last line of each piece. Bitmaps and sized elements become single blocks capped to the line or
 * image width and the page height. layoutElement prepends its blocks to the result and reports how
 * many it made, while appendElement adds them at the end. configure and setTextSize may also
 * rewrite the global Settings2.lineSpacing.
 */
package com.jb.book.layout;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.jb.book.config.Metrics;
import com.jb.book.config.Settings2;
import com.jb.book.parse.model.Marker;
import com.jb.book.parse.model.ParaStyle;
import com.jb.book.parse.model.Span;

import java.util.LinkedList;
import java.util.List;

public final class TextLayout {
    // Singleton instance
    private static TextLayout instance = null;

    /**
     * The only measuring object; every width here comes from it, so changing its size or typeface
     * alters all later layouts.
     */
    Paint paint = null;
    /**
     * A text chunk fits only if it is strictly narrower than this; it is also the width justified
     * lines are stretched to and the cap for bitmap widths.
     */
    float lineWidth = 0;
    /**
     * Caps the height of bitmaps and sized elements.
     */
    float pageHeight = 0;
    /**
     * Width cap for sized elements only, taken from Metrics.defaultWidth in configure rather than
     * from its arguments.
     */
    private float imageMaxWidth = 0;

    // Measuring step size, adapted after each laid out line
    private int chunkSize = 20;

    // Text size
    private int textSize  = Settings2.fontSize;

    private boolean dirty = false;

    // fullwidth indentation
    private String indentText = "　";
    private String doubleIndentText = "　　";

    /**
     * Starts with a normal serif face and antialiasing, then sizes the paint and page from the
     * current Settings2 values.
     */
    private TextLayout() {
        paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paint.setAntiAlias(true); // smoother text
        configure(Settings2.fontSize, Settings2.contentWidth, Settings2.contentHeight);
    }

    // Public static getter
    public static TextLayout getInstance() {
        // Created on first use, so the Settings2 values the constructor reads are those current at
        // that moment.
        if (instance == null) {
            instance = new TextLayout();
        }
        return instance;
    }

    /**
     * Splits text[start, end) into measured segments: each ideograph is its own segment, other
     * text is split before each run of spaces so a word carries its leading spaces, and trailing
     * spaces are dropped. Each segment after the first gets its x offset in ratio, and with
     * justification the spare width is shared between the gaps. Example: segments 30, 40 and 20
     * wide in a range measuring 90 on a 100-wide line give extra (100 - 90) / 2 = 5, so offsets 35
     * and 80, and the last segment ends at 100.
     */
    private List buildSegments(String text, int start, int end, boolean applyJustification) {
        List positions = new LinkedList();

        // Trim trailing spaces; a range of only spaces keeps its full end
        int breakAt = end - 1;
        // Scans back from end - 1 for the last non-blank character; breakAt ends one past it, so
        // "ab  " over 0..4 gives 2.
        while (true) {
            if (breakAt < start) {
                breakAt = end;
                break;
            }
            char c = text.charAt(breakAt);
            if (c != ' ' && c != '\u3000') {
                breakAt++;
                break;
            }
            breakAt--;
        }

        // Starting as true means leading spaces do not close an empty word; they become part of
        // the first segment instead.
        boolean lastWasSpace = true;
        int currentStart = start;
        int i = start;

        while (i < breakAt) {
            char c = text.charAt(i);
            // The text gathered since currentStart is flushed first and may be empty, for example
            // right after another ideograph; the next segment then starts after this ideograph.
            if (c >= '\u4E00' && c <= '\u9FBF') {
                String prevPart = text.substring(currentStart, i);
                float prevW = paint.measureText(prevPart);
                positions.add(new PositionInfo(prevPart, prevW));

                String han = String.valueOf(c);
                float hanW = paint.measureText(han);
                positions.add(new PositionInfo(han, hanW));

                currentStart = i + 1;
                lastWasSpace = true;
            } else if (c == ' ' || c == '\u3000') {
                // Only the first space of a run closes a word; currentStart moves onto the space,
                // so the space run opens the next segment.
                if (!lastWasSpace) {
                    String part = text.substring(currentStart, i);
                    float w = paint.measureText(part);
                    positions.add(new PositionInfo(part, w));
                    lastWasSpace = true;
                    currentStart = i;
                }
            } else {
                lastWasSpace = false;
            }
            i++;
        }

        // Flushes the tail after the last split point; trailing blanks are excluded because
        // breakAt stops before them.
        if (currentStart < breakAt) {
            String remain = text.substring(currentStart, breakAt);
            float w = paint.measureText(remain);
            positions.add(new PositionInfo(remain, w));
        }

        float extraSpacePerWord = 0.0f;
        if (applyJustification) {
            int count = positions.size();
            float totalTextWidth = paint.measureText(text, start, breakAt);
            // Spare width divided by the number of gaps between segments.
            extraSpacePerWord = (lineWidth - totalTextWidth) / (count - 1);
        }

        // Offsets are cumulative: segment k starts after the widths of all earlier segments plus
        // one extra share per earlier gap; the first segment's ratio is not set here.
        PositionInfo first = (PositionInfo) positions.get(0);
        float currentWidth = first.progress + extraSpacePerWord;

        for (int k = 1; k < positions.size(); k++) {
            PositionInfo pi = (PositionInfo) positions.get(k);
            pi.ratio = currentWidth;
            currentWidth += (pi.progress + extraSpacePerWord);
        }

        return positions;
    }

    // Drops text blocks that contain only blank characters
    static private void removeBlankItems(List blocks, int start, int end) {
        // A null list is left as is.
        if (blocks == null) return;
        int originalSize = blocks.size();
        // Only blocks from start up to end, bounded by the current size, are checked; a removal
        // steps i back so the block shifted into slot i is checked too.
        for (int i = start; i < Math.min(end, blocks.size()); i ++) {
            blocks.get(i);
            // Removals only shrink the list, so the left side is never above zero; the scan
            // therefore stops at once only when the range holds exactly one block, which keeps a
            // lone blank line.
            if (blocks.size() - originalSize >= end - start - 1) break;
            LayoutBlock block = (LayoutBlock)blocks.get(i);
            boolean removeFlag = true;
            // Images are never removed; a text block counts as blank when it holds only spaces,
            // U+3000, no-break spaces (code 160) or carriage returns, so an empty text is blank
            // too.
            if (!block.isImage()) {
                String s = block.getText();
                for (int cur = 0; cur < s.length(); cur ++) {
                    char c = s.charAt(cur);
                    if (!((c == ' ')
                            || (c == '　')
                            || (c == (char)160)
                            || (c == '\r'))) {
                        removeFlag = false;
                        break;
                    }
                }
                if (removeFlag) {
                    blocks.remove(i);
                    i --;
                }
            }
        }
    }

    /**
     * Wraps text[start, end) into LayoutBlocks appended to result. Each pass starts from a guessed
     * character count and grows or shrinks it one character at a time until the fit flips. It then
     * moves the break back to a word or ideograph boundary and emits a justified line. The
     * remainder that fits on one line is emitted unjustified, and block offsets are shifted by
     * baseOffset.
     */
    private void layoutLine(List result, String text, int start, int end,
                            int pageIndex, int paragraphIndex, int baseOffset, ParaStyle style) {
        // The shared guess is copied, so each wrapped line starts from the previous line's count;
        // it is only written back at the end.
        int chunkSize = this.chunkSize;
        float totalLineChars = 0.0f;
        int calibrationLoops = 0;

        boolean needFlow = true;
        while (needFlow) {
            calibrationLoops++;
            // Clamping keeps the measured chunk inside the range; an empty range measures zero,
            // fits and exits at once without a block.
            if (start + chunkSize >= end) {
                chunkSize = end - start;
            }

            float currentChunkWidth = paint.measureText(text, start, start + chunkSize);
            boolean chunkFits = currentChunkWidth < lineWidth;

            if (chunkFits) {
                // The rest of the range fits on one line, so it falls through to the unjustified
                // last block below.
                if (start + chunkSize >= end) break;
                chunkSize++;
                // From here widths are tracked by adding or removing one character's measurement
                // at a time instead of remeasuring the whole chunk.
                totalLineChars = currentChunkWidth + paint.measureText(text, start + chunkSize - 1, start + chunkSize);
            } else {
                chunkSize--;
                totalLineChars = currentChunkWidth - paint.measureText(text, start + chunkSize, start + chunkSize + 1);
            }

            boolean nextCharFits;
            while (true) {
                nextCharFits = totalLineChars < lineWidth;
                if (start + chunkSize >= end && nextCharFits) {
                    needFlow = false;
                    break;
                }

                // Keep stepping while the fit has not flipped
                if ((chunkFits && nextCharFits) || (!chunkFits && !nextCharFits)) {
                    // chunkFits records the direction: growing goes on while the sum still fits,
                    // shrinking while it still overflows.
                    if (nextCharFits) {
                        chunkSize++;
                        totalLineChars += paint.measureText(text, start + chunkSize - 1, start + chunkSize);
                    } else {
                        chunkSize--;
                        totalLineChars -= paint.measureText(text, start + chunkSize, start + chunkSize + 1);
                    }
                    continue;
                }

                // When growing, the step that overflowed is undone; when shrinking, the current
                // count already fits.
                if (!nextCharFits) {
                    chunkSize--;
                    totalLineChars -= paint.measureText(text, start + chunkSize, start + chunkSize + 1);
                }

                int breakIndex = start + chunkSize;
                // text.charAt(breakIndex) is the first character left off the line. Scanning back,
                // a space ends the line just before it, and an ideograph at breakIndex itself
                // moves to the next line. An earlier ideograph stays as the line's last character,
                // and with neither the word is cut at breakIndex. Example: "hello world" with room
                // for 8 characters finds the space at 5, giving "hello".
                if (breakIndex < end) {
                    for (int i = breakIndex; i > start; i--) {
                        char c = text.charAt(i);
                        if (c == ' ' || c == '\u3000' || (c >= '\u4E00' && c <= '\u9FBF')) {
                            breakIndex = (c >= '\u4E00' && c <= '\u9FBF') ? (breakIndex == i ? i : i + 1) : i;
                            break;
                        }
                    }
                }

                List words = buildSegments(text, start, breakIndex, true);
                LayoutBlock lineBlock = new LayoutBlock(pageIndex, paragraphIndex, start + baseOffset, breakIndex + baseOffset, paint.getTextSize(), style, words);
                result.add(lineBlock);

                // Spaces at the break are skipped so the next line does not begin with them; they
                // belong to neither block.
                int nextStart = breakIndex;
                while (nextStart < end) {
                    char c = text.charAt(nextStart);
                    if (c == ' ' || c == '\u3000') nextStart++;
                    else break;
                }
                start = nextStart;
                break;
            }
        }

        // Whatever is left after the last wrap, or the whole range if it fit, forms one
        // unjustified line.
        if (end > start) {
            List words = buildSegments(text, start, end, false);
            LayoutBlock lastBlock = new LayoutBlock(pageIndex, paragraphIndex, start + baseOffset, end + baseOffset, paint.getTextSize(), style, words);
            result.add(lastBlock);
        }

        // Only ranges that wrapped at least once update the shared guess, so a short one-line
        // range does not shrink it.
        if (calibrationLoops >= 2) {
            this.chunkSize = chunkSize;
        }
    }

    /**
     * Cuts the marker's string at each '\n' and wraps every piece with layoutLine, using the
     * marker's column as the offset base and its end and depth as the block's page and paragraph
     * indices. Empty pieces, such as between two consecutive newlines, add no block, and a
     * trailing newline adds nothing after it.
     */
    private void layoutText(List res, Marker m, ParaStyle s) {
        int oldSize = res.size();
        String text = (String) m.payload;
        int length = text.length();
        int localOffset = m.column;

        // An empty marker yields one zero-length block, but only while res is still empty.
        if (length <= 0 && res.size() <= 0) {
            List line = new LinkedList();
            LayoutBlock emptyBlock = new LayoutBlock(m.end, m.depth, 0 + localOffset, 0 + localOffset, paint.getTextSize(), s, line);
            res.add(emptyBlock);
        }

        int start = 0;
        int end = 0;
        while (end < length) {
            char c = text.charAt(end);
            if (c == '\n') {
                layoutLine(res, text, start, end, m.end, m.depth, localOffset, s);
                start = end + 1;
            }
            end++;
        }

        // The piece after the last newline, or the whole text when there is none.
        if (start < length) {
            layoutLine(res, text, start, length, m.end, m.depth, localOffset, s);
        }

        // remove whitespace-only lines outside file types 0 and 1
        int fileType = ReaderControl.getInstance().fileType;
        // Pruning covers only the blocks added by this call, from oldSize on.
        if (fileType != 0 && fileType != 1)
            removeBlankItems(res, oldSize, res.size());
    }

    /**
     * Lays out one marker, inserts its blocks at the front of result and returns how many were
     * added; type 3, unknown types, and bitmaps or sized elements without payload add none.
     */
    protected final int layoutElement(List result, Marker elem, ParaStyle style) {
        LayoutBlock img;
        int numLayoutBlocks = 0;
        switch (elem.type) {
            case 1: // text
                String text = (String) elem.payload;
                int length = text.length();
                int localOffset = elem.column;

                // Empty text gives exactly one block either way: here directly, or in the else
                // branch because layoutText receives a fresh empty list and adds the zero-length
                // block itself.
                if (length <= 0 && result.size() <= 0) {
                    List line = new LinkedList();
                    LayoutBlock emptyBlock = new LayoutBlock(elem.end, elem.depth, 0 + localOffset, 0 + localOffset, paint.getTextSize(), style, line);
                    result.add(emptyBlock);
                    numLayoutBlocks = 1;
                }else{
                    LinkedList blocks = new LinkedList();
                    layoutText(blocks, elem, style);
                    numLayoutBlocks = blocks.size();
                    
                    // Iterating from size-1 down to 0 and using index 0 insertion to maintain order
                    for (int i = numLayoutBlocks - 1; i >= 0; i--) {
                        // Example: blocks A, B, C are inserted as C, then B, then A, so result
                        // becomes A, B, C followed by its earlier contents.
                        result.add(0, (LayoutBlock) blocks.get(i));
                    }
                }
                break;

            case 2: { // bitmap
                if (elem != null && elem.payload != null) {
                    Bitmap bmp = (Bitmap)elem.payload;
                    float imageWidth = bmp.getWidth();
                    float imageHeight = bmp.getHeight();
                    // Width is capped at the line width and height at the page height, each on its
                    // own.
                    imageWidth = imageWidth > lineWidth ? (float)lineWidth : (float)imageWidth;
                    imageHeight = imageHeight > pageHeight ? (float)pageHeight : (float)imageHeight;
                    img = new LayoutBlock(elem.end, elem.depth, bmp, imageWidth, imageHeight, elem.column);

                    result.add(0, img);
                    numLayoutBlocks = 1;
                }
            }
            break;

            case 3:
                break;
            case 4:  { // sized element
                if (elem != null && elem.payload != null) {
                    Span drawable = (Span) elem.payload;

                    // The Span's start and end serve as the element's natural width and height.
                    float drawableWidth = drawable.start;
                    float drawableHeight = drawable.end;

                    drawableWidth = drawableWidth > imageMaxWidth ? (float) imageMaxWidth : (float) drawableWidth;
                    drawableHeight = drawableHeight > pageHeight ? (float) pageHeight : (float) drawableHeight;

                    // Resize it, keep the ratio
                    float ratio = Math.min(drawableWidth / drawable.start, drawableHeight / drawable.end);

                    // The smaller scale factor is applied to both sides: 800 by 600 with a 400
                    // width cap and a 1000 page height gives min(0.5, 1) = 0.5, so 400 by 300.
                    drawableWidth = ratio * drawable.start;
                    drawableHeight = ratio * drawable.end;

                    img = new LayoutBlock(elem.end, elem.depth, drawable, drawableWidth, drawableHeight);
                    // Start and end both equal the marker's column, giving the block a zero-length
                    // text range at that position.
                    img.start = elem.column;
                    img.end = elem.column;

                    result.add(0, img);
                    numLayoutBlocks = 1;
                }
            } break;
            default:
                break;
        }
        return numLayoutBlocks;
    }

    public final void setTextSize(int size) {
        textSize = size;
        paint.setTextSize(size);
        // recalcColumns derives spacing from Settings2.fontSize, not from size, so only the paint
        // picks up this value unless that setting changed too.
        recalcColumns();
    }

    /**
     * Also run by the constructor; resets the paint size and page bounds, then recomputes line
     * spacing.
     */
    public final void configure(int size, float lineWidth, float pageHeight) {
        this.textSize = size;
        this.paint.setTextSize(size);

        this.lineWidth = lineWidth;
        this.pageHeight = pageHeight;
        this.imageMaxWidth = Metrics.defaultWidth;

        recalcColumns();
    }

    /**
     * Only the paint changes; segments measured earlier keep their widths.
     */
    public final void setTypeface(Typeface face) {
        paint.setTypeface(face);
    }

    /**
     * Same per-type handling as layoutElement, but blocks are appended in order and not counted;
     * type 3 falls to default and adds nothing.
     */
    protected final void appendElement(List result, Marker elem, ParaStyle style) {
        LayoutBlock img;
        switch (elem.type) {
            case 1: // text
                // Works on result itself, so the empty-text block appears only when result is
                // empty, and blank pruning covers only the blocks added from its previous size on.
                layoutText(result, elem, style);
                break;

            case 2: { // bitmap
                if (elem != null && elem.payload != null) {
                    Bitmap bmp = (Bitmap)elem.payload;
                    float imageWidth = bmp.getWidth();
                    float imageHeight = bmp.getHeight();
                    imageWidth = imageWidth > lineWidth ? (float)lineWidth : (float)imageWidth;
                    imageHeight = imageHeight > pageHeight ? (float)pageHeight : (float)imageHeight;
                    img = new LayoutBlock(elem.end, elem.depth, bmp, imageWidth, imageHeight, elem.column);

                    result.add(img);
                }
            }
            break;

            case 4:  { // sized element
                if (elem != null && elem.payload != null) {
                    Span drawable = (Span) elem.payload;

                    float drawableWidth = drawable.start;
                    float drawableHeight = drawable.end;

                    drawableWidth = drawableWidth > imageMaxWidth ? (float) imageMaxWidth : (float) drawableWidth;
                    drawableHeight = drawableHeight > pageHeight ? (float) pageHeight : (float) drawableHeight;

                    // Resize it, keep the ratio
                    float ratio = Math.min(drawableWidth / drawable.start, drawableHeight / drawable.end);
                    drawableWidth = ratio * drawable.start;
                    drawableHeight = ratio * drawable.end;

                    img = new LayoutBlock(elem.end, elem.depth, drawable, drawableWidth, drawableHeight);
                    img.start = elem.column;
                    img.end = elem.column;
                    result.add(img);
                }
            } break;
            default:
                break;
        }
    }

    /**
     * Fits as many lines as possible into the usable height, each taking the font size plus 6% of
     * it plus a fixed 9, then sets Settings2.lineSpacing so those lines spread evenly. Example: a
     * usable height of 1000 and font 40 give 9 + 2 + 40 = 51 per line, 19 lines, and spacing 1000
     * / 19 - 40 = 12 with integer division.
     */
    private void recalcColumns() {
        // Calculate how many lines the available height can fit based on the font size.
        int currentHeight = Metrics.defaultHeight - Settings2.marginLeft - Settings2.titleHeight;
        int fixedOverhead = 9;

        // 계산식: 화면높이 / (글자크기 + 행간 + 여백)
        int cols = currentHeight / (fixedOverhead + (int)(Settings2.fontSize*0.06f) + Settings2.fontSize);
        
        // A height smaller than one line gives zero lines; the check avoids dividing by zero and
        // leaves the previous spacing in place.
        if (cols != 0) {
            // Line spacing that spreads the lines evenly over the height
            Settings2.lineSpacing = (currentHeight / cols) - Settings2.fontSize;
        }
    }

}
