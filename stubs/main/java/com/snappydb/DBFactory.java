// Stand-in for SnappyDB's factory: opens the named store under the context's files dir
// (files/snappydb/<name>/), so values survive an app restart.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    public static DB open(Context context, String dbName) throws SnappydbException {
        File dir = new File(new File(context.getFilesDir(), "snappydb"), dbName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("Cannot create " + dir);
        }
        return new DB(dir);
    }
}
