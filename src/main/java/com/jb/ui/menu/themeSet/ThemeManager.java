/*
 * Builds and holds the day and night theme lists as a lazily created singleton. The constructor
 * makes themeDir/icon and deletes leftover .td files, then adds the built-in themes from the
 * theme.xml asset, then downloaded .zip archives whose ids lie above the default slots, and last
 * the default slots, each filled from its archive if present or else by a placeholder. Each theme
 * is a PageState whose wordCount is its id; ThemeGridView and ThemeAdapter share these lists, and
 * updateTheme swaps a freshly downloaded archive into its slot.
 */
package com.jb.ui.menu.themeSet;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;

import com.jb.book.page.PageState;
import com.jb.book.config.Settings2;
import com.jb.gobook.GOBook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class ThemeManager {
    /**
     * Created on the first getInstance call; the lists then live as long as the class does.
     */
    private static ThemeManager instance = null;
    public ArrayList dayThemes = new ArrayList();
    public ArrayList nightThemes = new ArrayList();
    private boolean initialized = true;
    public Typeface typeface;

    private ThemeManager() {
        NodeList elementsByTagName;
        NodeList elementsByTagName2;
        if (this.typeface == null) {
            this.typeface = Typeface.create(Typeface.DEFAULT, 0);
        }
        try {
            // Thumbnails of downloaded themes are copied here by parseZipTheme; a failure to
            // create the folder is ignored.
            File file = new File(new StringBuilder(String.valueOf(ThemeGridView.themeDir)).append(File.separator).append("icon").toString());
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
        }
        // Remove unfinished downloads
        File[] listFiles = new File(ThemeGridView.themeDir).listFiles(new ThemeFileFilter(this));
        // listFiles returns null when themeDir is missing or unreadable, leaving nothing to clean
        // up.
        if (listFiles != null) {
            for (File delete : listFiles) {
                delete.delete();
            }
        }
        DocumentBuilder documentBuilder = null;
        DocumentBuilderFactory newInstance = DocumentBuilderFactory.newInstance();
        try {
            documentBuilder = newInstance.newDocumentBuilder();
        } catch (ParserConfigurationException e2) {
            e2.printStackTrace();
        }
        Document document;
        try {
            // theme.xml holds dayTheme and nightTheme elements whose theme children are the
            // built-in themes.
            InputStream open = GOBook.getInstance().getResources().getAssets().open("theme.xml");
            try {
                document = documentBuilder.parse(open);
                if (document != null) {
                    Element documentElement = document.getDocumentElement();
                    elementsByTagName = documentElement.getElementsByTagName("dayTheme");
                    // The nightTheme lookup sits inside this check, so night built-ins load only
                    // when a dayTheme element exists.
                    if (elementsByTagName.getLength() > 0) {
                        elementsByTagName2 = elementsByTagName.item(0).getChildNodes();
                        parseThemes(this.dayThemes, elementsByTagName2);
                        elementsByTagName = documentElement.getElementsByTagName("nightTheme");
                        if (elementsByTagName.getLength() > 0) {
                            elementsByTagName2 = elementsByTagName.item(0).getChildNodes();
                            parseThemes(this.nightThemes, elementsByTagName2);
                        }
                    }
                }
            } catch (SAXException e3) {
                e3.printStackTrace();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
            // Parse errors are logged and the lists keep whatever was added before them.
            open.close();
        } catch (IOException e5) {
            e5.printStackTrace();
        }
        // This order sets grid order: built-ins, then downloaded archives, then the default slots.
        loadThemes();
        addDefaultThemes();
    }

    private static PageState parseZipTheme(ZipFile zipFile) {
        PageState pageState = null;
        // getName is the archive's path; for a name like theme_0_6.zip, split[1] is "0", which
        // selects the dayTheme section of config.xml, and any other number selects nightTheme.
        String[] split = zipFile.getName().split("_");
        DocumentBuilderFactory newInstance = DocumentBuilderFactory.newInstance();
        try {
            Document parse = newInstance.newDocumentBuilder().parse(zipFile.getInputStream(zipFile.getEntry("config.xml")));
            NodeList elementsByTagName = Integer.parseInt(split[1]) == 0 ? parse.getDocumentElement().getElementsByTagName("dayTheme") : parse.getDocumentElement().getElementsByTagName("nightTheme");
            // Only the first theme element of that section is used.
            Node item = ((Element) elementsByTagName.item(0)).getElementsByTagName("theme").item(0);
            pageState = parseTheme(item);
            ZipEntry iconEntry = zipFile.getEntry("icon.jpg");
            File iconDir = new File(new StringBuilder(String.valueOf(ThemeGridView.themeDir)).append(File.separator).append("icon").toString());
            File file = new File(new StringBuilder(String.valueOf(ThemeGridView.themeDir)).append(File.separator).append("icon").append(File.separator).append(pageState.footer).toString());
            // A thumbnail name that resolves outside the icon folder, for example one containing
            // ../, rejects the whole archive with null.
            if (!isInsideFolder(iconDir, file)) {
                return null;
            }
            // copyStream leaves an existing file alone, so the icon is extracted once.
            copyStream(zipFile.getInputStream(iconEntry), file);
            pageState.cover = BitmapFactory.decodeStream(zipFile.getInputStream(zipFile.getEntry("background.jpg")));
        } catch (Exception e) {
            // Any failure (missing entry, bad XML, bad number) is logged; the PageState is
            // returned partly filled, or null if parseTheme had not finished.
            e.printStackTrace();
        }
        return pageState;
    }

    private static PageState parseTheme(Node node) {
        int i = 0;
        // Parsed themes use PageState(1); placeholders in addDefaultThemes use PageState(2).
        PageState pageState = new PageState(1);
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null && attributes.getLength() > 0) {
            // The id is the first attribute whatever its name, e.g. <theme id="6"> gives wordCount
            // 6; with no attributes wordCount keeps the value PageState(1) gave it.
            Node item = attributes.item(0);
            pageState.wordCount = Integer.parseInt(item.getNodeValue());
        }
        NodeList childNodes = node.getChildNodes();
        int length = childNodes.getLength();
        while (i < length) {
            Node item2 = childNodes.item(i);
            String nodeName = item2.getNodeName();
            NodeList childNodes2 = item2.getChildNodes();
            if (childNodes2.getLength() > 0) {
                // Only the first child, the element text, is read; empty elements are skipped.
                String nodeValue = childNodes2.item(0).getNodeValue();
                // Each XML name fills the PageState field named in its branch, which differs from
                // it, e.g. textColor goes to backColor; an unparseable colour makes
                // Color.parseColor throw IllegalArgumentException out of this method.
                if (nodeName.equalsIgnoreCase("transparentColor")) {
                    pageState.flags = Color.parseColor(nodeValue);
                } else if (nodeName.equalsIgnoreCase("shadowColor")) {
                    pageState.overlayColor = Color.parseColor(nodeValue);
                } else if (nodeName.equalsIgnoreCase("cuspColor")) {
                    pageState.shadowColor = Color.parseColor(nodeValue);
                } else if (nodeName.equalsIgnoreCase("backColor")) {
                    pageState.lineColor = Color.parseColor(nodeValue);
                } else if (nodeName.equalsIgnoreCase("textColor")) {
                    pageState.backColor = Color.parseColor(nodeValue);
                } else if (nodeName.equalsIgnoreCase("titleColor")) {
                    pageState.textColor = Color.parseColor(nodeValue);
                } else if (nodeName.equalsIgnoreCase("thumbnail")) {
                    // thumbnail becomes footer: an asset name for built-ins, a file name under
                    // themeDir/icon for archives.
                    pageState.footer = nodeValue;
                }
            }
            i++;
        }
        return pageState;
    }

    public static ThemeManager getInstance() {
        // Not synchronized; the constructor's disk and XML work runs on the first caller's thread.
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Canonical paths resolve .. and links; the trailing separator stops a sibling such as
        // icon2 from passing as inside icon.
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private static void copyStream(InputStream inputStream, File file) throws IOException {
        // An existing file is kept and nothing is read from the stream.
        if (!file.exists()) {
            OutputStream fileOutputStream = new FileOutputStream(file);
            byte[] bArr = new byte[262144];
            while (true) {
                int read = inputStream.read(bArr);
                // Copies until read reports end of stream (-1), then closes both streams.
                if (read > 0) {
                    fileOutputStream.write(bArr, 0, read);
                } else {
                    inputStream.close();
                    fileOutputStream.close();
                    return;
                }
            }
        }
    }

    private static void parseThemes(ArrayList arrayList, NodeList nodeList) {
        Node item;
        int length = nodeList.getLength();
        for (int i = 0; i < length; i++) {
            item = nodeList.item(i);
            // Text and whitespace nodes between elements fail the name check and are skipped.
            if (item.getNodeName().equalsIgnoreCase("theme")) {
                arrayList.add(parseTheme(item));
            }
        }
    }

    private static File[] listThemeFiles(String str) {
        return new File(str).listFiles(new ZipFileFilter());
    }

    private static PageState findTheme(int i, int i2) {
        File[] listThemeFiles = listThemeFiles(ThemeGridView.themeDir);
        if (listThemeFiles == null || listThemeFiles.length == 0) {
            return null;
        }
        for (File file : listThemeFiles) {
            // Archive names carry the day/night flag and the theme id: <name>_<flag>_<id>.zip
            String[] split = file.getName().replace(".", "_").split("_");
            try {
                // E.g. theme_1_4.zip becomes theme, 1, 4, zip and matches findTheme(1, 4); a name
                // lacking both numbers throws, is logged, and the search moves on.
                if (Integer.parseInt(split[1]) == i && Integer.parseInt(split[2]) == i2) {
                    ZipFile zipFile = new ZipFile(file);
                    // The first matching archive wins; if it fails to parse, its result is
                    // returned without trying later files.
                    return parseZipTheme(zipFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void loadThemes() {
        File[] listThemeFiles = listThemeFiles(ThemeGridView.themeDir);
        if (listThemeFiles != null && listThemeFiles.length != 0) {
            try {
                for (File file : listThemeFiles) {
                    // One try covers the whole loop, so an archive that fails to open stops
                    // loading for all later ones.
                    ZipFile zipFile = new ZipFile(file);
                    String name = zipFile.getName();
                    // Splits the path without replacing dots, so split[1] is the day/night flag as
                    // in parseZipTheme.
                    String[] split = name.split("_");
                    PageState parseZipTheme = parseZipTheme(zipFile);
                    if (parseZipTheme != null) {
                        if (Integer.parseInt(split[1]) == 0) {
                            // Day ids up to 7 and night ids up to 4 are left out here; slots 5 to
                            // 7 and night 4 come in through addDefaultThemes instead, so e.g.
                            // theme_0_6.zip is listed once, by findTheme(0, 6).
                            if (parseZipTheme.wordCount > 7) {
                                this.dayThemes.add(parseZipTheme);
                            }
                        } else if (parseZipTheme.wordCount > 4) {
                            this.nightThemes.add(parseZipTheme);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addDefaultThemes() {
        PageState pageState;
        // Day slots 5, 6 and 7 each use their downloaded archive when one exists, else a
        // placeholder whose footer names a bundled thumbnail and whose author holds the archive's
        // address on Settings2.updateServer.
        for (int i = 5; i < 8; i++) {
            pageState = findTheme(0, i);
            if (pageState == null) {
                pageState = new PageState(2);
                // charCount records the list, 0 for day and 1 for night, which ThemeAdapter reads
                // when choosing the asset thumbnail.
                pageState.charCount = 0;
                pageState.footer = "day" + i + ".jpg";
                pageState.author = "http://" + Settings2.updateServer + "/soft/gobook/GOBook_Backgroud/theme_0_" + i + ".zip";
                pageState.wordCount = i;
            }
            this.dayThemes.add(pageState);
        }
        for (int i2 = 4; i2 < 5; i2++) {
            pageState = findTheme(1, 4);
            if (pageState == null) {
                pageState = new PageState(2);
                pageState.charCount = 1;
                pageState.footer = "night" + 4 + ".jpg";
                pageState.author = "http://" + Settings2.updateServer + "/soft/gobook/GOBook_Backgroud/theme_1_" + 4 + ".zip";
                pageState.wordCount = 4;
            }
            this.nightThemes.add(pageState);
        }
    }

    public final PageState getTheme(int i, int i2) {
        PageState pageState;
        Iterator it;
        if (i == 0) {
            it = this.dayThemes.iterator();
            while (true) {
                // Linear search by id; pageState is reset to null each pass, so after the loop it
                // is non-null only on a match.
                pageState = null;
                if (it.hasNext()) {
                    pageState = (PageState) it.next();
                    if (pageState.wordCount == i2) {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (pageState != null) {
                return pageState;
            }
            // No match falls back to the first day theme and resets Settings2.pageStep to 0; e.g.
            // getTheme(0, 9) with no id 9 returns dayThemes.get(0).
            if (this.dayThemes.size() > 0) {
                pageState = (PageState) this.dayThemes.get(0);
                Settings2.pageStep = 0;
                return pageState;
            }
            // An empty list yields a fresh PageState(1) that is not added to the list.
            pageState = new PageState(1);
            Settings2.pageStep = 0;
            return pageState;
        } else if (i != 1) {
            return null;
        } else {
            it = this.nightThemes.iterator();
            while (true) {
                pageState = null;
                if (it.hasNext()) {
                    pageState = (PageState) it.next();
                    if (pageState.wordCount == i2) {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (pageState != null) {
                return pageState;
            }
            if (this.nightThemes.size() > 0) {
                pageState = (PageState) this.nightThemes.get(0);
                // Same fallback for night, resetting Settings2.pageRatio instead.
                Settings2.pageRatio = 0;
                return pageState;
            }
            pageState = new PageState(1);
            Settings2.pageRatio = 0;
            return pageState;
        }
    }

    public final void updateTheme(PageState pageState, boolean z) {
        int i = 0;
        PageState findTheme;
        if (z) {
            // Re-reads the archive for this id; if it is not on the card, nothing changes.
            findTheme = findTheme(0, pageState.wordCount);
            if (findTheme != null) {
                while (i < this.dayThemes.size()) {
                    // Replacing at the same index keeps the grid position, so selectedIndex still
                    // points at it; an id not yet listed is appended.
                    if (((PageState) this.dayThemes.get(i)).wordCount == findTheme.wordCount) {
                        this.dayThemes.remove(i);
                        this.dayThemes.add(i, findTheme);
                        return;
                    }
                    i++;
                }
                this.dayThemes.add(findTheme);
                return;
            }
            return;
        }
        findTheme = findTheme(1, pageState.wordCount);
        if (findTheme != null) {
            while (i < this.nightThemes.size()) {
                if (((PageState) this.nightThemes.get(i)).wordCount == findTheme.wordCount) {
                    this.nightThemes.remove(i);
                    this.nightThemes.add(i, findTheme);
                    return;
                }
                i++;
            }
            this.nightThemes.add(findTheme);
        }
    }

    /**
     * Linear scan of dayThemes for an entry with this id; hasNightTheme does the same over
     * nightThemes.
     */
    public final boolean hasDayTheme(int i) {
        Iterator it = this.dayThemes.iterator();
        while (it.hasNext()) {
            if (((PageState) it.next()).wordCount == i) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasNightTheme(int i) {
        Iterator it = this.nightThemes.iterator();
        while (it.hasNext()) {
            if (((PageState) it.next()).wordCount == i) {
                return true;
            }
        }
        return false;
    }
}
