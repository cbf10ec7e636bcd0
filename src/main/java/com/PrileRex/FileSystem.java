/*
 * Copies a downloaded media file into a per-source subfolder of filesDir + "/Downloads/". The
 * subfolder is picked from the package name in appName, and any unknown name goes to "different/".
 * writeDownloadedFile reads from a file path and copies through FileChannels; fileCopy reads an
 * InputStream in 1024-byte chunks. Both name the copy with a timestamp prefix plus "_" + appName +
 * extension via File.createTempFile. Both return true on success, or print the stack trace and
 * return false on failure. Neither creates the target folder, so it must already exist, or
 * createTempFile throws and the method returns false.
 */
package com.PrileRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileSystem {



    /**
     * Copies the file at inPath into the folder chosen for appName. The extension is guessed from
     * inPath alone, and the file's contents are not inspected.
     */
    public static boolean writeDownloadedFile(String filesDir, String appName, String inPath){
        File newFolder;
        String path = "/Downloads/";
        switch(appName){
            case "com.instagram.android":
                newFolder = new File(filesDir + path + "instagram/");
                break;
            case "com.vkontakte.android":
                newFolder = new File(filesDir + path + "vkontakte/");
                break;
            case "com.facebook.katana":
                newFolder = new File(filesDir + path + "facebook/");
                break;
            case "com.reddit.frontpage":
                newFolder = new File(filesDir + path + "reddit/");
                break;
            case "com.pinterest":
                newFolder = new File(filesDir + path + "pinterest/");
                break;
            case "com.linkedin.android":
                newFolder = new File(filesDir + path + "linkedin/");
                break;
            case "com.google.android.youtube":
                newFolder = new File(filesDir + path + "youtube/");
                break;
            case "ru.ok.android":
                newFolder = new File(filesDir + path + "odnoklassniki/");
                break;
            case "com.zhiliaoapp.musically":
                newFolder = new File(filesDir + path + "tiktok/");
                break;
            case "com.tumblr":
                newFolder = new File(filesDir + path + "tumblr/");
                break;
            case "com.vimeo.android.videoapp":
                newFolder = new File(filesDir + path + "vimeo/");
                break;
            case "tv.twitch.android.app":
                newFolder = new File(filesDir + path + "twitch/");
                break;
            default:
                newFolder = new File(filesDir + path + "different/");
                break;
        }
        // Any path containing "/image" gives ".img" and every other path gives ".mp4". For
        // example, ".../image/42" becomes ".img" and ".../video/42" becomes ".mp4".
        String extension = ( (inPath.contains("/image"))? ".img" : ".mp4");
         String name = appName + extension;
        try {
                // "hh" is the 12-hour clock and there is no AM/PM field, so morning and evening
                // times share prefixes. createTempFile puts random digits between prefix and
                // suffix, so two copies in the same second still get distinct names, such as
                // "ddMMyy-hhmmss_<digits>_com.example.app.mp4".
                String date = new SimpleDateFormat("ddMMyy-hhmmss_").format(new Date());
                File file = File.createTempFile(date, "_" + name, newFolder);
                // Both files are closed whether or not the copy succeeds.
                try (FileInputStream fis = new FileInputStream(inPath);
                     FileOutputStream fos = new FileOutputStream(file)) {
                    FileChannel src = fis.getChannel();
                    FileChannel dest = fos.getChannel();
                    // Transfers the source from offset 0 for its full size as read when the copy
                    // starts.
                    src.transferTo(0, src.size(), dest);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    /**
     * Uses the same folder rules, but the bytes come from inStream, which is read to its end and
     * closed once the copy has run, whether or not it succeeds. The extension comes from type: any
     * value containing "mp4" gives ".mp4", anything else ".img".
     */
    public static boolean fileCopy(String filesDir,String appName, InputStream inStream, String type){
        File newFolder;
        String path = "/Downloads/";
        String extension = ( type.indexOf("mp4")!=-1 ? ".mp4" : ".img");
        // These locals are final and initialized with constants, so they are compile-time
        // constants and can serve as case labels in the second switch.
        final int VKONTAKTE = 0;
        final int INSTAGRAM = 1;
        final int FACEBOOK = 2;
        final int PINTEREST = 3;
        final int REDDIT = 4;
        final int LINKEDIN = 5;
        final int YOUTUBE = 6;
        final int ODNOKLASSNIKI = 7;
        final int TIKTOK = 8;
        final int TUMBLR = 9;
        final int VIMEO = 10;
        final int TWITCH = 11;
        // Stays -1 for any package name not matched below, which selects the default "different/"
        // folder.
        int type_social = -1;
        switch(appName){
            case "com.vkontakte.android": type_social = VKONTAKTE; break;
            case "com.instagram.android": type_social = INSTAGRAM; break;
            case "com.facebook.katana": type_social = FACEBOOK; break;
            case "com.pinterest": type_social = PINTEREST; break;
            case "com.reddit.frontpage": type_social = REDDIT; break;
            case "com.linkedin.android": type_social = LINKEDIN; break;
            case "com.google.android.youtube": type_social = YOUTUBE; break;
            case "ru.ok.android": type_social = ODNOKLASSNIKI; break;
            case "com.zhiliaoapp.musically": type_social = TIKTOK; break;
            case "com.tumblr": type_social = TUMBLR; break;
            case "com.vimeo.android.videoapp": type_social = VIMEO; break;
            case "tv.twitch.android.app": type_social = TWITCH; break;
        }
        // Maps each source index to the same folder names that writeDownloadedFile uses, so both
        // methods write to matching places.
        switch(type_social){
            case VKONTAKTE:
                newFolder = new File(filesDir + path + "vkontakte/");
                break;
            case INSTAGRAM:
                newFolder = new File(filesDir + path + "instagram/");
                break;
            case FACEBOOK:
                newFolder = new File(filesDir + path + "facebook/");
                break;
            case PINTEREST:
                newFolder = new File(filesDir + path + "pinterest/");
                break;
            case REDDIT:
                newFolder = new File(filesDir + path + "reddit/");
                break;
            case LINKEDIN:
                newFolder = new File(filesDir + path + "linkedin/");
                break;
            case YOUTUBE:
                newFolder = new File(filesDir + path + "youtube/");
                break;
            case ODNOKLASSNIKI:
                newFolder = new File(filesDir + path + "odnoklassniki/");
                break;
            case TIKTOK:
                newFolder = new File(filesDir + path + "tiktok/");
                break;
            case TUMBLR:
                newFolder = new File(filesDir + path + "tumblr/");
                break;
            case VIMEO:
                newFolder = new File(filesDir + path + "vimeo/");
                break;
            case TWITCH:
                newFolder = new File(filesDir + path + "twitch/");
                break;
                default:
                newFolder = new File(filesDir + path + "different/");
                break;
        }
        String name = appName + extension;
        // read returns -1 at end of stream, which ends the loop; each chunk writes only the length
        // bytes actually read.
        byte[] buffer = new byte[1024];
        int length = 0;
        try {
            String date = new SimpleDateFormat("ddMMyy-hhmmss_").format(new Date());
            File file = File.createTempFile(date, "_" + name, newFolder);
            // try-with-resources closes the output file, and the finally block closes the caller's
            // stream even when a read or write throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                while ((length = inStream.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                inStream.close();
            }
        }catch (Exception e){
            e.printStackTrace();
            return  false;
        }
        return true;
    }
}
