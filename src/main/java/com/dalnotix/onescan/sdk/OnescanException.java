package com.dalnotix.onescan.sdk;

/**
 * This class wraps any exceptions (both caught and unknown) encountered while attempting to call methods on Onescan.
 */
public class OnescanException extends Exception
{
    /**
     * Constructs a new OnescanException
     */
    public OnescanException() { super(); }

    /**
     * Constructs a new OnescanException with the supplied message
     * @param message The exception message
     */
    public OnescanException(String message) { super(message); }

    /**
     * Constructs a new OnescanException with the supplied message and throwable
     * @param message The exception message
     * @param throwable The original exception
     */
    public OnescanException(String message, Throwable throwable) { super(message, throwable); }

    /**
     * Constructs a new OnescanException with the supplied throwable
     * @param throwable The original exception
     */
    public OnescanException(Throwable throwable) { super(throwable); }
}
