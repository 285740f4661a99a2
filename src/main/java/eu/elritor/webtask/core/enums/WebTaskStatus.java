package eu.elritor.webtask.core.enums;

/**
 * This enumeration provide a specific list of different status possible in an AbsWebTask
 * according results on the request processing.
 */
public enum WebTaskStatus
{
    /**
     * Everything is ok.
     */
    OK,
    /**
     * This error type could be forced if something wrong must be done on the client side.
     */
    KO,
    /**
     * Connectivity problem.
     */
    CONNECTIVITY,
    /**
     * All bad request or/and negative response reported by webService.
     */
    BAD_REQUEST,
    /**
     * Bad response casted by wrong HTTP response code.
     */
    BAD_RESPONSE,
    /**
     * Personalized behavior, allow to publish a specific error code according its own
     * referential.
     */
    CUSTOM;

    /**
     * This field constraint this object to contain, if and only if the report WebTaskStatus is
     * {@link #CUSTOM} as a personalized error code.
     */
    private int customCode;

    /**
     * @param customCode Code to export if status matches to {@link #CUSTOM} value.
     */
    public void setCustomCode(int customCode)
    {
        // Enum constants are single shared instances, so this code is shared by every task using
        // CUSTOM, and the latest call wins. It stays 0 until set.
        this.customCode = customCode;
    }

    /**
     * @return The corresponding code.
     */
    public int getCustomCode()
    {
        return customCode;
    }
}
