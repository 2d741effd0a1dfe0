/*
 * A plain mutable holder that ErrorMapper fills field by field. Empty subclasses give each kind of
 * failure its own type, so subscribers can tell them apart.
 */
package co.ralbelix.common.domain.models.errors;

/**
 * A failure posted on the buses. name and message come from the server's answer when there is
 * one; a request that never got an answer is a network type error.
 */
public class Error {
    /**
     * name and message start empty rather than null, so a failure without a server answer still
     * gives usable text; status stays 0 when no response came back.
     */
    private String name = "";
    private String message = "";
    private int status;
    private boolean retrofitError;
    private boolean networkTypeError;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean hasRetrofitError() {
        return retrofitError;
    }

    public void setRetrofitError(boolean retrofitError) {
        this.retrofitError = retrofitError;
    }

    public boolean isNetworkTypeError() {
        return networkTypeError;
    }

    public void setNetworkTypeError(boolean networkTypeError) {
        this.networkTypeError = networkTypeError;
    }
}
