/*
 * Holds one attachment of a report, local or remote, and lets it travel between Android components
 * as a Parcel. writeToParcel and the Parcel constructor handle the same sixteen fields in the same
 * order, and the CREATOR relies on that order to rebuild instances.
 */
package com.branerix.ln.nonconformancereporting.attachments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Attachment implements Parcelable {
    public String fileName;
    public String imageUrl;
    public String imagePreview;
    public String fileType;
    public String imagePath;
    public Uri uri;
    /**
     * Compared against ATTACHMENT_IMAGE, ATTACHMENT_VIDEO and ATTACHMENT_UNKNOWN to choose how the
     * attachment is shown and opened.
     */
    public String attachmentType;
    public boolean isLocal;
    public String ncrId;
    public Bitmap videoThumbnail;
    public String url;
    public int fileSize;
    public String base64;
    /**
     * Starts true, and ncrForeignKey starts 0, for an instance built with the no-argument
     * constructor; the Parcel constructor overwrites both.
     */
    public boolean isSynced = true;
    public int ncrForeignKey = 0;
    public String pID;
    public static final String ATTACHMENT_IMAGE = "image";
    public static final String ATTACHMENT_VIDEO = "video";
    public static final String ATTACHMENT_UNKNOWN = "unknown";

    public Attachment()
    {

    }

    protected Attachment(Parcel in) {
        fileName = in.readString();
        imageUrl = in.readString();
        imagePreview = in.readString();
        fileType = in.readString();
        imagePath = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        attachmentType = in.readString();
        // Booleans travel as one byte, 1 for true, so any non-zero byte reads as true.
        isLocal = in.readByte() != 0;
        videoThumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        url = in.readString();
        fileSize = in.readInt();
        base64 = in.readString();
        isSynced = in.readByte() != 0;
        // ncrId is read here, after isSynced and not in field order, because writeToParcel writes
        // it at this point. Moving either side alone shifts every later field.
        ncrId = in.readString();
        ncrForeignKey = in.readInt();
        pID = in.readString();
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(imageUrl);
        dest.writeString(imagePreview);
        dest.writeString(fileType);
        dest.writeString(imagePath);
        dest.writeParcelable(uri, flags);
        dest.writeString(attachmentType);
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeParcelable(videoThumbnail, flags);
        dest.writeString(url);
        dest.writeInt(fileSize);
        dest.writeString(base64);
        dest.writeByte((byte) (isSynced ? 1 : 0));
        dest.writeString(ncrId);
        dest.writeInt(ncrForeignKey);
        dest.writeString(pID);

    }
}
