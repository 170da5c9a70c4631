package jp.co.mirezo.googleplay.purchase;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * Keeps the result so callers can read the response code, not just the message.
     */
    IabResult mResult;

    /**
     * Constructor
     * @param result The result that caused the exception.
     */
    public IabException(IabResult result) {
        // No cause is wrapped.
        this(result, null);
    }

    /**
     * Constructor
     * @param response The response code received to the exception.
     * @param message A message detailing the exception
     */
    public IabException(int response, String message) {
        // Builds the result from the raw response code and message.
        this(new IabResult(response, message));
    }

    /**
     * Constructor like {@link IabException#IabException(IabResult)}, but
     * with an extra Exception to be wrapped.
     *
     * @param result The result that caused the exception.
     * @param cause The exception to be wrapped
     */
    public IabException(IabResult result, Exception cause) {
        // The exception message is taken from the result, so result must not be null.
        super(result.getMessage(), cause);
        mResult = result;
    }

    /**
     * Constructor like {@link IabException#IabException(int, String)},
     * but with an extra Exception to be wrapped.
     *
     * @param response The response code received to the exception.
     * @param message A message detailing the exception
     * @param cause The exception to be wrapped
     */
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
