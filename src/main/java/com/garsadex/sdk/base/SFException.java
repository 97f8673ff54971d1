/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.garsadex.sdk.base;

public class SFException extends RuntimeException
{
    public SFException(String message)
    {
        super(message);
    }
}
