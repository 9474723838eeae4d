/*
 * Reads an EPUB-style zip archive as a book. It finds the package document through
 * META-INF/container.xml and reads its manifest, spine and dc: metadata. It then merges the
 * navigation document's entries into the chapter list built from the spine, and sizes each chapter
 * by its zip entry length. Each chapter is turned into a list of Marker positions by loadChapter,
 * which runs an EpubContentHandler SAX pass; only one chapter's BookState is cached, in
 * currentChapter, and every navigation method reloads it when another chapter is asked for. The
 * position and progress methods depend on chapters and totalLength, which only hasContent or load
 * fill, and save and close write that state back through BitmapFiles.
 */
package com.jb.book.parse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jb.book.config.Metrics;
import com.jb.book.error.BookException;
import com.jb.book.error.XmlTokenReader;
import com.jb.book.parse.collect.MultiValueMap;
import com.jb.book.parse.model.BookState;
import com.jb.book.parse.model.Marker;
import com.jb.book.parse.model.Span;
import com.jb.book.parse.model.Volume;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class EpubBookParser extends BookParser
{
  /**
   * Directory of the package document inside the archive, ending with a separator when non-empty,
   * or empty when that document sits at the root; it is prefixed to spine, navigation and cover
   * hrefs so they become full entry names.
   */
  private String baseDir = "";
  private String coverPath;
  /**
   * Manifest items of the last package document parsed, in document order; findHrefById and
   * findCoverHref search this list.
   */
  private List<ManifestItem> manifestItems = new LinkedList<>(); 
  /**
   * Opened by the constructor, reopened on demand by the entry helpers when null or after an
   * IllegalStateException, and closed and nulled by close.
   */
  private ZipFile zipFile = null; 
  private String tocId;
  /**
   * Chapter entries: spine entries first, then navigation entries appended by parseNcx until
   * hasContent merges them; load replaces the whole list with the saved one.
   */
  private TextBookParser chapters = new TextBookParser();
  private String tocPath;
  private MultiValueMap metadata = new MultiValueMap();
  /**
   * Sum of all chapter entry sizes; stays -1 until hasContent or load sets it, and save refuses to
   * write while it is not positive.
   */
  private int totalLength = -1;
  /**
   * The single loaded chapter; its pageIndex holds the chapter index, which every navigation
   * method compares before calling loadChapter again.
   */
  private BookState currentChapter;
  /**
   * When false, parseOpf skips turning spine itemrefs into chapter entries.
   */
  private boolean needParse = true;
  
  /**
   * Full-width space prefixes that indentParagraph adds, one or two characters long.
   */
  String singleIndent = "　";
  String doubleIndent = "　　";

  /**
   * Opens the archive eagerly; if that fails zipFile stays null, so hasContent returns false,
   * although the entry helpers still try to reopen it later.
   */
  public EpubBookParser(int id, String path)
  {
    super(id, 1, path);
    try
    {
      this.zipFile = new ZipFile(this.filePath);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }
  
  /**
   * Reads only the image bounds, which consumes the stream, and returns the larger of the two
   * integer width and height ratios, never below 1. Example: a 1200x1800 image with limits 240x360
   * gives max(5, 5) = 5; a 100x100 image gives 0, raised to 1. A null stream or unreadable bounds
   * also give 1.
   */
  private static int calculateSampleSize(InputStream stream, int maxWidth, int maxHeight)
  {
    BitmapFactory.Options localOptions;
    int i;
    if (stream == null) {
    	i = 1;
    } else {
        localOptions = new BitmapFactory.Options();
        localOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, localOptions);
        if ((localOptions.outWidth <= 0) || (localOptions.outHeight <= 0))
        	i = 1;
        else {
            i = Math.max(localOptions.outWidth / maxWidth, localOptions.outHeight / maxHeight);
            if (i <= 0)
            	i = 1;
            }
    	}
    return i;
  }

  /**
   * Decodes the full image at the given sample size; a null stream yields null, and a failed
   * decode returns whatever decodeStream returns.
   */
  private static Bitmap decodeSampledBitmap(InputStream stream, int sampleSize)
  {
    Bitmap localBitmap;
    if (stream == null)
    	localBitmap = null;
    else {
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inJustDecodeBounds = false;
        localOptions.inSampleSize = sampleSize;
        localBitmap = BitmapFactory.decodeStream(stream, null, localOptions);
    	}
    return localBitmap;
  }

  /**
   * Opens the entry twice because the bounds pass in calculateSampleSize consumes the first
   * stream; only that first stream is closed here.
   */
  private Bitmap loadEntryBitmap(String path, int maxWidth, int maxHeight)
  {
    Bitmap localBitmap = null;
    InputStream localInputStream = openEntryStream(path);
    if (localInputStream == null)
    	localBitmap = null;
    else {
      int i = calculateSampleSize(localInputStream, maxWidth, maxHeight);
      localBitmap = decodeSampledBitmap(openEntryStream(path), i);
      try
      {
        localInputStream.close();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    	}

    return localBitmap;
  }

  // Adjusts the leading indentation of a paragraph towards two full-width spaces.
  static String indentParagraph(EpubBookParser parser, String text)
  {
    // Example: "    abc" has four leading spaces, so substring(2) keeps only two. Texts of length
    // 0 are returned unchanged, length 1 get two full-width spaces, and length 2 always get one.
    if (text.length() > 0) {
      int length = text.length();
      int leading = 0;
      for (int i = 0; i < length; i++) {
        char ch = text.charAt(i);
        if ((ch != ' ') && (ch != '\u3000'))
          break;
        leading++;
      }
      if (leading > 2)
        return text.substring(leading - 2);
      if (length <= 1)
        return parser.doubleIndent + text;
      if (length == 2)
        return parser.singleIndent + text;
      char first = text.charAt(0);
      char second = text.charAt(1);
      // For longer texts with at most two leading blanks, the first two characters decide: two
      // blanks stay as they are, one blank gets a single full-width space, and none gets two.
      if ((first == ' ') || (first == '\u3000')) {
        if ((second == ' ') || (second == '\u3000'))
          return text;
        return parser.singleIndent + text;
      }
      return parser.doubleIndent + text;
    }
    return text;
  }
  
  private void addMetadata(String name, String value)
  {
    this.metadata.addValue(name, value);
  }
  
  /**
   * Key info is only worth saving or restoring when its title and toc fields are set, the chapter
   * list is non-empty and the stored total length is positive; save and load both rely on this
   * check.
   */
  private static boolean isValidKeyInfo(GEpubKeyInfo info) {
	  // check key info
	  if ( info == null ||
		   info.title == null ||
		   info.toc == null || 
		   info.manifest == null  || 
		   info.manifest.size() <= 0 || 
		   info.spineCount <= 0
		) {
		  return false;
	  }
	  return true;
  }
  
  /**
   * Runs a SAX parse of one archive entry, feeding events to the handler. It returns true only
   * when the entry opened and the parse finished without exception; on a parse error the handler
   * keeps whatever it collected before the failure.
   */
  private boolean parseEntryXml(String path, DefaultHandler handler)
  {
      boolean result = false;
      try
      {
        XMLReader localXMLReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        localXMLReader.setContentHandler(handler);
        InputStream localInputStream = openEntry(path);
        if (localInputStream == null)
        	result = false;
        else {
            try
            {
              localXMLReader.parse(new InputSource(localInputStream));
            }
            finally
            {
              localInputStream.close();
            }
            result = true;
        	}
        }
        catch (ParserConfigurationException localParserConfigurationException)
        {
          localParserConfigurationException.printStackTrace();
        }
        catch (SAXException localSAXException)
        {
        	localSAXException.printStackTrace();
        }
        catch (IOException localIOException)
        {
        	localIOException.printStackTrace();
        }
    
    return result;
  }

  /**
   * Scans every archive entry in order and returns the first image whose name contains namePart
   * and decodes to a bitmap. Entries that fail to decode are skipped; errors while opening or
   * reading end the scan with null.
   */
  private Bitmap findCoverInZip(String namePart, int maxWidth, int maxHeight)
  {
    Bitmap localBitmap = null;
    try
    {
      if (this.zipFile == null) {
    	  this.zipFile = new ZipFile(this.filePath);
      }
      Enumeration localEnumeration = this.zipFile.entries();
      while (localEnumeration.hasMoreElements())
      {
        ZipEntry localZipEntry = (ZipEntry)localEnumeration.nextElement();
        if (localZipEntry.getName().contains(namePart))
        {
          InputStream localInputStream = this.zipFile.getInputStream(localZipEntry);
          int i = calculateSampleSize(localInputStream, maxWidth, maxHeight);
          // A second stream is opened because the bounds pass consumed the first one.
          localBitmap = decodeSampledBitmap(this.zipFile.getInputStream(localZipEntry), i);
          try
          {
            localInputStream.close();
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
          if (localBitmap == null)
            continue;

          return localBitmap;
        }
      }

    }
    catch (ZipException localZipException)
    {
      localZipException.printStackTrace();
    }
    catch (IOException localIOException)
    {
    	localIOException.printStackTrace();
    }
    catch (IllegalStateException localIllegalStateException)
    {
    	localIllegalStateException.printStackTrace();
    }
    return null;
  }

  /**
   * Builds the marker list for one chapter by SAX-parsing its href, then cleans it up: text
   * markers made only of blank characters are dropped, each marker gets its index and starting
   * text offset, long text is split into chunks, and even markers are re-anchored. Indexes outside
   * the chapter list return null.
   */
  private BookState loadChapter(int chapterIndex)
  {
	  BookState localBookState;
	  if (chapterIndex < 0 || chapterIndex >= chapters.size()) {
		  localBookState = null;
	  } else {

        localBookState = new BookState();
        // BookState.chapterIndex receives the book id, while pageIndex holds the chapter index
        // that the cache checks compare against.
        localBookState.chapterIndex = this.bookId;
        localBookState.pageIndex = chapterIndex;
        ChapterEntry chapterEntry = (ChapterEntry)chapters.get(chapterIndex);
        if (chapterEntry.href != null) {

            EpubContentHandler localEpubContentHandler = new EpubContentHandler(this, localBookState, chapterEntry.href);
            parseEntryXml(chapterEntry.href, localEpubContentHandler);
            Marker localMarker2;
            int l;
            // Removes text markers whose payload consists only of the listed blank characters; i--
            // makes the loop recheck the marker that shifts into the removed slot.
            for (int i = 0; i < localBookState.bookmarks.size(); i++) {
            	localMarker2 = (Marker)localBookState.bookmarks.get(i);
            	if (localMarker2.isOddType()) {
            		String str = (String)localMarker2.payload;
            		int k = 1;
            		for (int m = 0; ; m++) {
            			l = 0;
            			if (m >= str.length())
            				break;
            			l = str.charAt(m);
            			if ((l != 32) && (l != 12288) && (l != 160) && (l != 13) && (l != 10)) {
            				k = 0;
            				break;
            			}
            		}
            		if (k != 0) {
            			localBookState.bookmarks.remove(i);
            			i--;
            		}
            	}
            }
            int n;
            // A chapter with no remaining markers gets one placeholder text marker of spaces, so
            // the navigation methods always find at least one position.
            if (localBookState.bookmarks.size() <= 0) {
                n = 1;
                String str = "              ";
            	localBookState.bookmarks.add(new Marker(bookId, chapterIndex, 0, n, str));
            }

            // Recorded before long payloads are split below; isLastPosition and isSelectable
            // compare marker depths against this count.
            chapterEntry.markerCount = localBookState.bookmarks.size();
            int i2 = 0;
            // depth becomes the marker's index in the list, and column becomes the running total
            // of text lengths before it, so columns are character offsets into the chapter's text.
            for (int i3 = 0; i3 < localBookState.bookmarks.size(); i3++) {
            	localMarker2 = (Marker)localBookState.bookmarks.get(i3);
            	localMarker2.depth = i3;
            	localMarker2.column = i2;
            	if (localMarker2.isOddType()) {
            		l = ((String)localMarker2.payload).length();
            		// Payloads longer than 16384 characters keep their first chunk, and each
            		// further chunk becomes a new marker right after it. Example: a
            		// 40000-character payload keeps 0..16384, and 16384..32768 and 32768..40000
            		// are inserted at i3+1 and i3+2. Later passes of this loop then number and
            		// place those new markers.
            		if (l > 16384) {
                        String  strPayload = (String)localMarker2.payload;
                        String strTemp = strPayload.substring(0, 16384);

                        localMarker2.payload = strTemp;
                        for (int i5 = 16384; i5 < l; i5 += 16384) {
                            int i6 = l;
                            int i7 = i5 / 16384;
                            int i8 = i5 + 16384;
                            if (i8 > l)
                                i6 = l;
                            else {
                            	i6 = i8;
                        	}
                            String strSub = strPayload.substring(i5, i6);
                            localBookState.bookmarks.add(i3 + i7, new Marker(bookId, localMarker2.end, -1, localMarker2.type, strSub));
                        	}
                    	}
            		// Only text markers advance the running offset, so the other markers share the
            		// offset of the next text.
            		i2 += ((String)localMarker2.payload).length();
            	}
            }
            // The chapter's total text length, used to turn fractions into character offsets in
            // getPositionAt and getProgress.
            chapterEntry.textLength = i2;
            
            // adjust columns of even markers
            for (int i9 = 1; i9 < localBookState.bookmarks.size() - 1; i9++) {
            	Marker localMarker3 = (Marker)localBookState.bookmarks.get(i9);
            	if (localMarker3.isEvenType()) {
            		Marker localMarker4 = (Marker)localBookState.bookmarks.get(i9 + 1);
            		if (localMarker4.isOddType()) {
            			// An even marker between two others is anchored at the midpoint of the
            			// text marker that follows it. Example: a following text at column 100
            			// with 30 characters gives 100 + 15 = 115. The first and last markers are
            			// never adjusted.
            			localMarker3.column = (localMarker4.column + ((String)localMarker4.payload).length() / 2);
                	}
            	}
            }   
        } else {
            // A chapter without an href gets only the placeholder marker.
            int k = 1;
            String str = "              ";
        	localBookState.bookmarks.add(new Marker(bookId, chapterIndex, 0, k, str));
        	}
	  	}
    
    return localBookState;
  }

  /**
   * Static accessor that lets other classes open archive entries through this parser's openEntry.
   */
  static InputStream openEntryFor(EpubBookParser parser, String path)
  {
    return parser.openEntry(path);
  }
  
  /**
   * Stream-parses the package document: item tags fill manifestItems, the spine tag sets tocId,
   * itemrefs inside the spine become chapter entries, and text inside dc: tags becomes metadata.
   * Afterwards the cover path and tocPath are resolved from the manifest. Returns false if the
   * entry is missing or the parse throws.
   */
  private boolean parseOpf(String opfPath)
  {
    if (opfPath == null) {
    	return false;
    }
    boolean bool = false;
    // Metadata and manifest are rebuilt from scratch, but chapters is not cleared, so spine
    // entries add to any already present.
    this.metadata.clear();
    this.manifestItems.clear();
    InputStream localInputStream = openEntry(opfPath);
    if (localInputStream == null)
    	bool = false;
    else {
    	String strTagName = null;
        XmlTokenReader localXmlTokenReader;
        try {
            localXmlTokenReader = new XmlTokenReader();
            localXmlTokenReader.setInput(localInputStream, "utf-8");
            
            int k;
            boolean inSpine = false;
            for (k = localXmlTokenReader.getEventType(); k != 1; k = localXmlTokenReader.next()) {
                switch (k) {
                case 2:
                	strTagName = localXmlTokenReader.getName();
                    if (strTagName.equals("item")) {
                    	ManifestItem localManifestItem = new ManifestItem(localXmlTokenReader.getAttribute("id"), 
                    			                                          localXmlTokenReader.getAttribute("href"), 
                    			                                          localXmlTokenReader.getAttribute("media-type"));
                    	this.manifestItems.add(localManifestItem);
                    } else if (strTagName.equals("spine")) {
                        this.tocId = localXmlTokenReader.getAttribute("toc");
                        inSpine = true;
                    } else if (this.needParse && inSpine && strTagName.equals("itemref")) {
                      // An itemref whose idref matches no manifest id adds no chapter.
                      String itemRef = findHrefById(localXmlTokenReader.getAttribute("idref"));
                      if (itemRef != null) {
	  	                  ChapterEntry localChapterEntry = new ChapterEntry();
	  	                  localChapterEntry.href = (this.baseDir + itemRef);
	  	                  this.chapters.add(localChapterEntry);
	                  	}
                    	}
                    break;
                case 3:
                    // Clearing the tag name at every end tag keeps text that follows it from being
                    // credited to a dc: tag.
                    if (strTagName != null)
                    	strTagName = null;
                    break;
                case 6:
                    if (strTagName != null) {
                      if (!strTagName.startsWith("dc:"))
                    	  break;
                      if (strTagName.length() <= 3) {
                    	  break;
                      }
                      // The "dc:" prefix is stripped, so text inside dc:title is stored under
                      // "title"; a bare "dc:" tag is ignored.
                      addMetadata(strTagName.substring(3), localXmlTokenReader.getText());
                    }
                    break;
                default:
                    break;
                	}
            }
        }
        catch (BookException localBookException) {
        	localBookException.printStackTrace();
        	return false;
        }
        catch (IOException localIOException) {
        	localIOException.printStackTrace();
        	return false;
        }
        catch (Exception localException) {
        	localException.printStackTrace();
        	return false;
        	}
    	
        // Runs only after a parse with no exception, and needs the full manifest, which is why it
        // is not done inside the loop.
        findCoverImage(findCoverHref());
        this.tocPath = findHrefById(this.tocId);
        bool = true;
      }
    return bool;
  }

  /**
   * Stream-parses the navigation document and appends one chapter entry per navpoint inside
   * navmap, filling its href from the content src and its title from text inside text tags. It
   * returns true as soon as navmap ends, true at the end of input, and false if the entry is
   * missing or the parse throws.
   */
  private boolean parseNcx(String ncxPath)
  {
    boolean result = false;
    InputStream localInputStream = openEntry(ncxPath);
    if (localInputStream == null)
    	result = false;
    else {
    	XmlTokenReader localXmlTokenReader;
        // Count of entries present before parsing; entries at index i and above are the ones this
        // pass creates.
        int i = this.chapters.size();
        try
        {
          localXmlTokenReader = new XmlTokenReader();
          localXmlTokenReader.setInput(localInputStream, "utf-8");

          int j;
          int k = localXmlTokenReader.getEventType();
          int l = 0;
          // Starting m at i-1 means no navpoint is current yet, so content and text tags before
          // the first navpoint are ignored by the m < i checks.
          int m = i - 1;
          String strTagName = null;
          while (true) {
        	  if (k == 1)
        		  break;
              switch (k) {
              case 2:
                strTagName = localXmlTokenReader.getName();
                if (strTagName.equals("navmap")) {
                    l = 1;
                    break;
                }
                if (l != 0) {
                  // Tag and attribute names are compared in lower case here, as in "navpoint" and
                  // "playorder". m points at the slot the new entry is expected to occupy.
                  if (strTagName.equals("navpoint")) {
                    m = chapters.size();
                    ChapterEntry localChapterEntry = new ChapterEntry();
                    try
                    {
                    	localChapterEntry.playOrder = Integer.parseInt(localXmlTokenReader.getAttribute("playorder"));
                    }
                    catch (NumberFormatException localNumberFormatException)
                    {
                    	// A missing or non-numeric playorder is stored as -1.
                    	localChapterEntry.playOrder = -1;
                    }
                    localChapterEntry.id = localXmlTokenReader.getAttribute("id");
                    localChapterEntry.title = "";
                    localChapterEntry.fromNav = true;
                    this.chapters.addComparable(localChapterEntry);
                    break;
                  }
                  if (m < i)
                    break;
                  if (m >= chapters.size())
                	break; 
                  ChapterEntry localChapterEntry = (ChapterEntry)chapters.get(m);
                  if (strTagName.equals("content")) {
                    localChapterEntry.href = localXmlTokenReader.getAttribute("src");
                    // Drops a fragment, so "text/ch1.xhtml#p3" becomes "text/ch1.xhtml"; a '#' at
                    // index 0 is left in place.
                    int n = localChapterEntry.href.indexOf('#');
                    if (n > 0)
                    	localChapterEntry.href = localChapterEntry.href.substring(0, n);
                    localChapterEntry.href = this.baseDir + localChapterEntry.href;
                    }
                  }
                  break;
              case 3:
                strTagName = localXmlTokenReader.getName();
                if (strTagName != null) {
                    if (strTagName.equals("navmap")) {
                    	return true;
                    }
                    strTagName = null;
                    break;
                	}
                break;
              case 6:
                if ((strTagName == null) || (m < i)) {
                  break;
                }
                if (m >= chapters.size())
                	break; 
                ChapterEntry localChapterEntry = (ChapterEntry)chapters.get(m);
                if (strTagName.equals("text")) {
                    // Text events are appended to the title. Once the title already had text,
                    // anything from a literal "</text>" onward is cut off, as long as that string
                    // does not start the title.
                    boolean bool = localChapterEntry.title.length() > 0;
                    localChapterEntry.title = (localChapterEntry.title + localXmlTokenReader.getText());
                    if (bool) {
                        j = localChapterEntry.title.indexOf("</text>");
                        if (j > 0) {
                        	localChapterEntry.title = localChapterEntry.title.substring(0, j);
                        	}
                    	}
                	}
                break;
              default:
                break;
            	}
              k = localXmlTokenReader.next();
          }
          result = true;
        }
        catch (BookException localBookException)
        {
          localBookException.printStackTrace();
        	result = false;
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
          result = false;
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          result = false;
        }
      
    }
    return result;
  }
  
  /**
   * Sets coverPath to the cover href under baseDir. If that names an HTML or XML page, the page is
   * parsed and coverPath moves to the first img src that yields a non-empty path; image hrefs are
   * used as they are.
   */
  private void findCoverImage(String coverHref)
  {
    this.coverPath = (this.baseDir + coverHref);
    if (!coverPath.endsWith(".html") && !coverPath.endsWith(".xml") && !coverPath.endsWith(".xhtml"))
    	return;
    try
    {
      XmlPullParser localXmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
      InputStream localInputStream = openEntry(this.coverPath);
      if (localInputStream == null)
      	return;
      localXmlPullParser.setInput(localInputStream, "utf-8");

      for (int i = localXmlPullParser.getEventType(); i != 1; i = localXmlPullParser.next()) {
    	  switch (i) {
    	  case XmlPullParser.START_TAG: 
    		  if (localXmlPullParser.getName().equals("img"))
    		  {
    			  // The src is joined to baseDir, not to the page's own directory.
    			  this.coverPath = (this.baseDir + localXmlPullParser.getAttributeValue(null, "src"));
    			  if ((this.coverPath == null) || (this.coverPath.length() <= 0))
    				  break;
    			  return;
    		  }
    		  break;
    	  default:
    		  break;
    	  }
      }

      localInputStream.close();
    }
    catch (XmlPullParserException localXmlPullParserException)
    {
      localXmlPullParserException.printStackTrace();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }
  
  /**
   * Decodes the image at coverPath downsampled to the given box, opening the entry twice because
   * the bounds pass consumes the first stream. Returns null when coverPath is null or the entry is
   * missing.
   */
  private Bitmap loadCoverImage(int maxWidth, int maxHeight)
  {
    Bitmap localBitmap = null;
    if (this.coverPath == null)
    	localBitmap = null;
    else {
      InputStream localInputStream = openEntry(this.coverPath);
      if (localInputStream == null)
    	  localBitmap = null;
      else {
        	int i = calculateSampleSize(localInputStream, maxWidth, maxHeight);
        	localBitmap = decodeSampledBitmap(openEntry(this.coverPath), i);
        	try
        	{
          		localInputStream.close();
       	 	} catch (Exception localException) {
          		localException.printStackTrace();
       		}
    		}
    	}
    
    return localBitmap;
  }
  
  /**
   * Returns a stream for the named archive entry, or null for a null path, a missing entry or an
   * I/O error. The archive is opened if needed and reopened once if getEntry throws
   * IllegalStateException. A name that is not found is retried with backslashes in place of
   * slashes.
   */
  private InputStream openEntry(String path)
  {
    InputStream result = null;
    if (path == null)
      result = null;
    else {
	    try {
	      if (this.zipFile == null) {
	    	  this.zipFile = new ZipFile(this.filePath);
	      }
      
	      ZipEntry localZipEntry = null;
	      try
	      {
	    	  localZipEntry = this.zipFile.getEntry(path);
	      }
	      catch (IllegalStateException localIllegalStateException)
	      {
	    	  localIllegalStateException.printStackTrace();
	    	  //reset zip file
	    	  this.zipFile = new ZipFile(this.filePath);
	    	  localZipEntry = this.zipFile.getEntry(path);
	      }
	      if (localZipEntry == null) {
	    	  localZipEntry = this.zipFile.getEntry(path.replace('/', '\\'));
	      }
	      if (localZipEntry != null) {
	    	  result = this.zipFile.getInputStream(localZipEntry);
	    	  return result;
	      } else
	          return null;
	    }
	    catch (ZipException localZipException)
	    {
	    	localZipException.printStackTrace();
	    }
	    catch (IOException localIOException)
	    {
	    	localIOException.printStackTrace();
	    }
	    catch (IllegalStateException localIllegalStateException)
	    {
	    	localIllegalStateException.printStackTrace();
	    }
	    result = null;
    }
    return result;
  }
  
  /**
   * Same lookup as openEntry but without the backslash retry; used for the fixed cover names in
   * createCover.
   */
  private InputStream openEntryStream(String path)
  {
    InputStream result = null;
    if (path == null)
      result = null;
    else {
	    try {
	      if (this.zipFile == null) {
	    	  this.zipFile = new ZipFile(this.filePath);
	      }
      
	      ZipEntry localZipEntry = null;
	      try
	      {
	    	  localZipEntry = this.zipFile.getEntry(path);
	      }
	      catch (IllegalStateException localIllegalStateException)
	      {
	    	  localIllegalStateException.printStackTrace();
	    	  //reset zip file
	    	  this.zipFile = new ZipFile(this.filePath);
	    	  localZipEntry = this.zipFile.getEntry(path);
	      }
	      if (localZipEntry != null) {
	    	  return this.zipFile.getInputStream(localZipEntry);
	    }
      }
		catch (ZipException localZipException) {
			localZipException.printStackTrace();
		}
		catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
	    catch (IllegalStateException localIllegalStateException)
	    {
	    	localIllegalStateException.printStackTrace();
	    }
	    result = null;
    }
    return result;
  }
  
  /**
   * Returns the entry's size as ZipEntry.getSize reports it, trying backslash separators too. A
   * null path, a missing entry or an I/O error gives 0, which then counts as an empty chapter in
   * totalLength.
   */
  private long entrySize(String path)
  {
	  long result = 0;
	  if (path == null)
	 	  result = 0;
	  else {
	      try
	      {
	   	    ZipEntry localZipEntry = null;
	   	    try
	    	{
	    		localZipEntry = this.zipFile.getEntry(path);
	    	}
	    	catch (IllegalStateException localIllegalStateException)
	    	{
	    		localIllegalStateException.printStackTrace();
	    		//reset zip file
	    		this.zipFile = new ZipFile(this.filePath);
	    		localZipEntry = this.zipFile.getEntry(path);
	    	}
	    	
	    	if (localZipEntry == null) {
	    		localZipEntry = this.zipFile.getEntry(path.replace('/', '\\'));
	    	}
	    	if (localZipEntry != null) {
	    		result = localZipEntry.getSize();
	    	}
	    } catch (IOException localIOException)
	    {
	      localIOException.printStackTrace();
	    }
	  }
    return result;
  }
  
  /**
   * Linear search of the manifest; the first item with a matching id wins, and a null id or no
   * match gives null.
   */
  private String findHrefById(String id)
  {
    if (id != null) {
      for (int i = 0; i < this.manifestItems.size(); i++) {
        ManifestItem localItem = (ManifestItem)this.manifestItems.get(i);
        if ((localItem.id != null) && (localItem.id.equals(id)))
        	return localItem.href;
    	}
    	}
    
    return null;
  }
  
  /**
   * Reads META-INF/container.xml and returns the full-path attribute of the first rootfile
   * element. dc: text seen before that element goes into metadata. A missing file, no rootfile or
   * a parse error gives null.
   */
  private String findOpfPath()
  {
    String result = null;
    InputStream localInputStream = openEntry("META-INF/container.xml");
    if (localInputStream == null)
      result = null;
    else
      {
        int j;
    	String strTagName = null;
      try
      {
        XmlTokenReader localXmlTokenReader = new XmlTokenReader();
        localXmlTokenReader.setInput(localInputStream, "utf-8");
        int i = localXmlTokenReader.getEventType();
        while (i != 1){
        switch (i) {
        case XmlPullParser.START_TAG:
          strTagName = localXmlTokenReader.getName();
          if (strTagName.equals("rootfile")){
            String str = localXmlTokenReader.getAttribute("full-path");
            return str;
  		}
            break;
          case 6:
            if (strTagName != null) {
              if (!strTagName.startsWith("dc:"))
                break;
              j = strTagName.length();
              if (j > 3)
              {
                addMetadata(strTagName.substring(3), localXmlTokenReader.getText());
              }
            }
            break;
          case XmlPullParser.END_TAG:
            if (strTagName != null)
            {
              strTagName = null;
            }
          }
          i = localXmlTokenReader.next();
        }

      }
      catch (BookException localBookException)
      {
        localBookException.printStackTrace();
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        result = null;
      }
    }
    return result;
  }

  /**
   * Prefers the manifest item with id "cover". Otherwise it takes the first image-typed item whose
   * id contains "cover", or failing that the first image item of any kind. Example: images with
   * ids "pic1" then "coverimg" give coverimg's href; with only "pic1" it gives pic1's href; with
   * no images it gives null.
   */
  private String findCoverHref()
  {
    String str1 = findHrefById("cover");
    String result = null;
    if (str1 == null) {
        for (int i = 0; i < this.manifestItems.size(); i++) {
          ManifestItem localManifestItem = (ManifestItem)this.manifestItems.get(i);
          if ((localManifestItem.mediaType == null) || (!localManifestItem.mediaType.startsWith("image/")))
            continue;
          if (result == null) {
        	  result = localManifestItem.href;
          }
          if (localManifestItem.id.contains("cover")) {
        	  str1 = localManifestItem.href;
        	  break;
          	}
      	}
	    }

    if (str1 != null) {
      result = str1;
      }
    return result;
  }

  /**
   * Treats bound.value as an archive entry name and decodes that image with a sample size of
   * bound.start / zoom, never below 1. Example: start 800 and zoom 200 give 4. A null bound, a
   * null value or a missing entry returns null.
   */
  @Override
  public final Bitmap renderPage(Span bound, int zoom, int chapterIndex, int pageIndex)
  {
	  Bitmap localBitmap = null;
	  if ((bound == null) || (bound.value == null))
		  localBitmap = null;
	  else {
	      InputStream localInputStream = openEntry((String)bound.value);
	      if (localInputStream == null)
	    	  localBitmap = null;
	      else {
	          BitmapFactory.Options localOptions = new BitmapFactory.Options();
	          localOptions.inJustDecodeBounds = false;
	          int i = bound.start / zoom;
	          if (i <= 0) {
	        	  i = 1;
	          }
	          localOptions.inSampleSize = i;
	          localBitmap = BitmapFactory.decodeStream(localInputStream, null, localOptions);
	          try
	          {
	            localInputStream.close();
	          }
	          catch (IOException localIOException)
	          {
	            localIOException.printStackTrace();
	          }
	      	}
	      }
	  return localBitmap;
  }
  
  @Override
  public final Marker getPositionAt(float ratio)
  {
    // Maps the ratio onto the summed entry sizes; a ratio of 1.0 is pulled back by one so it lands
    // inside the last chapter instead of past it.
    int totalLen = (int)(this.totalLength * ratio);
    if (totalLen == this.totalLength) {
    	totalLen--;
    }
   
    int result1 = -1;
    int l = -1;
    int m = 0;
    for (int i = 0; i < chapters.size(); i++) {
    	 ChapterEntry localChapterEntry = (ChapterEntry)chapters.get(i);
    	 l = localChapterEntry.length;
        // Walks the chapter sizes until the target falls inside one. Example: sizes 300 and 400
        // with a target of 500 select chapter 1 at offset 200.
        if (m + l <= totalLen)  {
            m += l;
        	} else {
                result1 = i;
                break;
        	}
    	}
    int arrayOfInt[] = null;
    if (result1 < 0) {
    	arrayOfInt = null;
    } else {
    	arrayOfInt = new int[2];
        arrayOfInt[0] = result1;
        // Offset inside the chapter, stored as a fraction scaled by 10000. For the example above,
        // 200 / 400 * 10000 = 5000, which becomes f = 0.5.
        arrayOfInt[1] = (int)((totalLen - m) * 1.0F / l * 10000.0F);
    }
    float f;
    int j;
    Marker result2 = null;
    if (arrayOfInt == null)
    	result2 = null;
    else {
    	j = arrayOfInt[0];
    	f = arrayOfInt[1] * 1.0F / 10000.0F;
        if ((currentChapter == null) || (j != currentChapter.pageIndex)) {
        	currentChapter = loadChapter(j);
        }
        if ((currentChapter != null) && (currentChapter.bookmarks.size() > 0)) {
            // The fraction is applied to the chapter's text length to get a character offset; an
            // offset of 0 returns the first marker directly.
            int k = (int)(((ChapterEntry)chapters.get(j)).textLength * f);
            if (k == 0) {
            	if (currentChapter.bookmarks.size() > 0) {
            		result2 = (Marker)currentChapter.bookmarks.get(0);
            	} else {
            		result2 = null;
            	}
            } else {
                for (int i1 = 0; i1 < currentChapter.bookmarks.size(); i1++) {
                    Marker localMarker = (Marker)currentChapter.bookmarks.get(i1);
                    int int2 = 0;
                    // Only type 1 markers have a non-zero span, so other markers can never contain
                    // k. On a match, row is set to the offset inside the marker.
                    if (localMarker.type == 1) {
                        int2 += ((String)localMarker.payload).length();
                    }
                    if ((k < localMarker.column) || (k >= int2 + localMarker.column)) {
                    	continue;
                    }
                    localMarker.row = (k - localMarker.column);
                    result2 = localMarker;
                    break;
                	}
                // If no marker spans the offset, the chapter's first marker is used.
                if (result2 == null) {
                    result2 = (Marker)currentChapter.bookmarks.get(0);
                	}
            	}
        } else {
        	result2 = null;
        }
    	}
    
    return result2;
  }

  /**
   * Returns the type 1 marker whose text span contains the column within the chapter, with row set
   * to the offset inside it. Returns null if the chapter cannot be loaded or no marker spans the
   * column.
   */
  @Override
  public final Marker loadPosition(int chapterIndex, int column)
  {
    if ((currentChapter == null) || (chapterIndex != currentChapter.pageIndex)) {
    	currentChapter = loadChapter(chapterIndex);
    }
    if (currentChapter != null) {
        for (int i = 0; i < currentChapter.bookmarks.size(); i++) {
            Marker localMarker = (Marker)currentChapter.bookmarks.get(i);
            int length = 0;
            if (localMarker.type == 1) {
                length += ((String)localMarker.payload).length();
            }
            if ((column >= localMarker.column) && (column < length + localMarker.column)) {
                localMarker.row = (column - localMarker.column);
                return localMarker;
            }
        }
        return null;
    }
    return null;
  }

  /**
   * Steps to the next marker in the same chapter. After the last one it moves to the first marker
   * of the following chapter through getElement, which returns null past the final chapter.
   */
  @Override
  public final Marker nextPosition(Marker mark)
  {
    Marker result = null;
    if (mark == null)
      result = null;
    else {
        int chapterIndex = mark.end;
        int depth = mark.depth;
        if ((currentChapter == null) || (chapterIndex != currentChapter.pageIndex)) {
      	  currentChapter = loadChapter(chapterIndex);
        }
        if (currentChapter == null)
          result = null;
        else if (depth < currentChapter.bookmarks.size() - 1)
          result = (Marker)currentChapter.bookmarks.get(depth + 1);
        else {
          int i = chapterIndex + 1;
          Marker marker = getElement(i, 0);
          return marker;
      	}
      	}
    return result;
  }
  
  /**
   * Drops the cached chapter so the next navigation call reloads it from the archive.
   */
  @Override
  public final void reset()
  {
    this.currentChapter = null;
  }

  /**
   * Inverse of getPositionAt: adds the sizes of earlier chapters to this chapter's size scaled by
   * column / textLength, then divides by totalLength. Example: sizes 300 and 400, chapter 1,
   * column 50 of 100 gives (300 + 200) / 700 ≈ 0.714. A chapter with textLength 0 counts only the
   * earlier chapters.
   */
  @Override
  public final float getProgress(int chapterIndex, int column)
  {
	int totalLen = 0;
    int textLen = 0;
    int chapterLen = 0;
    for (int i = 0; i < chapters.size(); i++) {
         ChapterEntry localChapterEntry = (ChapterEntry)chapters.get(i);
         int m = localChapterEntry.length;
         if (i < chapterIndex) {
    	    totalLen += m;
         } else {
            if (i != chapterIndex) {
            	break;
            }
            textLen = localChapterEntry.textLength;
            chapterLen = m;
    	}
    }
	 
    int result = totalLen;
    if (textLen != 0) {
    	result = (int)(totalLen + chapterLen * (column * 1.0D / textLen));
    }
    return (result * 1.0F / totalLength);
  }

  /**
   * Steps back within the chapter through getElement. From the first marker it moves to the last
   * marker of the preceding chapter, and returns null at the first marker of chapter 0.
   */
  @Override
  public final Marker previousPosition(Marker marker)
  {
    Marker result = null;
    if (marker == null)
      result = null;
    else {
        int chapterIndex = marker.end;
        int depth = marker.depth;
        if (depth > 0)
          result = getElement(chapterIndex, depth - 1);
        else if (chapterIndex == 0)
          result = null;
        else {
          if ((currentChapter == null) || (chapterIndex - 1 != currentChapter.pageIndex)) {
        	  currentChapter = loadChapter(chapterIndex - 1);
          }
          if ((currentChapter != null) && (currentChapter.bookmarks.size() > 0))
    	 	  result = (Marker)currentChapter.bookmarks.get(currentChapter.bookmarks.size() - 1);
          else
    	      result = null;
      	}
      	}
    return result;
  }

  /**
   * Full parse path: locate the package document, derive baseDir, read the OPF and then the
   * navigation document, merge navigation entries into spine entries, number untitled chapters,
   * and finally size every chapter. Returns true when parsing yields chapters; afterwards
   * totalLength and every chapter's length are set.
   */
  @Override
  public final boolean hasContent() {
    boolean result = false;
    if (this.zipFile == null) {
        return false;
    }
    int i = 0;

    String str1 = findOpfPath();
    if (str1 == null)
    	i = 0;
    else {
      // Appends the package document's parent directory, so "OEBPS/content.opf" gives "OEBPS/"; a
      // document at the archive root adds nothing.
      String str2 = new File(str1).getParent();
      if (str2 != null)
        this.baseDir += str2;
      if (this.baseDir == null)
        this.baseDir = "";
      else if ((this.baseDir.length() > 0) && (!this.baseDir.endsWith(File.separator)))
        this.baseDir += File.separator;
      if (!parseOpf(str1))
        i = 0;
      else {
          // Number of spine entries; navigation entries added by parseNcx start at this index.
          int j = this.chapters.size();
          String str3 = this.baseDir + this.tocPath;
          // When the navigation parse fails, a trailing entry left without an href is dropped, and
          // success then depends only on whether any chapters remain.
          if (!parseNcx(str3)) {
              int size = this.chapters.size();
              if (size > 0) {
                  ChapterEntry localChapterEntry = (ChapterEntry)this.chapters.get(size - 1);
                  if (localChapterEntry.href == null) {
                    this.chapters.remove(size - 1);
                	}
              	}

              i = 0;
              if (this.chapters.size() > 0) {
            	  i = 1;
              }
          	} else
              i = 1;
          
          // move navigation entries onto the spine entries with the same href
          int leftIndex = 0;
          // A navigation entry whose href equals a spine entry's href replaces that spine entry
          // and is removed from the tail. Matching resumes after the last replaced slot, so spine
          // order is kept. Example: spine [a, b, c] with nav [b', c'] becomes [a, b', c']. Nav
          // entries that match nothing stay appended.
          for (int k = j; k < this.chapters.size(); k++)
        	  {
        	  ChapterEntry localChapterEntry = (ChapterEntry)this.chapters.get(k);
        	  int index = leftIndex;
        	  while ((index < j) && (index < this.chapters.size()))
          		{
        		  if (!localChapterEntry.href.equals(((ChapterEntry)this.chapters.get(index)).href)) {
                      index++;
                      continue;
        		  }
                  this.chapters.remove(index);
                  this.chapters.add(index, localChapterEntry);
                  this.chapters.remove(k);
                  leftIndex = index + 1;
                  k--;
        		  	break;
        		  	}
        	  }
          
          // Chapters still without a title are named by their 1-based position, so the third one
          // becomes "3".
          for (int l = 0; l < this.chapters.size(); l++) {
              ChapterEntry localChapterEntry = (ChapterEntry)this.chapters.get(l);
              if ((localChapterEntry.title == null) || (localChapterEntry.title.length() <= 0))
            	  localChapterEntry.title = ("" + (l + 1));
          	}
      	} 
      }

      if (i != 0) {
    	  this.totalLength = 0;
    	  for (int i2 = 0; i2 < this.chapters.size(); i2++) {
    		  ChapterEntry localChapterEntry = (ChapterEntry)this.chapters.get(i2);
    		  int i3 = (int)entrySize(localChapterEntry.href);
    		  localChapterEntry.length = i3;
    		  this.totalLength += i3;
    		  }
    	  result = true;
      } else {
    	  result = false;
    	  }
      return result;
  }

  /**
   * Returns marker index of the given chapter, loading that chapter into the cache if needed. An
   * out-of-range chapter or index gives null.
   */
  @Override
  public final Marker getElement(int chapterIndex, int index)
  {
	  Marker result = null;
	  if (chapterIndex < 0 || chapterIndex >= chapters.size()) {
		  return null;
	  }
      if ((currentChapter == null) || (chapterIndex != currentChapter.pageIndex)) {
    	  currentChapter = loadChapter(chapterIndex);
      }
      if ((currentChapter != null) && (index >= 0) && (index < currentChapter.bookmarks.size())) {
    	  result = (Marker)currentChapter.bookmarks.get(index);
      } else {
    	  result = null;
      }
    
    return result;
  }
  
  /**
   * Packs baseDir, coverPath, metadata, chapters and totalLength into the GEpubKeyInfo fields
   * title, author, toc, manifest and spineCount. load reads them back from the same fields, and
   * nothing is written when isValidKeyInfo rejects the result.
   */
  @Override
  public final void save() {
	//save toc
      GEpubKeyInfo keyinfo = new GEpubKeyInfo();
      keyinfo.title = baseDir;
      keyinfo.author = coverPath;
      keyinfo.toc = this.metadata;
      keyinfo.manifest = this.chapters;
      keyinfo.spineCount = this.totalLength;
      if (!isValidKeyInfo(keyinfo)) {
    	  return;
      }
      
      String infoPath = getInfoPath();
      BitmapFiles.saveObject(infoPath, keyinfo);
  }

  /**
   * True when the marker's depth is the last index of its chapter's markerCount; a negative count
   * gives false.
   */
  @Override
  public final boolean isLastPosition(Marker mark)
  {
    boolean result = false;
    if (mark == null) {
    	result = false;
    } else {
        int size = ((ChapterEntry)chapters.get(mark.end)).markerCount;
        if (size < 0) {
        	result = false;
        } else {
        	result = (mark.depth == size - 1);
        }
    }
    return result;
  }

  /**
   * Returns the stored title of the chapter at index, or null when index is out of range.
   */
  @Override
  public final String getChapterTitle(int index, int column)
  {
      String result = null;
      if (index >= 0 && index < chapters.size()) {
          result = ((ChapterEntry)chapters.get(index)).title;
      }
      return result;
  }

  /**
   * Restores the state that save wrote, instead of reparsing the archive. A missing object deletes
   * any file left at the info path, sets needParse and returns false. An object of another class,
   * or one that fails validation, also returns false and leaves the current state untouched.
   */
  @Override
  public final boolean load() {
      GEpubKeyInfo saved = null;
      Object obj = BitmapFiles.loadObject(getInfoPath());
      if (obj == null) {
          File tocFile = new File(getInfoPath());
          if (tocFile.exists() && tocFile.isFile()) {
              tocFile.delete();
          }
          this.needParse = true;
          return false;
      } 
      
      // The class is checked by name suffix before the cast, so a foreign object is rejected
      // instead of throwing ClassCastException.
      if (!obj.getClass().getName().endsWith(".GEpubKeyInfo")) {
          return false;
      }

      saved = (GEpubKeyInfo)obj;
      if (!isValidKeyInfo(saved)) {
    	  return false;
      }
      
      this.baseDir = saved.title;
      this.coverPath = saved.author;
      this.metadata = saved.toc;
      this.chapters = saved.manifest;
      this.totalLength = saved.spineCount;
	  return true;
  }

  /**
   * True only for the last counted marker of the last chapter.
   */
  @Override
  public final boolean isSelectable(Marker marker)
  {
    boolean result = false;
    if (marker == null) {
    	result = false;
    } else {
        int currChapterIndex = marker.end;
        result = (currChapterIndex == chapters.size() - 1) && 
                 (marker.depth == ((ChapterEntry)chapters.get(currChapterIndex)).markerCount - 1);
    }
    return result;
  }

  /**
   * Builds a Volume holding the book id and every chapter title, in chapter order.
   */
  @Override
  public final Volume getBookInfo() {
	  Volume volume = new Volume();
	  volume.id = bookId;
	  for (int i=0; i<chapters.size(); i++) {
	      ChapterEntry entry = (ChapterEntry)chapters.get(i);
	      volume.entries.add(entry.title);
	  }
      return volume;
  }
  
  /**
   * True only for the first marker of the first chapter.
   */
  @Override
  public final boolean isSelected(Marker marker)
  {
    boolean result = false;
    if (marker == null)
      result = false;
    else
      result = (marker.end == 0) && (marker.depth == 0);
    return result;
  }

  /**
   * Saves first, because saving only needs fields already in memory, and then closes and nulls the
   * archive so the entry helpers would reopen it.
   */
  @Override
  public final void close() {
      save();
      if (zipFile != null) {
    	  try {
          	zipFile.close();
          	zipFile = null;
            } catch (IOException e) {
          e.printStackTrace();
            }
      	}
  }
  
  /**
   * Tries cover sources in order: coverPath from the package document, then three fixed entry
   * names, then any entry whose name contains "cover." or "cover", and finally a fresh OPF parse
   * to find coverPath. Each bitmap found is handed to CoverStore; the image is downsampled to a
   * third of the default screen size.
   */
  @Override
  public final Bitmap createCover()
  {
    int width = Metrics.defaultWidth / 3;
    int height = Metrics.defaultHeight / 3;
    if(width > height){
        // Three XORs swap the two values without a temporary, so the box is always portrait.
        // Example: 400x240 becomes 240x400.
        width = width ^ height;height = width ^ height;width = width ^ height; //swap width, height
    }

    Bitmap localBitmap = null;
    if (this.coverPath != null) {
        localBitmap = loadCoverImage(width, height);
        CoverStore.getInstance().saveCover(bookId, localBitmap);
    } else {
      localBitmap = loadEntryBitmap("cover.jpg", width, height);
      if (localBitmap != null) {
      	CoverStore.getInstance().saveCover(bookId, localBitmap);
      } else {
        localBitmap = loadEntryBitmap("OPS/images/cover.jpg", width, height);
        if (localBitmap != null) {
      	  CoverStore.getInstance().saveCover(bookId, localBitmap);
      	} else {
        localBitmap = loadEntryBitmap("OEBPS/images/cover.jpg", width, height);
        if (localBitmap != null) {
      	  CoverStore.getInstance().saveCover(bookId, localBitmap);
      	} else {
        // "cover." is tried before "cover" so names like cover.jpg win over other names that
        // merely contain the word.
        localBitmap = findCoverInZip("cover.", width, height);
        if (localBitmap != null) {
      	  CoverStore.getInstance().saveCover(bookId, localBitmap);
      	} else {
        localBitmap = findCoverInZip("cover", width, height);
        if (localBitmap != null) {
      	  CoverStore.getInstance().saveCover(bookId, localBitmap);
      	} else {
		    // Last resort: parse the package document only to get coverPath. Like hasContent, this
		    // appends its parent directory to baseDir.
		    String str = findOpfPath();
		    if (str == null)
		      localBitmap = null;
		    else {
		        String dirname = new File(str).getParent();
		        if (dirname != null)
		          this.baseDir += dirname;
		        if (this.baseDir == null)
		          this.baseDir = "";
		        else if ((this.baseDir.length() > 0) && (!this.baseDir.endsWith(File.separator)))
		          this.baseDir += File.separator;

		        parseOpf(str);
		        localBitmap = null;
		        if (this.coverPath != null) {
		          localBitmap = loadCoverImage(width, height);
			      CoverStore.getInstance().saveCover(bookId, localBitmap);
				    }
		      	}
		      }
		      }
		      }
		      }
    	} 
    	} 
    return localBitmap;
  }

}
