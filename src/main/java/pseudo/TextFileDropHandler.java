/*
 * Wraps a component's existing TransferHandler so that dropped or pasted files load through a
 * callback, and optional plain-text pastes go to another callback. Every other transfer, and all
 * exports, fall back to the wrapped handler. Each transfer is first gated by the available
 * supplier, and importData repeats canImport before acting. A file list is accepted only as a
 * whole: one unacceptable entry rejects the entire transfer.
 */
package pseudo;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

final class TextFileDropHandler extends TransferHandler {
    /**
     * The handler the target had at construction; it may be null, in which case delegated imports
     * fail and exports do nothing.
     */
    private final TransferHandler original;
    private final BooleanSupplier available;
    private final Predicate<File> acceptedInput;
    private final Predicate<List<File>> loadFiles;
    private final Predicate<String> pasteText;

    TextFileDropHandler(JComponent target, BooleanSupplier available,
                        Predicate<List<File>> loadFiles) {
        // By default, only readable regular files whose names end in .txt, in any case, are
        // accepted.
        this(target, available,
                file -> file.isFile() && file.canRead() &&
                        file.getName().toLowerCase(Locale.ROOT).endsWith(".txt"),
                loadFiles);
    }

    TextFileDropHandler(JComponent target, BooleanSupplier available,
                        Predicate<File> acceptedInput,
                        Predicate<List<File>> loadFiles) {
        // Passing no text callback disables text pasting.
        this(target, available, acceptedInput, loadFiles, null);
    }

    TextFileDropHandler(JComponent target, BooleanSupplier available,
                        Predicate<File> acceptedInput,
                        Predicate<List<File>> loadFiles,
                        Predicate<String> pasteText) {
        // Reads whatever handler the target holds at this moment, so this wrapper must be built
        // before it replaces that handler.
        original = target.getTransferHandler();
        this.available = available;
        this.acceptedInput = acceptedInput;
        this.loadFiles = loadFiles;
        this.pasteText = pasteText;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // While unavailable, everything is refused, including transfers that would otherwise be
        // delegated.
        if (!available.getAsBoolean()) {
            return false;
        } else if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            // For transfers that are not file lists, a text paste is handled here when enabled;
            // anything else goes to the wrapped handler.
            if (canPasteText(support)) {
                return true;
            }
            return original != null && original.canImport(support);
        }
        if (support.isDrop()) {
            // A drop must allow COPY, and it is forced to COPY so the drag source does not treat
            // the transfer as a move.
            if ((support.getSourceDropActions() & COPY) == 0) {
                return false;
            }
            support.setDropAction(COPY);
        }
        // A pasted file list is accepted here without checking its entries; importData checks
        // them.
        return true;
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        try {
            if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                if (canPasteText(support)) {
                    return pasteText.test((String) support.getTransferable().getTransferData(DataFlavor.stringFlavor));
                }
                return original != null && original.importData(support);
            }
            var data = support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            // Data that is not a list, or an empty list, is rejected.
            if (!(data instanceof List<?> items) || items.isEmpty()) {
                return false;
            }
            var files = new ArrayList<File>();
            for (var item : items) {
                if (item instanceof File file && acceptedInput.test(file)) {
                    files.add(file);
                } else {
                    return false;
                }
            }
            // The callback receives an immutable list, and its result becomes the import result.
            return loadFiles.test(List.copyOf(files));
        } catch (UnsupportedFlavorException | IOException e) {
            // Read failures are logged and reported as a failed import rather than thrown.
            App.LOGGER.log(Level.WARNING, "Unable to read transferred text or files", e);
            return false;
        }
    }

    private boolean canPasteText(TransferSupport support) {
        // Text is taken only from paste, never from a drop.
        return pasteText != null && !support.isDrop() &&
                support.isDataFlavorSupported(DataFlavor.stringFlavor);
    }

    @Override
    public int getSourceActions(JComponent component) {
        // With no wrapped handler, the component cannot act as a transfer source.
        return original == null ? NONE : original.getSourceActions(component);
    }

    @Override
    public void exportToClipboard(JComponent component, Clipboard clipboard, int action) {
        if (original != null) original.exportToClipboard(component, clipboard, action);
    }

    @Override
    public void exportAsDrag(JComponent component, InputEvent event, int action) {
        if (original != null) original.exportAsDrag(component, event, action);
    }
}
