/*
 * Runnable that downloads from the URL stored by the last check into the app's data directory.
 */
package com.belsanex.hotupdate;

import com.belsanex.hotupdate.info.AppInfo;

/*
 * 下载更新文件
 */
final class PatchDownloadTask implements Runnable {
    private HotUpdateManager manager;

    PatchDownloadTask(HotUpdateManager m) {
        this.manager = m;
    }

    @Override
    public void run() {

        manager.downloadFile(manager.updateUrl, AppInfo.getDataDir());
    }
}
