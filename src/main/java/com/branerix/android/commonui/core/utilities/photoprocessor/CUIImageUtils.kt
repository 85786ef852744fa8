package com.branerix.android.commonui.core.utilities.photoprocessor

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.util.Size

import androidx.appcompat.app.AlertDialog
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment

import com.branerix.android.commonui.core.R
import com.branerix.android.commonui.core.utilities.CUIAsynchronousResultKt
import com.branerix.android.commonui.core.utilities.CUICustomContext
import com.branerix.android.commonui.core.utilities.CUIUtils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/** Object used to perform greedy image processing tasks. */
object CUIImageUtils {

    private const val IMAGE_UTILS_TAG = "CUIImageUtils"

    /**
     * Processes the image Data URI.
     * @param appContext Application's context.
     * @param dataUri Data Uri of the image.
     * @param configuration Configuration used in the processing.
     */
    fun processDataUri(
        appContext: Context,
        dataUri: Uri,
        configuration: CUIImageProcessorConfiguration
    ): CUIAsynchronousResultKt<Bitmap> {
        return processImage(appContext, configuration) {
            appContext.contentResolver.openInputStream(dataUri)?.let {
                // An existing BufferedInputStream is reused rather than wrapped twice; a null
                // stream from the resolver propagates as null.
                it as? BufferedInputStream ?: BufferedInputStream(it, 8192)
            }
        }
    }

    /**
     * Processes the image in a File.
     * @param file File where the image resides.
     * @param context Application's context.
     * @param configuration Configuration used in the processing.
     */
    fun processFile(
        context: Context,
        file: File,
        configuration: CUIImageProcessorConfiguration
    ): CUIAsynchronousResultKt<Bitmap> {
        return processImage(context, configuration) {
            val inputStream = FileInputStream(file)
            inputStream as? BufferedInputStream ?: BufferedInputStream(inputStream, 8192)
        }
    }

    /**
     * Decodes, downsamples and orients the image read from the streams returned by `inputStreamCreator`.
     * @param context Application's context.
     * @param configuration Configuration used in the processing.
     * @param inputStreamCreator Function that should return a new InputStream of the image on each call.
     * The reason to pass this is that it can be invoked more than once, and it will be necessary to recreate the input stream.
     */
    fun processImage(
        context: Context,
        configuration: CUIImageProcessorConfiguration,
        inputStreamCreator: () -> BufferedInputStream?
    ): CUIAsynchronousResultKt<Bitmap> {
        val options = BitmapFactory.Options()
        return try {
            // Used to get only the image size and no bitmap
            inputStreamCreator()?.use {
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(it, null, options)
                options.inJustDecodeBounds = false
            }

            // Read the orientation of the photo
            val orientation = inputStreamCreator()?.use {
                try {
                    val exif = ExifInterface(it)
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                } catch (ioe: IOException) {
                    ioe.printStackTrace()
                    0
                }
            }

            // Compress to the right sample size
            val bitmapDecoded = inputStreamCreator()?.use {
                // The bounds pass must run first: outWidth and outHeight come from it, and if it
                // was skipped because the stream creator returned null they stay 0, so no sampling
                // is applied.
                if (configuration.targetSize != null && (options.outWidth > configuration.targetSize.width ||
                            options.outHeight > configuration.targetSize.height)
                ) {

                    // Computed dimensions to be used in the get proper sample size
                    val size = when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90,
                        ExifInterface.ORIENTATION_ROTATE_270 -> {
                            // For a 90 or 270 degree orientation the stored pixels are sideways,
                            // so width and height are swapped before cropping against a target
                            // given in displayed orientation.
                            val size = Size(options.outHeight, options.outWidth)
                            val croppedSize = when (configuration.croppingSetting) {
                                CUIPhotoProcessorCroppingSetting.CROP_CENTER -> {
                                    size.centerCrop(configuration.targetSize)
                                }
                                else -> configuration.targetSize
                            }
                            // Swapped back to the dimensions of the stored, not yet rotated, image
                            Size(croppedSize.height, croppedSize.width)
                        }
                        else -> {
                            val size = Size(options.outWidth, options.outHeight)
                            when (configuration.croppingSetting) {
                                CUIPhotoProcessorCroppingSetting.CROP_CENTER -> {
                                    size.centerCrop(configuration.targetSize)
                                }
                                else -> configuration.targetSize
                            }
                        }
                    }

                    // Sampling is computed from the cropped or target size, so the decoded bitmap keeps at
                    // least that resolution; only the dimensions are cropped, and no pixels are
                    // cut away here.
                    addInSampleOptions(
                        options,
                        size.width,
                        size.height
                    )
                }
                BitmapFactory.decodeStream(it, null, options)

            }
            // Rotation and flip produce a new bitmap after decoding, so the sampled size, not the
            // original, is what gets transformed.
            val finalizedBitmap = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    bitmapDecoded?.rotate(90)
                }

                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    bitmapDecoded?.rotate(180)
                }

                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    bitmapDecoded?.rotate(270)
                }

                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                    bitmapDecoded?.flip(true, false)
                }

                ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                    bitmapDecoded?.flip(false, true)
                }

                else -> {
                    bitmapDecoded
                }
            }
            // A null bitmap here means the stream creator returned null or the decoder could not
            // read the data.
            if (finalizedBitmap == null) {
                generateDecodingErrorResult(context)
            } else {
                CUIAsynchronousResultKt(finalizedBitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception becomes an error result instead of propagating; its localized message
            // is preferred over the generic decoding text.
            generateDecodingErrorResultIfExceptionHasNoMessage(context, e)
        }
    }

    private fun generateDecodingErrorResultIfExceptionHasNoMessage(
        context: Context,
        e: Exception
    ): CUIAsynchronousResultKt<Bitmap> {
        return if (e.localizedMessage != null) CUIAsynchronousResultKt(e.localizedMessage!!)
        else generateDecodingErrorResult(context)
    }

    private fun generateDecodingErrorResult(context: Context): CUIAsynchronousResultKt<Bitmap> {
        return CUIAsynchronousResultKt(context.getString(R.string.cui_core_bitmap_decoding_error))
    }

    /**
     * Starts an Intent to pick an image in the device's gallery.
     * The Activity can maintain context using the `startActivityForResult` invoked.
     */
    fun Fragment.pickImage(requestCode: Int): Boolean {
        return pickImage(with(CUIUtils) { getCustomContext() }, requestCode)
    }

    /**
     * Starts an Intent to pick an image in the device's gallery.
     * The Activity can maintain context using the `startActivityForResult` invoked.
     */
    fun Activity.pickImage(requestCode: Int): Boolean {
        return pickImage(with(CUIUtils) { getCustomContext() }, requestCode)
    }

    /**
     * Starts an Intent to pick an image in the device's gallery.
     * The Activity can maintain context using the `startActivityForResult` invoked.
     */
    fun pickImage(context: CUICustomContext, requestCode: Int): Boolean {
        val pictureIntent = Intent(Intent.ACTION_GET_CONTENT)
        pictureIntent.type = "image/*"
        try {
            // ACTION_GET_CONTENT with no matching handler throws ActivityNotFoundException, caught
            // below to show a dialog and return false.
            context.startActivityForResult.invoke(pictureIntent, requestCode)
            return true
        } catch (e: ActivityNotFoundException) {
            AlertDialog.Builder(context.context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.cui_core_photo_gallery_not_found)
                .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .show()
        }
        return false
    }

    /**
     * Sets `options.inSampleSize` based on the `requiredWidth` & `requiredHeight`.
     *
     * This only sets the expected required values, not the real size of the processed Bitmap.
     * Note: Options.outHeight & Options.outWidth will contain the real values after the processing of the Bitmap.
     */
    fun addInSampleOptions(
        options: BitmapFactory.Options,
        requiredWidth: Int?,
        requiredHeight: Int?
    ): BitmapFactory.Options {
        if (requiredWidth != null && requiredHeight != null) {
            if (requiredWidth == 0 || requiredHeight == 0) {
                Log.e(IMAGE_UTILS_TAG, "Required width or height is 0.")
                return options
            }
            val height: Int = options.outHeight
            val width: Int = options.outWidth
            // Both dimensions being 0 means the bounds decode never ran or failed, so no
            // meaningful sample size can be derived.
            if (width == 0 && height == 0) {
                Log.e(
                    IMAGE_UTILS_TAG,
                    "Options.outHeight and Options.outWidth are both 0. These" +
                            "values should contain the real Bitmap's size. Use Options.inJustDecodeBounds."
                )
                return options
            }
            var inSampleSize = 1
            if (height > requiredHeight || width > requiredWidth) {
                val halfHeight: Int = height / 2
                val halfWidth: Int = width / 2
                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (halfHeight / inSampleSize >= requiredHeight &&
                    halfWidth / inSampleSize >= requiredWidth
                ) {
                    inSampleSize *= 2
                }
            }
            options.inSampleSize = inSampleSize
        } else {
            // With no required size, an unset sample size of 0 is normalized to 1, the
            // full-resolution decode.
            if (options.inSampleSize == 0) {
                options.inSampleSize = 1
            }
        }
        return options
    }
}
