/*
 * Keeps an in-memory queue of download threads alongside the download database. addTask checks the
 * stored row and the local file, then queues a thread that carries both the caller's listeners and
 * the registered ones. pauseTask and deleteTask take threads out through removeTask, which lowers
 * the active count and starts waiting threads. The read methods build items from database rows,
 * where an item's taskId holds the download URL and its url holds the local file path.
 */
package com.jb.bookstore.download;

import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class DownloadManager {
    private static DownloadManager instance;
    /**
     * Threads are matched by getKey, which is the download URL; every lookup below scans this list
     * in order.
     */
    private List<DownloadThread> tasks = new ArrayList<DownloadThread>();
    private List<DownloadListener> listeners = new ArrayList<DownloadListener>();
    /**
     * Raised for each thread started in startPendingTasks and lowered for each removal in
     * removeTask.
     */
    private int activeCount = 0;

    private DownloadManager() {
    }


    /**
     * Returns 0 when a queued thread has the item's task id. Otherwise, a missing local file
     * resets the row to 0 bytes and state 0 and returns -1. If the file is there, the stored order
     * maps 1 to 2, 0 to 1 and anything else to 3, so order -1 gives 3. The result is also set on
     * the item, and a null item gives -1.
     */
    private int checkTaskState(DownloadItem item) {
        if (item != null) {
            int size = tasks.size();
            for (int i = 0; i < size; i++) {
                final DownloadThread task = tasks.get(i);
                if (task.getKey().equals(item.getTaskId())) {
                    return 0;
                }
            }
            final DownloadDb dbAdapter = DownloadDb.getInstance();
            final String url = item.getUrl();
            if (url != null) {
                File file = new File(url);
                if ( !file.exists() ) {
                    // 在任务列表中找不到对应的任务,同时本地文件已经被删除
                    dbAdapter.updateProgress(item.getTaskId(), 0, 0);
                    item.setState(-1);
                    return -1;
                }
            }
            int order = item.getOrder();
            int state = order == 1 ? 2 : order == 0 ? 1 : 3;
            item.setState(state);
            return state;
        }
        return -1;
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }

        return instance;
    }

    /**
     * A name starting with "." is treated as an extension and gets a prefix taken from the URL's
     * text between its last slash and its last dot. For ".../dir/book.x" with ".x", the prefix is
     * "book" and the name becomes "book.x". When there is no dot after the last slash, end < start
     * and a random UUID becomes the prefix instead. Tab, newline, carriage-return and backspace
     * characters are then stripped.
     */
    private static String buildFileName(String url, String fileName) {
        String name = fileName;
        if ( name.startsWith( "." ) )
        {
            int start = url.lastIndexOf( "/" ) + 1;
            int end = url.lastIndexOf( "." );
            String prefixName = end >= start ? url.substring( start, end ) : null;
            if ( prefixName == null )
            {
                prefixName = UUID.randomUUID() + name;
            }
            else
            {
                prefixName += name;
            }
            name = prefixName;
        }

        String fileName2 = name.replaceAll("[\t\n\r\b]", "");

        return fileName2;
    }

    /**
     * Column indexes follow DownloadDb's projection: id, url, start pos, end pos, state, path,
     * can-resume. So the item's order is the stored state, its taskId is the URL and its url is
     * the path.
     */
    private static void fillTask(Cursor query, DownloadItem item) {
        item.setSlot(query.getInt(0));
        item.setTaskId(query.getString(1));
        item.setDownloadedSize(query.getInt(2));
        item.setTotalSize(query.getInt(3));
        item.setOrder(query.getInt(4));
        item.setUrl(query.getString(5));
        item.setResumable(query.getInt(6));
    }

    private void startPendingTasks() {
        // The limit of 2 is checked once on entry; after that, each thread with status -1 is
        // started and counted.
        if (tasks == null || tasks.size() <= 0 || activeCount >= 2) {
            return;
        }

        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            final DownloadThread task = tasks.get(i);
            if (task.getStatus() == -1) {
                task.start();
                activeCount += 1;
            }
        }
    }

    /**
     * Returns an item built from the first matching row, or null when no row has this URL; the
     * cursor is closed either way.
     */
    public static DownloadItem getTaskByUrl(String url) {
        DownloadDb dbAdapter = DownloadDb.getInstance();
        Cursor query = dbAdapter.queryByUrl(url);
        DownloadItem dls = null;

        if ( query.moveToNext() ) {
            dls = new DownloadItem();
            fillTask(query, dls);
        }
        query.close();

        return dls;
    }

    /**
     * Builds items for one requested state from every row, newest id first, and may rewrite rows
     * while doing so.
     */
    public final List getTasksByState( int order ) {
        DownloadDb dbAdapter = DownloadDb.getInstance();

        Cursor query = dbAdapter.queryAll();
        List items = new ArrayList();
        while (query.moveToNext()) {
            DownloadItem item = new DownloadItem();
            fillTask(query, item);
            int taskOrder = item.getOrder();
            String url = item.getUrl();
            boolean isExits = false;

            File file = new File( url );
            if ( file.isFile() && file.exists() ) {
                long currentFileSize = file.length();

                // Keeps the stored size in step with the file on disk: a 500-byte file over a
                // stored 300 updates the row to 500, with the state unchanged.
                if (currentFileSize != item.getDownloadedSize()) {
                    item.setDownloadedSize(currentFileSize);
                    dbAdapter.updateProgress(item.getTaskId(), currentFileSize, item.getOrder());
                }
                isExits = true;
            } else {
                // With no file and storage mounted, the row stays out only when the request and
                // its state are both 1, and any state except -1 is reset to 0 bytes and state 0 in
                // both item and row. Unmounted storage always leaves the row out.
                boolean flag = StorageUtil.isStorageMounted();
                if ( flag ) {
                    if ( order != 1 || taskOrder != 1 ) {
                        isExits = true;
                    } else {
                        isExits = false;
                    }

                    if ( taskOrder != -1 ) {
                        item.setDownloadedSize(0);
                        item.setOrder(0);
                        dbAdapter.updateProgress(item.getTaskId(), 0, 0);
                        taskOrder = 0;
                    }
                } else {
                    isExits = false;
                }
            }

            // Rows with state -1 also appear when state 0 is requested. Example: request 0, state
            // 1, file gone, storage mounted; the row is reset to 0, so it matches and is added.
            if ( ( isExits && taskOrder == order ) || ( order == 0 && taskOrder == -1 ) ) {
                checkTaskState(item);
                items.add(item);
            }
        }
        query.close();
        return items;
    }

    /**
     * Attaches the listener to every thread already queued, and keeps it so each thread addTask
     * creates later gets it too.
     */
    public final void addListener(DownloadListener listener) {
        List<DownloadThread> tasks = this.tasks;
        int taskSize = tasks.size();

        for (int i = 0; i < taskSize; i++) {
            final DownloadThread task = tasks.get(i);
            task.addListener(listener);
        }
        listeners.add(listener);
    }

    /**
     * Tasks added later no longer get this listener. Tasks already queued keep it until they end.
     */
    public final void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public final void pauseTask(String url) {
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            final DownloadThread task = tasks.get(i);
            // The break matters because removeTask shrinks the list, so the stale size would run
            // past its end.
            if (task.getKey().equals(url)) {
                task.cancel();
                removeTask(url);
                break;
            }
        }
    }

    /**
     * Does nothing when a thread for this URL, compared case-insensitively, is already queued, or
     * when external storage is not mounted.
     */
    public final synchronized void addTask(String url, String name, String dir, List listeners) {
        DownloadThread theTask = null;
        for ( DownloadThread task : this.tasks ) {
            if ( task.getKey().equalsIgnoreCase( url ) ) {
                theTask = task;
                break;
            }
        }

        if ( theTask == null ) {
            String fileName = buildFileName(url, name);
            DownloadDb db = DownloadDb.getInstance();
            String path = null;
            long startPos = 0;
            long endPos = 0;

            boolean storageMounted = StorageUtil.isStorageMounted();
            if ( storageMounted ) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }

            if ( path != null ) {
                path += dir;
                File parentDir = new File(path);
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }

                Cursor query = db.queryByUrl(url);
                // An existing row decides the start point. State 1 with its file present queues
                // nothing. A missing file replaces the row with a fresh one at 0. A present but
                // non-resumable file is deleted and the row reset to 0. Otherwise the stored
                // positions are resumed.
                if (query.moveToNext()) {
                    startPos = query.getInt(2);
                    endPos = query.getInt(3);
                    int state = query.getInt(4);
                    String dbPath = query.getString(5);
                    boolean resumable = query.getInt(6) == 1;
                    File file = new File(dbPath);

                    if ( state == 1 && file.exists() ) {
                        query.close();
                        return;
                    }

                    if ( !file.exists() ) {
                        db.deleteTask( url );
                        db.insertTask( url, path + fileName );
                        endPos = 0;
                        startPos = 0;
                    } else if ( !resumable ) {
                        file.delete();
                        startPos = endPos = 0;
                        db.updateProgress(url, 0, 0);
                    }
                } else {
                    // With no row yet, one is inserted at position 0, with the file placed under
                    // the storage dir plus dir.
                    db.insertTask(url, path + buildFileName(url, fileName));
                }

                query.close();
                final DownloadThread task = new DownloadThread(url, listeners, (int) startPos, (int) endPos, db, path, fileName);

                List eventListeners = this.listeners;
                if (eventListeners != null) {
                    int size2 = eventListeners.size();
                    for ( int i = 0; i < size2; i++ ) {
                        final DownloadListener listener = (DownloadListener) eventListeners.get(i);
                        task.addListener(listener);
                    }
                }

                tasks.add(task);

                // The new thread is only queued here; startPendingTasks decides whether it starts
                // now.
                startPendingTasks();
            }
        }
    }

    /**
     * Both size getters read only queued threads and return -1 for a URL that has no thread.
     */
    public final long getDownloadedSize( String url )
    {
        for ( DownloadThread task : tasks ) {
            if ( task.getKey().equals(url) ) {
                return task.getStartPosition();
            }
        }

        return -1;
    }

    public final int getTaskState(String url) {
        DownloadItem taskByUrl = getTaskByUrl(url);
        // A URL with no row gives -1 through checkTaskState's null case.
        return checkTaskState(taskByUrl);
    }

    public final long getTotalSize(String url) {
        for ( DownloadThread task : this.tasks ) {
            if ( task.getKey().equals(url) ) {
                return task.getContentLength();
            }
        }

        return -1;
    }

    /**
     * A queued thread is cancelled, dequeued, saved and its file deleted, and true is returned.
     * With no thread, only the database row is deleted, and the result tells whether one existed.
     */
    public final boolean deleteTask( String url )
    {
        boolean isTaskDeleted = false;
        final int size = this.tasks.size();
        int i = 0;
        while ( i < size )
        {
            DownloadThread task = (DownloadThread)this.tasks.get( i );
            String taskKey = task.getKey();
            boolean isKeysMatch = taskKey.equals( url );
            if ( isKeysMatch )
            {
                task.cancel();
                removeTask( url );
                task.saveToDatabase();
                task.deleteFile();
                isTaskDeleted = true;
                break;
            }
            i += 1;
        }
        if ( isTaskDeleted == false )
        {
            DownloadDb adapter = DownloadDb.getInstance();
            boolean isTaskDeletedFromDb = adapter.deleteTask( url );
            return isTaskDeletedFromDb;
        }
        else
        {
            return isTaskDeleted;
        }
    }

    /**
     * Removing a thread also clears its listener list and frees one active slot before starting
     * waiting threads; the break stops the loop once the list has shrunk.
     */
    public final synchronized void removeTask( String downloadKey ) {
        int index = 0;
        final int taskCount = this.tasks.size();

        while ( index < taskCount ) {
            DownloadThread task = (DownloadThread)this.tasks.get( index );
            String key = task.getKey();
            boolean isKeysMatch = key.equals( downloadKey );

            if ( isKeysMatch ) {
                this.tasks.remove( index );
                List listeners = task.getListeners();
                listeners.clear();
                this.activeCount -= 1;

                this.startPendingTasks();
                break;
            }

            index += 1;
        }
    }
}
