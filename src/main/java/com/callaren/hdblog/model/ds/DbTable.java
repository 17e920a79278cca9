package com.callaren.hdblog.model.ds;

import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the table rows: they travel as Parcelables and stamp their
 * created/modified columns with getNowDate().
 */
public abstract class DbTable implements Parcelable {

    protected String getNowDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date());
    }
}
