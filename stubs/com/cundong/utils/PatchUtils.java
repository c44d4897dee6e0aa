// Stand-in for the native bspatch library (libApkPatchLibrary): applies a BSDIFF40 patch with jbsdiff.
package com.cundong.utils;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PatchUtils {

	/** Writes newApkPath from oldApkPath and the patch: 0 on success, -1 on failure. */
	public static int patch(String oldApkPath, String newApkPath, String patchPath) {
		try (OutputStream out = new FileOutputStream(newApkPath)) {
			Patch.patch(Files.readAllBytes(Paths.get(oldApkPath)), Files.readAllBytes(Paths.get(patchPath)), out);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
