package com.branerix.android.commonui.serversettings.viewmodels

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.branerix.android.commonui.barcodescanner.core.CUIIBarcodeScanner
import com.branerix.android.commonui.core.utilities.CUIAsynchronousResult
import com.branerix.android.commonui.core.utilities.getFileName
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageProcessorConfiguration
import com.branerix.android.commonui.serversettings.R
import java.io.InputStreamReader
import java.io.StringWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * View Model that handles reading the content of a certain URI. Content can come either in plain text
 * format, or in a picture of a QR Code whose text is then extracted.
 *
 * @param textFileSizeLimitBytes Maximum size for a text file, in bytes.
 * @param customTextFileExtensions Optional array of file extensions to include as text files other
 *        than the ones available by default.
 */
class CUIServerSettingsImportFileViewModel(
    application: Application,
    private val textFileSizeLimitBytes: Long,
    private val customTextFileExtensions: Array<String>?
) : AndroidViewModel(application) {

    private val _result = MutableLiveData<CUIAsynchronousResult<String>>()

    /**
     * Result of the import file process. It can either be successful,
     * with the configuration text included. Or it can be erroneous with
     * an error message in the result object.
     */
    val result: LiveData<CUIAsynchronousResult<String>> = _result

    /**
     * Processes the specified [dataUri] as a text file or as a QR Code image, depending on its type.
     * The operation runs in the background and will return the result asynchronously in
     * [result] livedata.
     *
     * @param dataUri Data URI to process.
     * @param qrCodeScannerFactory A factory that can be invoked to provide a barcode scanner,
     *        if necessary.
     */
    fun processDataUri(dataUri: Uri, qrCodeScannerFactory: () -> CUIIBarcodeScanner) {
        viewModelScope.launch {
            val application = getApplication<Application>()

            withContext(Dispatchers.Default) {
                try {
                    val mimeType = application.contentResolver.getType(dataUri)

                    when {
                        // A provider that reports no MIME type falls back to the file-extension
                        // check rather than failing outright.
                        mimeType == null -> checkForCustomExtension(dataUri)
                        mimeType.indexOf("text") != -1 -> readTextFile(dataUri)
                        // Matched by substring, so any MIME type containing "image" (e.g.
                        // "image/png") goes to the QR decoder; the scanner factory is invoked only
                        // on this branch, so text files never create a scanner.
                        mimeType.indexOf("image") != -1 -> decodeQRCode(dataUri, qrCodeScannerFactory())
                        else -> checkForCustomExtension(dataUri)
                    }
                } catch (exception: Exception) {
                    // postValue is used because this runs on a background dispatcher; any
                    // exception thrown during processing becomes an error result instead of
                    // crashing the coroutine.
                    _result.postValue(
                        CUIAsynchronousResult.createErrorResult(
                            exception.localizedMessage ?: application.getString(
                                R.string.cui_servers_unknown_error
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Not every text file has an official MIME type like .txt files. This function processes
     * a .[customTextFileExtensions] file type allowing it to be processed as a text file.
     */
    private suspend fun checkForCustomExtension(dataUri: Uri) {
        val application = getApplication<Application>()
        val fileName =
            dataUri.getFileName(application.contentResolver)
        // An unknown file name is treated as text rather than rejected, so the size limit and
        // UTF-8 read below are the only checks such a file gets.
        if (fileName == null || containsCustomExtension(fileName)) {
            readTextFile(dataUri)
        } else {
            incorrectFormat()
        }
    }

    /**
     * Checks if the specified [fileName] is contained in the custom extensions array
     * specified at the class initializer.
     *
     * @param fileName Name of the file being evaluated.
     * @return True if [fileName] contains one of the custom extensions, false otherwise.
     */
    private fun containsCustomExtension(fileName: String) =
        customTextFileExtensions?.any { it == fileName.getNameExtension() } ?: false

    /**
     * Posts an incorrect format error to [result].
     */
    private fun incorrectFormat() {
        _result.postValue(
            CUIAsynchronousResult.createErrorResult(
                getApplication<Application>().getString(
                    R.string.cui_servers_import_file_incorrect_format
                )
            )
        )
    }

    /**
     * Decodes the QR Code at the specified [dataUri] and posts result to the resulting
     * [_result] observable object.
     */
    private fun decodeQRCode(dataUri: Uri, scanner: CUIIBarcodeScanner) {
        val application = getApplication<Application>()
        scanner.decodeBarcode(application, CUIImageProcessorConfiguration(), dataUri) {
            // getDataIfNotHandled returns null once the event has been consumed, so a callback
            // delivered twice posts at most one result.
            it.dataIfNotHandled?.let { result ->
                _result.postValue(
                    when (result.result?.detectedBarcodes?.isNotEmpty()) {
                        // Only the first detected barcode is used when several are found.
                        true -> CUIAsynchronousResult.createSuccessfulResult(
                            result.result!!.detectedBarcodes[0].text
                        )
                        else -> CUIAsynchronousResult.createErrorResult(
                            result.error ?: application.getString(
                                R.string.cui_servers_import_file_no_data
                            )
                        )
                    }
                )
            }
        }
    }

    /**
     * Extracts extension from the filename represented by the receiver string.
     *
     * @receiver Filename whose extension will be extracted.
     * @return The file extension.
     */
    private fun String?.getNameExtension(): String? {
        if(this != null) {
            val index = this.lastIndexOf('.')
            if(index != -1) {
                // Returns the text after the last dot, so "a.tar.gz" gives "gz" and "name." gives
                // an empty string; comparison with the custom extensions is exact and
                // case-sensitive.
                return this.substring(index + 1)
            }
        }
        // Names without a dot have no extension and never match a custom extension.
        return null
    }

    /**
     * Reads the text file at the specified [dataUri] and posts the results to the main
     * [result] observable object.
     */
    private suspend fun readTextFile(dataUri: Uri) = withContext(Dispatchers.IO) {
        val application = getApplication<Application>()

        // The descriptor is opened only to read its size and is closed immediately by use; the
        // content is read through a separate stream below.
        val size = application.contentResolver.openFileDescriptor(dataUri, "r")?.use {
            it.statSize
        }
        // An unknown size (no file descriptor) skips this check and the limit is applied while
        // reading; only a known size above the limit is rejected, so a file exactly at the limit
        // is accepted.
        if (size != null && size > textFileSizeLimitBytes) {
            _result.postValue(
                CUIAsynchronousResult.createErrorResult(
                    application.getString(
                        R.string.cui_servers_import_file_too_large
                    )
                )
            )
            return@withContext
        }

        val reader = try {
            application.contentResolver.openInputStream(dataUri)?.let {
                InputStreamReader(it, Charsets.UTF_8)
            }
        } catch (exception: Exception) {
            _result.postValue(
                CUIAsynchronousResult.createErrorResult(
                    exception.localizedMessage
                        ?: application.getString(R.string.cui_core_general_error_opening_file)
                )
            )
            return@withContext
        }

        if (reader == null) {
            _result.postValue(
                CUIAsynchronousResult.createErrorResult(
                    application.getString(
                        R.string.cui_core_general_error_opening_file
                    )
                )
            )
            return@withContext
        }

        val textResult = try {
            // use closes the reader, and with it the input stream, even when reading throws.
            reader.use { inputStreamReader ->

                val buffer = CharArray(8192) // Allocate a buffer once
                val textBuilder = StringWriter()

                var charsRead: Long = 0
                var offset = inputStreamReader.read(buffer)
                // read returns -1 at end of stream, which ends the loop; a zero-length read would
                // simply repeat.
                while (offset >= 0) {
                    // Each chunk yields, so cancelling the view model scope stops a long read
                    // between 8192-character chunks.
                    yield() // support cancellation
                    textBuilder.write(buffer, 0, offset)
                    // Counts characters, not bytes; each UTF-8 character takes at least one byte,
                    // so exceeding the limit in characters means the byte limit is exceeded too.
                    charsRead += offset
                    if (charsRead > textFileSizeLimitBytes) {
                        return@use CUIAsynchronousResult.createErrorResult(
                            application.getString(
                                R.string.cui_servers_import_file_too_large
                            )
                        )
                    }
                    offset = inputStreamReader.read(buffer)
                }

                CUIAsynchronousResult.createSuccessfulResult(textBuilder.toString())
            }
        } catch (exception: Exception) {
            CUIAsynchronousResult.createErrorResult(
                exception.localizedMessage ?: application.getString(
                    R.string.cui_core_general_error_opening_file
                )
            )
        }

        _result.postValue(textResult)
    }
}
