/*
 * The file formats that exports are written in.
 */
package pseudo;

/// Export file format.
enum ExportFormat { CSV }
