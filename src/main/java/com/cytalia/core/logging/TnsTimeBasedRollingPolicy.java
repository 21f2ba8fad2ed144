package com.cytalia.core.logging;

import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.cytalia.core.Env;

import java.io.File;

public class TnsTimeBasedRollingPolicy<E> extends TimeBasedRollingPolicy<E>  {
    /** 
     * Sets the file name pattern, resolved against the logging directory.
     */
    public void setFileNamePattern(String fnp) {
    	 super.setFileNamePattern(new File(Env.getLoggingPath(), fnp).getAbsolutePath());
    }
}
