/*
 * The background thread that makes nonwords for the source list, one per source (Start) or every
 * one (Generate All), and hands the results back to the main window on the event thread.
 */
package pseudo;

/// Generates nonwords off the event thread until done or asked to stop.
final class GenerateThread extends Thread {
    /** Set by the Stop button; the worker polls it and ends the run, keeping what it made. */
    volatile boolean stopGenerating = false;
}
