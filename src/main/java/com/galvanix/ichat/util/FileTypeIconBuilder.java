/*
 * Maps a file name to a drawable id by looking up a drawable named big_ico_ plus the lower-cased
 * extension, falling back to big_ico_normal. create builds one shared instance. Its first call
 * stores the context and loads eleven extension lists from string-array resources into static
 * fields. Later calls return the same instance and ignore their context.
 */
package com.galvanix.ichat.util;

import android.content.Context;

import com.galvanix.ichat.R;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileTypeIconBuilder {

    public static List<String> fileTypesOfDoc;

    public static List<String> fileTypesOfPPT;

    public static List<String> fileTypesOfExcel;

    public static List<String> fileTypesOfPDF;

    public static List<String> fileTypesOfAPK;

    public static List<String> fileTypesOfHtml;

    public static List<String> fileTypesOfZIP;

    public static List<String> fileTypesOfImage;

    public static List<String> fileTypesOfVoice;

    public static List<String> fileTypesOfVideo;

    public static List<String> fileTypesOfText;

    /**
     * The first context passed to create; getFileIcon uses it for resource lookups.
     */
    static Context context;

    static FileTypeIconBuilder builder;

    private FileTypeIconBuilder() {
    }

    /**
     * getFileIcon needs the stored context, and an instance is obtained only through this method,
     * so the context is always set before a lookup.
     */
    public static FileTypeIconBuilder create(Context c) {
        if (builder == null) {
            context = c;
            builder = new FileTypeIconBuilder();
            fileTypesOfDoc = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfDoc));
            fileTypesOfPPT = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfPPT));
            fileTypesOfExcel = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfExcel));
            fileTypesOfPDF = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfPDF));
            fileTypesOfAPK = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfAPK));
            fileTypesOfHtml = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfHtml));
            fileTypesOfZIP = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfZIP));
            fileTypesOfImage = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfImage));
            fileTypesOfVoice = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfVoice));
            fileTypesOfVideo = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfVideo));
            fileTypesOfText = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfText));
        }
        return builder;
    }

    public int getFileIcon(String fileName, boolean isFileLook) {
        // "Report.PDF" looks up big_ico_pdf. A name without a dot has an empty extension, which
        // normally finds nothing and falls back.
        String ext = FilenameUtils.getExtension(fileName).toLowerCase();
        // getIdentifier returns 0 when no drawable has that name, and the check below turns that
        // into the default icon.
        int resId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/big_ico_" + ext, null, null);
        if (resId <= 0) {
            resId = R.drawable.big_ico_normal;
        }
        return resId;
    }

}
