package com.dalsarix.cutpasteframes.util;

/**
 * Exception thrown when something goes wrong with in-app billing.
 * An IabException has an associated BillingResult (an error).
 * To get the result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception
{
    BillingResult result;

    public IabException(BillingResult r)
    {
        this(r, null);
    }

    public BillingResult getResult()
    {
        return result;
    }

    /**
     * Every other constructor ends here, so the message always comes from the result and
     * getResult() returns the BillingResult passed in or built from the code and message.
     */
    public IabException(int response, String message)
    {
        this(new BillingResult(response, message));
    }

    public IabException(BillingResult r, Exception cause)
    {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause)
    {
        this(new BillingResult(response, message), cause);
    }
}
