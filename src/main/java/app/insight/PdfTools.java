/*
 * Downloads a pdf from a url into an app-specific downloads folder and opens it in an app that
 * handles application/pdf. downloadAndOpenPdf derives a file name from the url and reuses the file
 * when it already exists. Otherwise it queues a DownloadManager request while a cancelable
 * progress dialog is shown. A receiver registered before the request is queued waits for the
 * completion broadcast, checks the status and calls openPdf; cancelling the dialog unregisters it.
 */
package app.insight;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.brivibex.ket.R;

import java.io.File;

public class PdfTools {

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void downloadAndOpenPdf(final Context context, final String url) {
        // The file name is the text after the last "=" in the url, so ".../get?id=42" gives
        // "Northwind_42.pdf". With no "=", the text after the last "/" is used instead.
        final int nameStart = url.lastIndexOf("=") >= 0 ? url.lastIndexOf("=") : url.lastIndexOf("/");
        // With neither "=" nor "/", lastIndexOf returns -1, so the whole url becomes the name. A
        // url ending in "=" gives an empty name part.
        final String fileName = "Northwind_" + url.substring(nameStart + 1) + ".pdf";
        System.out.println("NWMobile 1111 PDFTools filename :::::::::" + fileName);

        // Creates the folder when it is missing; if mkdirs fails, the method returns without
        // telling the user.
        File destination = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + "NorthwindSGResearch");
        boolean directoryReady;
        if (!destination.exists()) {
            System.out.println("NWMobile 2222 ---- Directory Does Not Exist, Create It ----");
            directoryReady = destination.mkdirs();
            System.out.println("NWMobile 2222AAAA ---- Directory Does Not Exist, After Created It ---- " + directoryReady);
        } else {
            System.out.println("NWMobile 3333 **** Directory Exist ****");
            directoryReady = true;
        }
        System.out.println("NWMobile 4444 success :::::::: " + directoryReady);
        if (!directoryReady) {
            return;
        }
        final File tempFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + "NorthwindSGResearch", fileName);
        System.out.println("NWMobile 5555 PDFTools tempFile :::::::::" + tempFile);
        System.out.println("NWMobile 6666 PDFTools tempFile.exists()  :::::::::" + tempFile.exists());
        // Try finding pdf in order not to download it again and again
        if (tempFile.exists()) {
            openPdf(context, Uri.fromFile(tempFile));
            return;
        }

        // The dialog is indeterminate. Cancelling it only unregisters the receiver; the queued
        // download keeps running.
        final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.pdf_download_title), context.getString(R.string.pdf_download_file), true);
        progressDialog.setCancelable(true);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // This path must match tempFile, because the receiver opens tempFile rather than any path
        // the download reports.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS + "/" + "NorthwindSGResearch", fileName);
        System.out.println("NWMobile 7777 PDFTools Destination LOCATION ==============" + Environment.DIRECTORY_DOWNLOADS + "/" + "NorthwindSGResearch" + fileName);

        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // When the download completes, close the progress dialog and open the pdf
        final BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                // Once the dialog is gone the broadcast is ignored. Otherwise the receiver
                // unregisters itself, so it handles only one completion.
                if (!progressDialog.isShowing()) {
                    return;
                }
                ctxt.unregisterReceiver(this);
                progressDialog.dismiss();
                // A missing id gives -1, which matches no download, so moveToFirst fails and
                // nothing is opened.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));

                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Only a successful download is opened; any other status just leaves the
                    // dialog closed.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        openPdf(ctxt, Uri.fromFile(tempFile));
                    }
                }
                cursor.close();
            }
        };
        // Registration happens before enqueue so that an early completion broadcast is not missed.
        context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                context.unregisterReceiver(onComplete);
            }
        });
        downloadManager.enqueue(request);
    }

    /**
     * Any exception from starting the viewer, such as no app handling application/pdf, shows a
     * short toast instead of propagating.
     */
    public final static void openPdf(Context context, Uri uri) {
        try {
            Intent pdf = new Intent(Intent.ACTION_VIEW);
            pdf.setDataAndType(uri, "application/pdf");
            context.startActivity(pdf);
        } catch (Exception error) {
            Toast.makeText(context, "PDF Reader isn't installed on your phone",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
