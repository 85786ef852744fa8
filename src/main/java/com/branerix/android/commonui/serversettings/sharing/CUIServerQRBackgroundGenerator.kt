/*
 * Renders the QR strings of a batch of servers into 512×512 PNG files in a cache subdirectory on
 * an AsyncTask worker, then hands the file list to a listener. doInBackground writes one temp file
 * per server that has a QR string and stops at the first failure, deleting the files already
 * written and returning a localized error result instead. onPostExecute delivers the result once
 * and drops the listener, and both cancellation callbacks drop it without delivering. The
 * companion exposes the shared directory and a sweep that deletes files in it that are at least a
 * day old.
 */
package com.branerix.android.commonui.serversettings.sharing

import android.app.Application
import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Size
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeFormat
import com.branerix.android.commonui.barcodescanner.core.CUIIBarcodeGenerator
import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult
import com.branerix.android.commonui.serversettings.R
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.GregorianCalendar
import java.util.UUID

internal class CUIServerQRBackgroundGenerator(
    private val appContext: Application,
    listener: Listener
) : AsyncTask<CUIIServer, Void?, CUIResult<List<File>>>() {

    interface Listener {
        fun onQRCodesGeneratorResult(result: CUIResult<List<File>>)
    }

    private var listenerInternal: Listener? = listener

    /**
     * Servers whose QRCodeString is null are skipped, so the list can be shorter than the input,
     * or empty for empty input.
     */
    override fun doInBackground(vararg servers: CUIIServer): CUIResult<List<File>> {
        var errorMessage: String? = null
        val barcodeGenerator: CUIIBarcodeGenerator = CUIServerSettingsInjectorUtils.provideBarcodeGenerator()

        val tempDir = getTempDir(appContext)
        // A directory that cannot be created gives only the generic share error, because
        // errorMessage is still null here.
        if (!tempDir.exists() && !tempDir.mkdirs()) {
            return createErrorResult(errorMessage)
        }

        val tempFiles: MutableList<File> = mutableListOf()

        for (server in servers) {

            // After cancellation the partial list goes to onCancelled rather than onPostExecute,
            // so files already written stay on disk until the age sweep removes them.
            if (isCancelled) {
                break
            }
            server.QRCodeString?.let { qrCodeString ->

                val result = barcodeGenerator.generateBarcode(
                    appContext,
                    qrCodeString,
                    CUIBarcodeFormat.QR_CODE,
                    Size(QR_CODE_DIMENSION, QR_CODE_DIMENSION)
                )

                result.data?.let { bitmap ->
                    try {
                        // temp file prefixes need at least 3 characters
                        val fileName = if (server.ID.length >= 3) {
                            server.ID
                        } else {
                            // Short IDs such as "7" get a 36-character random UUID prefix instead.
                            UUID.randomUUID().toString()
                        }

                        // createTempFile adds a random part to the prefix, so two servers with the
                        // same ID still get distinct files.
                        val file = File.createTempFile(
                            fileName,
                            FILE_EXTENSION,
                            tempDir
                        )
                        // The file is recorded before writing, so a failed write still lets
                        // cleanupAfterFailure delete it.
                        tempFiles.add(file)
                        // use closes the stream even if compress throws, and PNG is lossless, so
                        // the quality value 100 is ignored.
                        BufferedOutputStream(FileOutputStream(file)).use { outputStream ->
                            bitmap.compress(COMPRESS_FORMAT, 100, outputStream)
                        }
                    } catch (exception: IllegalArgumentException) {
                        cleanupAfterFailure(tempFiles)
                        return createErrorResult(exception)
                    } catch (exception: IOException) {
                        cleanupAfterFailure(tempFiles)
                        return createErrorResult(exception)
                    } catch (exception: SecurityException) {
                        cleanupAfterFailure(tempFiles)
                        return createErrorResult(exception)
                    }
                } ?: run {
                    // A generator result without a bitmap counts as failure, and its error is
                    // passed on as the message detail.
                    cleanupAfterFailure(tempFiles)
                    return createErrorResult(result.error)
                }

            }

        }
        return CUIResult(tempFiles)
    }

    override fun onPostExecute(result: CUIResult<List<File>>) {
        super.onPostExecute(result)

        listenerInternal?.onQRCodesGeneratorResult(result)
        // Clearing the listener after one delivery keeps the task from holding the caller's
        // reference any longer.
        listenerInternal = null

    }

    /**
     * Both cancellation overloads clear the listener without calling it, so a cancelled task never
     * reports.
     */
    override fun onCancelled(result: CUIResult<List<File>>) {
        super.onCancelled(result)

        listenerInternal = null

    }

    override fun onCancelled() {
        super.onCancelled()

        listenerInternal = null

    }

    private fun createErrorResult(exception: Exception): CUIResult<List<File>> {
        return createErrorResult(exception.localizedMessage)
    }

    /**
     * The text is the generic share error, plus a newline and the detail only when the detail is
     * non-empty.
     */
    private fun createErrorResult(errorMessage: String?): CUIResult<List<File>> {
        var errorString = appContext.getString(R.string.cui_servers_share_server_error)
        if (!errorMessage.isNullOrEmpty()) {
            errorString += "\n${errorMessage}"
        }
        return CUIResult(errorString)
    }

    /**
     * Results of delete are ignored, and any file left behind is removed later by the age sweep.
     */
    private fun cleanupAfterFailure(files: List<File>) {
        files.forEach { file ->
            file.delete()
        }
    }

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 fits in an Int and widens to Long when compared with a
     * file's age.
     */
    companion object {
        //1day in millis
        private const val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000

        const val MIME_TYPE = "image/png"

        private val COMPRESS_FORMAT = Bitmap.CompressFormat.PNG

        private const val QR_CODE_DIMENSION = 512

        private const val FILE_EXTENSION = ".png"

        /**
         * Shared by the generator and the sweep, so both always use cacheDir/share/qr_codes.
         */
        fun getTempDir(appContext: Application): File {
            return File(File(appContext.cacheDir, "share"), "qr_codes")
        }

        /**
         * Runs on a separate thread to delete all shared qr code files that are older than 1 day
         */
        fun deleteOldSharedQRCodes(appContext: Application) {
            // The thread is started without a kept handle, so callers cannot wait for it or stop
            // it.
            Thread {
                deleteOldSharedQRCodesOnCurrentThread(appContext)
            }.start()
        }

        /**
         * Runs on the current thread to delete all shared qr code files that are older than 1 day
         */
        fun deleteOldSharedQRCodesOnCurrentThread(appContext: Application) {
            val tempDir = getTempDir(appContext)

            // Uses the wall clock, as lastModified does; a file modified exactly 86,400,000 ms ago
            // is deleted because the test is >=.
            val currentTime = GregorianCalendar.getInstance().timeInMillis

            // listFiles returns null for a missing or unreadable directory, and then nothing is
            // deleted.
            tempDir.listFiles()?.forEach { file ->
                if (currentTime - file.lastModified() >= ONE_DAY_MILLIS) {
                    file.delete()
                }
            }
        }
    }
}
