/*
 * Holds one static flag that other classes read and write directly, with no synchronisation.
 */
package util;

/**
 * State shared by the screen and the notification: playing is true while the service has been
 * asked to record, by MainActivity or by the notification's resume button.
 */
public class PlaybackState {
    public static boolean playing;
}
