/*
 * Callback that receives an error text when a file download fails.
 */
package secret.app;

public interface DownloadFileCallback {
    void downloadError(String errorText);
}
