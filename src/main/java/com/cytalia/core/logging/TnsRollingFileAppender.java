package com.cytalia.core.logging;

import ch.qos.logback.core.rolling.RollingFileAppender;

import com.cytalia.core.Env;

import java.io.File;

public class TnsRollingFileAppender<E> extends RollingFileAppender<E>  {
    /** 
     * Sets the destination file, resolved against the logging directory.
     */
    public void setFile(String file) {
    	 super.setFile(new File(Env.getLoggingPath(), file).getAbsolutePath());
    }
}
