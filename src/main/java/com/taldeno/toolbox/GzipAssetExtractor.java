/*
 * Decompresses a gzip file from the app's assets into dstFileName inside dstDirectory, replacing
 * any file already there. Bytes flow from a GZIPInputStream over the asset, through a 2048-byte
 * buffer, into a RandomAccessFile opened in "rw" mode. A finally block closes both streams whether
 * or not the copy succeeds.
 */
package com.taldeno.toolbox;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

public final class GzipAssetExtractor {

    public static void extractGzipAsset(Context context, String srcAssetName, String dstDirectory, String dstFileName) throws IOException {
        File dstDir = new File(dstDirectory);
        // Creates only the last path element, and its result is not checked, so a directory that
        // already exists is fine.
        dstDir.mkdir();

        AssetManager asman = context.getAssets();
        GZIPInputStream gzin = new GZIPInputStream(asman.open(srcAssetName));
        File f = new File(dstDirectory, dstFileName);
        // Deleting the old file first means a shorter new payload leaves no stale tail bytes,
        // which writing over the file in "rw" mode would keep.
        if (f.exists()) {
            f.delete();
        }
        RandomAccessFile dbfile = null;
        try {
            dbfile = new RandomAccessFile(f, "rw");
            dbfile.seek(0);  
            byte[] buf = new byte[2048];
            int r;
            // read returns -1 at end of stream, which ends the loop. Each chunk of r bytes is
            // appended in order.
            while ((r = gzin.read(buf)) > 0)
            	dbfile.write(buf,0,r);
        } finally {
            gzin.close();
            if (dbfile != null) dbfile.close();
        }
    }

}
