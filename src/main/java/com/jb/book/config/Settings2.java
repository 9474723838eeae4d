/*
 * Global reader settings held in static fields: layout margins and sizes, font and touch values,
 * colors, book text and server hosts, the last two read from system properties when set. Every
 * field is public and mutable except one private cached path, so any class may change them
 * directly and nothing here checks the values.
 */
package com.jb.book.config;

import java.io.File;

public final class Settings2 {
 
	public static String appDir;

	public static int pageCount, currentPage, pageOffset;

  public static int marginLeft = 16, titleHeight = 37,
		marginRight = 16, marginBottom = 16;

  /**
   * Computed once at class load: 320 minus marginRight and marginBottom gives 288, and 480 minus
   * marginLeft and titleHeight gives 427. Changing the margins later does not update these.
   */
  public static int contentWidth = 320 - marginRight - marginBottom,
		  contentHeight = 480 - marginLeft - titleHeight;

  public static int scrollX = 0, scrollY = 0;

  public static float density = 1f;

  public static int fontStyle = 1, fontSize = 18, lineSpacing = 12;

  public static int touchSlop = -7, tapRadius = 10;

  /**
   * Also fixed at class load while density is 1, giving 10 and 18. A later density change leaves
   * them as they are.
   */
  public static int smallGap = (int)(10 * density),
		  largeGap = (int)(18 * density);

  public static boolean vibrateEnabled = true;

  public static int animationMode = 1;

  public static int selectionStart = 0, selectionEnd = 0, pageStep = 1, pageRatio = 1,
		  scrollOffset = 0, minScroll = 128,
		  maxScroll = 128;

  public static boolean nightMode = false;

  private static String cachedPath = null;
  
  public static String versionName = "1.00";

  public static int colorBackground = -7283731, colorText = -5252262,
		  colorHighlight = -797428, colorShadow = -8471049, colorAccent = -13394764;

  public static int zoomLevel = 1;

  public static boolean fullScreen = false;
  
  public static String pageCode = "218";
  public static String bookTitle = "",	bookAuthor = "", searchText = "";

  public static String sdRoot = File.separator + "sdcard";

  /** host[:port] of the update/log/file server and of the store-list server (-Dgobook.updateServer=..., -Dgobook.storeServer=...) */
  public static String updateServer = System.getProperty("gobook.updateServer", "203.0.113.10"),
		  storeServer = System.getProperty("gobook.storeServer", "203.0.113.14");

  public static String version = "1.4", pagePath = "";

  public static int scrollLimit = 0;
}
