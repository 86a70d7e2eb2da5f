/*
 * Stand-in for the SenRui reader SDK (sunrise.api), which no registry serves. clear() forgets
 * what a read leaves behind; SRBluetoothCardReader's reads hand the card straight to the caller's
 * handler and leave nothing, so there is nothing to forget.
 */
package sunrise.api;

public class CommonUtil {

    public static void clear() {
    }
}
