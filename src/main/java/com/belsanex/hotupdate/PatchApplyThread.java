/*
 * Worker thread for patch updates: rebuilds the new APK from the installed APK and the downloaded
 * patch through the native library, then posts status 5 when its signature matches, or 2
 * otherwise.
 */
package com.belsanex.hotupdate;

import android.util.Log;

import com.cundong.utils.PatchUtils;

import java.io.File;

/*
 * 合并patch和源apk线程
 * 1、调用C库，生成新的apk
 * 2、进行签名比较
 */
final class PatchApplyThread extends Thread {

    private HotUpdateManager manager;
    PatchApplyThread(HotUpdateManager m) {
        this.manager = m;
    }

    @Override
    public void run(){
        //调用C库进行合并
        File file = new File(HotUpdateManager.newApkPath);
        if(file.exists()){
            file.delete();
        }
        int r = PatchUtils.patch(manager.apkPath, HotUpdateManager.newApkPath, HotUpdateManager.downloadPath);
        Log.e(manager.logTag, "" + r);

        // A return value of 0 is the only outcome treated as success.
        if(r == 0){
            //做签名验证
            if(manager.isSignatureMatch()){
                manager.postStatus(5, "");
            }else{
                manager.postStatus(2, "");
            }
        }else{
            manager.postStatus(2, "");
        }

    }
}
