/*
 * Keeps each registered window's desktop bounds under a string id, both in memory and in a
 * preferences node, and puts them back on a current screen at registration. register reads saved
 * bounds, memory first and then the store, fits them with fit and screens, and attaches listeners
 * that call remember on every show, hide, move, resize and close. remember writes through
 * writeBounds, which restarts a one-shot timer so a burst of moves ends in a single flush. reset
 * clears memory and store, then cascades the displayable windows on the primary screen, and bumps
 * resetRevision so a restore queued by register does nothing. useStore must run before register,
 * or nothing is read or written.
 */
package pseudo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Timer;

/// Remembers and restores Swing's absolute desktop bounds for registered windows.
final class WindowPlacement {
    /**
     * Window to id, with weak keys so windows that are otherwise unreachable drop out; windows()
     * and remember only see windows present here.
     */
    private final Map<Window, String> windows = new WeakHashMap<>();
    /**
     * Marks windows that have been visible at least once, and remember persists nothing until the
     * entry is true.
     */
    private final Map<Window, Boolean> shown = new WeakHashMap<>();
    /**
     * Minimum sizes captured at registration, which restoreDefaultSize uses to relax and then
     * reapply minimums that matched the window's own size.
     */
    private final Map<Window, MinimumSize> minimumSizes = new WeakHashMap<>();
    /**
     * Latest bounds per id, checked before the store so that an id registered again reuses them;
     * entries outlive their windows until reset clears them.
     */
    private final Map<String, Rectangle> bounds = new HashMap<>();
    /**
     * writeBounds restarts this timer, so a flush happens only once writes have paused for 350 ms.
     */
    private final Timer flushTimer = new Timer(350, event -> flush());
    private Preferences store;
    /**
     * Incremented by every reset; register compares it with its captured copy to cancel its
     * deferred restore.
     */
    private long resetRevision;

    /**
     * followsWidth and followsHeight record whether the minimum equalled the window's size at
     * registration; for example, a 400x300 window with a 400x200 minimum follows only in width.
     */
    private record MinimumSize(
        Dimension size,
        boolean explicit,
        boolean followsWidth,
        boolean followsHeight
    ) {
    }

    WindowPlacement() {
        // Without this the timer would keep flushing every 350 ms after the first write.
        flushTimer.setRepeats(false);
    }

    /// Sets the preferences node that saved bounds are read from and written to.
    void useStore(Preferences preferences) {
        this.store = preferences;
    }

    void register(String id, Window window) {
        register(id, window, () -> {
        });
    }

    /// Restores the saved bounds, or runs the caller's fallback positioning when nothing is saved.
    void register(String id, Window window, Runnable positionIfNew) {
        // Captured before setBounds below changes the size, so the follows flags compare against
        // the size the caller built.
        Dimension minimum = window.getMinimumSize();
        minimumSizes.put(
            window,
            new MinimumSize(
                new Dimension(minimum),
                window.isMinimumSizeSet(),
                minimum.width == window.getWidth(),
                minimum.height == window.getHeight()
            )
        );
        // Remember the reset revision so a later reset cancels the deferred restore below.
        long registrationRevision = resetRevision;
        Rectangle saved = bounds.get(id);
        if (saved == null && store != null) {
            Preferences node = store.node(id);
            // Both x and y must be present, while a missing width or height falls back to the
            // window's current size.
            if (node.get("x", null) != null && node.get("y", null) != null) {
                // Include the saved size so a newly registered window returns to its whole remembered frame.
                saved = new Rectangle(
                    node.getInt("x", 0),
                    node.getInt("y", 0),
                    node.getInt("width", window.getWidth()),
                    node.getInt("height", window.getHeight())
                );
            }
        }
        // True only for bounds from memory or the store, not for the fallback position.
        boolean restoring = saved != null;
        if (saved == null) {
            positionIfNew.run();
            // The fallback result goes through the same fit, so a caller-chosen spot off every
            // screen is pulled back too.
            saved = window.getBounds();
        }

        windows.put(window, id);

        // Keep the saved bounds on one of the current screens, no smaller than a minimum the
        // window enforces; a computed layout minimum is not enforced, so a user may go below it.
        Rectangle initial = fit(saved, window.isMinimumSizeSet() ? minimum : new Dimension(),
                screens());
        window.setBounds(initial);
        window.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent event) {
                // Marks the window so later hide and close events can still record its bounds once
                // it is no longer visible.
                shown.put(window, true);
                remember(window);
            }

            @Override
            public void componentHidden(ComponentEvent event) {
                remember(window);
            }

            @Override
            public void componentMoved(ComponentEvent event) {
                remember(window);
            }

            @Override
            public void componentResized(ComponentEvent event) {
                remember(window);
            }
        });
        // Reapply the fitted location once the window has opened, unless a reset happened since registration.
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent event) {
                if (restoring && registrationRevision == resetRevision) {
                    // Deferred to run after events already queued by opening; the revision is
                    // checked again because a reset may run in between.
                    EventQueue.invokeLater(() -> {
                        if (window.isShowing() && registrationRevision == resetRevision) {
                            window.setLocation(initial.getLocation());
                            remember(window);
                        }
                    });
                }
            }

            @Override
            public void windowClosing(WindowEvent event) {
                remember(window);
            }

            @Override
            public void windowClosed(WindowEvent event) {
                remember(window);
                // A closed window gets no further events, so this flushes at once instead of
                // waiting for the timer.
                flush();
            }
        });
    }

    List<Window> windows() {
        // Returns a snapshot, so callers can loop over it while new registrations add entries.
        return new ArrayList<>(windows.keySet());
    }

    void remember(Window window) {
        // A hidden window may already have usable bounds. Never persist coordinates captured before it was ever shown.
        if (window.isVisible()) {
            shown.put(window, true);
        }
        // An unregistered window has no id to store its bounds under.
        if (!Boolean.TRUE.equals(shown.get(window)) || !windows.containsKey(window)) {
            return;
        }
        if (window instanceof Frame frame && frame.getExtendedState() != Frame.NORMAL) {
            // Keep the last normal bounds while the frame is maximized or iconified.
            return;
        }
        // Ignore empty bounds.
        Rectangle current = window.getBounds();
        if (current.width <= 0 || current.height <= 0) {
            return;
        }
        String id = windows.get(window);
        bounds.put(id, new Rectangle(current));
        // writeBounds also restarts the flush timer.
        writeBounds(id, current);
    }

    /// Records the bounds of every registered window and flushes them to the store.
    void save() {
        for (Window window : windows()) {
            remember(window);
        }
        // Stopping the timer keeps it from running a second flush after this one.
        flushTimer.stop();
        flush();
    }

    void reset() {
        reset(false);
    }

    /// Clears saved positions and repositions every displayable window at its packed default size.
    void resetToDefaults() {
        SwingTasks.run(() -> reset(true));
    }

    private void reset(boolean restoreSizes) {
        // Incremented first, so any restore queued by register and not yet run sees the change and
        // skips itself.
        resetRevision++;
        flushTimer.stop();
        bounds.clear();
        if (store != null) {
            try {
                // Syncs before listing, so ids that are present in the backing store but not yet
                // seen by this node are cleared too.
                store.sync();
                for (String id : store.childrenNames()) {
                    // clear removes the keys but keeps the child node, so a later register finds
                    // no x or y and takes the fallback path.
                    store.node(id).clear();
                }
            } catch (SecurityException | BackingStoreException e) {
                App.LOGGER.log(Level.WARNING, "Unable to clear saved window positions", e);
            }
        }

        // Place owners before the windows they own, and the main window first among its peers.
        List<Window> managed = new ArrayList<>(
            windows().stream().filter(Component::isDisplayable).toList()
        );
        // Even with nothing to place, the cleared store is still flushed.
        if (managed.isEmpty()) {
            flush();
            return;
        }
        // Owners come first so owner.getBounds below already reflects the owner's new place. For
        // example, main and editor at depth 0 and a dialog at depth 1 sort as main, editor,
        // dialog.
        managed.sort(Comparator
            .comparingInt(WindowPlacement::ownerDepth)
            .thenComparingInt(window -> "main".equals(windows.get(window)) ? 0 : 1)
            .thenComparing(windows::get)
        );

        // The first entry of screens is the default device's usable area.
        Rectangle screen = screens().getFirst();
        int offset = 0;
        for (Window window : managed) {
            Dimension size = window.getSize();
            if (window instanceof Frame frame && frame.getExtendedState() != Frame.NORMAL) {
                // A maximized or iconified size is not a normal size, so the preferred size is
                // used instead.
                size = frame.getPreferredSize();
                frame.setExtendedState(Frame.NORMAL);
            }
            if (restoreSizes) {
                restoreDefaultSize(window);
                size = window.getSize();
            }

            Window owner = window.getOwner();
            Rectangle anchor = owner == null ? screen : owner.getBounds();
            // Example: on a 0,0,1920x1040 screen, an unowned 800x600 window gets x 560 and y
            // (1040-600)/3 = 146, and the next unowned window gets 584,170 after the cascade. An
            // owned window is centered on its owner in both directions.
            int x = anchor.x + (anchor.width - size.width) / 2;
            int y = anchor.y + (anchor.height - size.height) / (owner == null ? 3 : 2);
            if (owner == null) {
                // Cascade top-level windows so they don't sit exactly on top of each other.
                x += offset;
                y += offset;
                offset += 24;
            }
            // Fits against the primary screen only, so a cascade that runs past an edge is clamped
            // back onto it.
            Rectangle restored = fit(
                new Rectangle(x, y, size.width, size.height),
                size,
                List.of(screen)
            );
            window.setBounds(restored);
            // Memory and store are updated directly, because remember would skip a window that has
            // never been shown.
            bounds.put(windows.get(window), restored);
            writeBounds(windows.get(window), restored);
        }
        flushTimer.stop();
        flush();
    }

    /// Packs the window to its preferred size, relaxing minimum sizes that followed the window's size.
    private void restoreDefaultSize(Window window) {
        MinimumSize minimum = minimumSizes.get(window);
        // An explicit minimum keeps the dimensions that did not follow the window size.
        if (minimum != null && minimum.explicit()) {
            // Drop minimums that tracked the window size so packing can shrink it.
            window.setMinimumSize(new Dimension(
                minimum.followsWidth() ? 0 : minimum.size().width,
                minimum.followsHeight() ? 0 : minimum.size().height
            ));
        } else {
            // A minimum that was never set explicitly is cleared, so pack is bound only by the
            // component's own minimum.
            window.setMinimumSize(null);
        }
        window.invalidate();
        window.pack();
        // Followed dimensions now take the packed size, so they keep tracking the window as they
        // did at registration.
        if (minimum != null && minimum.explicit()) {
            window.setMinimumSize(new Dimension(
                minimum.followsWidth() ? window.getWidth() : minimum.size().width,
                minimum.followsHeight() ? window.getHeight() : minimum.size().height
            ));
        }
        window.validate();
    }

    private static int ownerDepth(Window window) {
        int depth = 0;
        // Walks the owner chain; a dialog owned by a dialog that is owned by a frame gets depth 2.
        while ((window = window.getOwner()) != null) {
            depth++;
        }
        return depth;
    }

    private void flush() {
        if (store == null) {
            return;
        }
        try {
            store.flush();
        } catch (SecurityException | BackingStoreException e) {
            App.LOGGER.log(Level.WARNING, "Unable to save window positions", e);
        }
    }

    private void writeBounds(String id, Rectangle rectangle) {
        if (store == null) {
            return;
        }
        try {
            Preferences node = store.node(id);
            node.putInt("x", rectangle.x);
            node.putInt("y", rectangle.y);
            node.putInt("width", rectangle.width);
            node.putInt("height", rectangle.height);
            // Only SecurityException is caught here, since failures of the backing store surface
            // when flush runs.
            flushTimer.restart();
        } catch (SecurityException e) {
            App.LOGGER.log(Level.WARNING, "Unable to save window bounds", e);
        }
    }

    /**
     * The primary device is always first, and both fit and reset rely on index 0 being the primary
     * screen.
     */
    static List<Rectangle> screens() {
        List<Rectangle> result = new ArrayList<>();
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice primary = environment.getDefaultScreenDevice();
        result.add(usableBounds(primary));
        for (GraphicsDevice device : environment.getScreenDevices()) {
            if (device != primary) {
                result.add(usableBounds(device));
            }
        }
        return result;
    }

    /**
     * Subtracts the screen insets; for example, a 1920x1080 screen with a 40 pixel bottom inset
     * yields 1920x1040.
     */
    private static Rectangle usableBounds(GraphicsDevice device) {
        GraphicsConfiguration configuration = device.getDefaultConfiguration();
        Rectangle screen = configuration.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);
        return new Rectangle(
            screen.x + insets.left,
            screen.y + insets.top,
            screen.width - insets.left - insets.right,
            screen.height - insets.top - insets.bottom
        );
    }

    /// Moves and shrinks bounds onto the screen they overlap most, or onto the first screen if they overlap none.
    static Rectangle fit(Rectangle saved, Dimension minimum, List<Rectangle> screens) {
        // The first screen stays the choice unless another overlaps by more than zero, and on ties
        // the earlier screen wins.
        Rectangle screen = screens.getFirst();
        long mostOverlap = 0;
        for (Rectangle candidate : screens) {
            Rectangle intersection = saved.intersection(candidate);
            // Uses long so large areas cannot overflow an int; disjoint rectangles give a negative
            // width or height, which counts as 0.
            long overlap = (long) Math.max(0, intersection.width) * Math.max(0, intersection.height);
            if (overlap > mostOverlap) {
                mostOverlap = overlap;
                screen = candidate;
            }
        }

        // Example: saved 1500,200,1200x900 with an 800x600 minimum on 0,0,1920x1040 keeps
        // 1200x900, then x clamps to 720 and y to 140. Capping the size at the screen size keeps
        // the clamp's upper bound at or above its lower bound.
        int width = Math.min(Math.max(saved.width, minimum.width), screen.width);
        int height = Math.min(Math.max(saved.height, minimum.height), screen.height);
        return new Rectangle(
            Math.clamp(saved.x, screen.x, screen.x + screen.width - width),
            Math.clamp(saved.y, screen.y, screen.y + screen.height - height),
            width,
            height
        );
    }
}
