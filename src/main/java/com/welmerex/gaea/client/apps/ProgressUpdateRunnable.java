/*
 * Applies one progress report to every DownloadManager entry whose index matches, scanning from
 * last to first, and asks the manager to notify each updated entry. It reads
 * DownloadManager.instance, not its stored manager.
 */
package com.welmerex.gaea.client.apps;

final class ProgressUpdateRunnable implements Runnable {
    final int totalSize;
    final int progress;
    final int index;
    final DownloadManager manager;

    ProgressUpdateRunnable(DownloadManager ego, int index, int totalSize, int progress) {
        this.manager = ego;
        this.index = index;
        this.totalSize = totalSize;
        this.progress = progress;
    }

    public void run() {
        int i = 0;
        i = DownloadManager.instance.getCount(i);
        for (int j = i - 1; j >= 0; j--) {
            DownloadInfo downloadinfo = DownloadManager.instance.getTask(0, j);
            if (downloadinfo.index != this.index) {
                continue;
            }
            // A zero total is filled from the reported size. If both are zero, current 0 >= total
            // 0 skips the entry and nothing is reported.
            if (downloadinfo.total == 0 && totalSize > 0) {
            	downloadinfo.total = totalSize;
            }
            if (downloadinfo.current >= downloadinfo.total) {
                continue;
            }
            if (downloadinfo.resumable) {
                // A resumable download adds to the bytes already loaded; for example, loaded 4000
                // plus progress 1000 gives current 5000.
                downloadinfo.current = downloadinfo.loaded + this.progress;
            } else {
                downloadinfo.current = this.progress;
            }
            DownloadManager.instance.notifyProgress(downloadinfo);
            if (downloadinfo.current >= downloadinfo.total) {
            }
        }

    }
}
