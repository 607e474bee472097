/* Stand-in for the business platform (kd.bos), which is not available here. */
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(String message) {
        super(message);
    }
}
