/*
 * Extracts a zip archive entry by entry into the folder given at construction, copying each file
 * through one 8 KB buffer. Directory entries become folders, and file entries get their parent
 * folders made first. An IOException is logged and ends the extraction, and entries written before
 * it stay on disk.
 */
package com.galretia.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip file into a folder (given with a trailing "/").
 */
public class Unzip {
	private String zipFile;
	private String location;

	public Unzip(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip() {
		try {
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			try {
				byte[] buffer = new byte[8192];
				ZipEntry ze;
				while ((ze = zin.getNextEntry()) != null) {
					File target = new File(location, ze.getName());
					if (ze.isDirectory()) {
						target.mkdirs();
					} else {
						target.getParentFile().mkdirs();
						FileOutputStream fout = new FileOutputStream(target);
						try {
							int count;
							// read returns -1 at the end of the current entry, not of the archive,
							// so this loop copies one file; closeEntry then moves the stream on.
							while ((count = zin.read(buffer)) != -1) {
								fout.write(buffer, 0, count);
							}
						} finally {
							fout.close();
						}
					}
					zin.closeEntry();
				}
			} finally {
				zin.close();
			}
		} catch (IOException e) {
			Log.e("Unzip", "unzip", e);
		}
	}
}
