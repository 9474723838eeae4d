/*
 * Describes one book entry in a list (item type 0): database id and group, source and local paths,
 * reading progress, display size, cover and rating, and for some records a download task with its
 * total. The eighteen-argument constructor sets every field. The shorter ones build an unsaved
 * record with id -1 and version -1, and put a random 0 to 2 from randomKind() into lastChapter.
 */
package com.jb.data;

import android.graphics.Bitmap;

import com.jb.download.DownloadTask;

public final class BookRecord extends ListItem {
    public int kind;
    public String coverUrl;
    public boolean hidden;

    public int id;
    public int group;
    public String path;
    public String localPath;
    public int fileType;
    public String subtitle;
    public int lastChapter;
    public String title;
    public int width;
    public int height;
    public float progress;
    public int progressPage;

    public int pageIndex;
    public int version;
    public DownloadTask reader;
    // download total of a kind-1 record (DownloadTask.getContentLength), for the shelf's progress bar
    public int progressMax;
    public Bitmap cover;
    public int rating;
    public float scale;

    public BookRecord() {
        super((byte) 0);
        this.kind = 0;
        this.coverUrl = null;
        this.hidden = false;
        this.rating = 0;
        this.scale = 1.0f;
    }
    /**
     * Creates a new record with id -1, version -1, kind 0, zero progress and progressPage, scale
     * 1.0 and a random lastChapter.
     */
    public BookRecord(String path, String localPath, int fileType, String coverUrl) {
        this(-1, 0, path, localPath, fileType, null, randomKind(), null, 0, 0, 0.0f, 0, coverUrl, 0, -1, 0, 0, 1.0f);
    }
    public BookRecord(String path, String localPath, String coverUrl) {
        // Same as the four-argument form, but with fileType 0, progressPage -1 and kind 1.
        this(-1, 0, path, localPath, 0, null, randomKind(), null, 0, 0, 0.0f, -1, coverUrl, 0, -1, 1, 0, 1.0f);
    }
    public BookRecord(int id, int group, String path, String localPath,
               int fileType, String subtitle, int lastChapter, String title,
               int width, int height, float progress, int progressPage,
               String coverUrl, int pageIndex, int version, int kind, int rating, float scale) {
        super((byte) 0);
        // These defaults match the no-argument constructor and are overwritten by the assignments
        // below.
        this.kind = 0;
        this.coverUrl = null;
        this.hidden = false;
        this.rating = 0;
        this.scale = 1.0f;
        this.id = id;
        this.group = group;
        this.path = path;
        // Rewrites a leading /mnt/sdcard to /sdcard, so /mnt/sdcard/a.txt is stored as
        // /sdcard/a.txt. A null localPath throws NullPointerException here.
        this.localPath = localPath.replaceFirst("^/mnt/sdcard", "/sdcard");
        this.fileType = fileType;
        this.subtitle = subtitle;
        this.lastChapter = lastChapter;
        this.title = title;
        this.width = width;
        this.height = height;
        this.progress = progress;
        this.progressPage = progressPage;
        this.coverUrl = coverUrl;
        this.pageIndex = pageIndex;
        this.version = version;
        this.kind = kind;
        this.rating = rating;
        this.scale = scale;
    }
    public static int randomKind() {
        // Math.random() lies in [0, 1), so the product truncates to 0, 1 or 2; for example, 0.7
        // gives 2.1 and returns 2.
        return (int) (Math.random() * 3);
    }
    public final boolean isZeroProgress() {
        // Negative progress also counts as zero, not only exactly 0.0.
        return this.progress <= 0.0f;
    }
}
